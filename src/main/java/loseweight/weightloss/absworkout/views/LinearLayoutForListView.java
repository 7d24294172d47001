/*
 * A LinearLayout that builds one child view for each adapter row, all at once, with no recycling.
 * Rows are built only when setAdapter is called, so changes to the data show up only after
 * setAdapter is called again. A click on any row reports the row's item and position to the
 * current listener. An optional empty view is made visible or hidden during each rebuild,
 * depending on whether the adapter has rows.
 */
package loseweight.weightloss.absworkout.views;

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

    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private View emptyView;
    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        rebuildViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Setting the empty view does not change its visibility right away. It is shown or hidden at
     * the next rebuild.
     */
    public void setEmptyView(View view) {
        emptyView = view;
    }

    private void rebuildViews() {
        // If the adapter is null, nothing happens and the existing children stay in place.
        if (adapter != null) {
            if(adapter.getCount() == 0) {
                if(null != emptyView) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if(null != emptyView) {
                    emptyView.setVisibility(View.GONE);
                }
            }

            // Old rows are removed before the new ones are added. Otherwise a second setAdapter
            // would add rows after the previous ones.
            removeAllViews();

            for (int i = 0; i < adapter.getCount(); i++) {
                // The convertView is null, so every row is made fresh by the adapter. The parent
                // is also null, so the adapter cannot use this layout when creating the row.
                View view = adapter.getView(i, null, null);
                final Object item = adapter.getItem(i);

                final int position = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the click happens, not when the row is built.
                        // So a listener set after setAdapter still receives clicks.
                        if (null != onItemClickListener) {
                            onItemClickListener.onItemClick(v, item, position);
                        }
                    }
                });

                addView(view, i);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, Object item, int position);
    }
}
