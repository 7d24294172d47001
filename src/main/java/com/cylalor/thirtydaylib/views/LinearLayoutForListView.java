/*
 * Shows every item of a BaseAdapter as a child of a LinearLayout instead of a recycling list.
 * setAdapter builds all rows in one pass, wires each row's click to the item listener and updates
 * the empty view's visibility from the adapter count. No data observer is registered, so after the
 * adapter's data changes setAdapter must be called again to rebuild the rows.
 */
package com.cylalor.thirtydaylib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearLayoutForListView extends LinearLayout {
    private BaseAdapter adapter;
    private OnItemClickListener itemClickListener;
    /**
     * Only shown or hidden inside populateItems, so it must be set before setAdapter for its
     * visibility to match the count.
     */
    private View emptyView;

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutForListView(Context context) {
        super(context);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        populateItems();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    private void populateItems() {
        if (adapter != null) {
            if (adapter.getCount() == 0) {
                if (emptyView != null) {
                    emptyView.setVisibility(VISIBLE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(GONE);
                }
            }
            this.removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                // No convertView is passed, so the adapter builds a new view for every row on each
                // rebuild.
                View item = adapter.getView(i, null, null);
                final Object data = adapter.getItem(i);
                final int position = i;
                // The listener is read at click time, so setOnItemClickListener may come before or
                // after setAdapter; data and position are captured when the row is built.
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, data, position);
                        }
                    }
                });
                this.addView(item, i);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, Object data, int index);
    }
}
