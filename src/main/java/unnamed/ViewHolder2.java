/*
 * Row holder for adapter views that inflates a layout once, stores itself as the view's tag and
 * caches child lookups by id in a SparseArray. get reuses the holder taken from a recycled view's
 * tag, so convertView must be a view this class inflated.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder2 {
    private final SparseArray<View> views;
    private Context context;
    private View itemView;
    private int position;

    private ViewHolder2(Context context, ViewGroup viewGroup, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<>();
        this.itemView = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        this.itemView.setTag(this);
    }


    public static ViewHolder2 get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        return convertView == null ? new ViewHolder2(context, parent, layoutId, position) : (ViewHolder2) convertView.getTag();
    }


    public View getItemView() {
        return this.itemView;
    }

    public <T extends View> T findView(int viewId) {
        View view = this.views.get(viewId);
        // An id that is not found yields null, which is cached as null and so looked up again on
        // the next call.
        if (view == null) {
            view = this.itemView.findViewById(viewId);
            views.put(viewId, view);
        }

        // Unchecked cast, so a wrong T fails with ClassCastException where the caller assigns the
        // result.
        return (T) view;
    }

    public ViewHolder2 setText2(int viewId, String text) {
        // Null or empty text clears the TextView instead of leaving a recycled row's old text in
        // place.
        if (!TextUtils.isEmpty(text)) {
            ((TextView) this.findView(viewId)).setText(text);
        } else {
            ((TextView) this.findView(viewId)).setText("");
        }

        // Returns this so calls can be chained.
        return this;
    }
}
