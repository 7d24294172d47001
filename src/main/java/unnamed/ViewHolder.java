/*
 * Per-row holder: it inflates the row layout once and stores itself as the root view's tag, so a
 * recycled view gives it back. It caches found child views by id so each is looked up only once.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private final SparseArray<View> views;
    private View rootView;
    private int position;
    private Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutId
            , int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<View>();
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        rootView.setTag(this);
    }


    /**
     * convertView must have been made by this class, since its tag is cast straight back; a reused
     * holder keeps the position it was created with.
     */
    public static ViewHolder get(Context context, View convertView,ViewGroup parent,
                                  int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        return (ViewHolder) convertView.getTag();

    }

    public View getRootView() {
        return rootView;
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }


}
