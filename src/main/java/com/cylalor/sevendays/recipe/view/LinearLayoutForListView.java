/*
 * Vertical list that inflates every adapter row into a LinearLayout instead of recycling rows.
 * Both setAdapter and refresh remove all children and ask the adapter for each row with no convert
 * view. They wrap each row in a click listener that reports its view, item and position, and show
 * the empty view only when the adapter has no rows. The item listener is read at click time, so it
 * may be set before or after the adapter.
 */
package com.cylalor.sevendays.recipe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearLayoutForListView extends LinearLayout {
    public LinearLayoutForListView(Context context) {
        super(context);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private BaseAdapter adapter;

    private OnItemClickListener onItemClickListener;

    private View emptyView;

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        populateViews();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Setting the empty view does not change its visibility; it is updated on the next setAdapter
     * or refresh.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * A null adapter leaves the existing children and the empty view as they are.
     */
    private void populateViews() {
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
            removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convert view means a fresh view for every row, so a list of n items keeps
                // n child views at once.
                View v = adapter.getView(i, null, null);
                final int position = i;
                // Item and position are captured when the row is built, so refresh must run after
                // the adapter data changes for clicks to report the new items.
                final Object item = adapter.getItem(position);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, item, position);
                        }
                    }
                });
                addView(v, i);

            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Object item, int position);
    }

    /**
     * Rebuilds the rows the same way as populateViews after the adapter's data changes; it expects
     * setAdapter to have been called with a non-null adapter first.
     */
    public void refresh() {
        removeAllViews();
        if (adapter.getCount() == 0) {
            if (emptyView != null) {
                emptyView.setVisibility(VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            final int position = i;
            final Object item = adapter.getItem(position);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, item, position);
                    }
                }
            });
            addView(v, i);

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
