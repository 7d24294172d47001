/*
 * Generic list adapter: getView gets a ViewHolder for the row, reusing the one tagged on a
 * recycled view, and hands it with the row's item to the subclass's bindView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BindingAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected final int layoutId;

    public BindingAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The list is kept by reference, so changes the caller makes to it appear on the next
        // refresh; it must not be null, since getCount calls size on it.
        this.items = items;
        this.layoutId = layoutId;
    }

    abstract public void bindView(ViewHolder holder, T item, int position);


    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * The row id is simply the position.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = createHolder(position, convertView, parent);
        bindView(holder, getItem(position), position);
        return holder.getRootView();
    }

    private ViewHolder createHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }


}
