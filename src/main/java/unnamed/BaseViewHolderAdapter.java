/*
 * Generic list adapter that serves items from a caller-supplied list and leaves filling each row
 * to subclasses through bindView. getView gets a ViewHolder2 for the row, which inflates layoutId
 * only when no recycled view is passed, then binds the item at that position and returns the
 * holder's item view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseViewHolderAdapter<T> extends BaseAdapter {

    protected final int layoutId;
    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;

    /**
     * The list is kept by reference, so changes made to it by the caller are what getCount and
     * getItem read.
     */
    public BaseViewHolderAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    public abstract void bindView(ViewHolder2 holder, T obj, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder = getViewHolder(position, convertView, parent);
        bindView(viewHolder, getItem(position), position);
        return viewHolder.getItemView();
    }

    private ViewHolder2 getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder2.get(context, convertView, parent, layoutId, position);
    }
}
