/*
 * Nested scroll view that forwards every scroll offset change to one optional listener and
 * remembers whether a touch is in progress. onTouchEvent sets the flag on down and move and clears
 * it on up. isTouching exposes the flag, so a scroll callback can tell finger-driven movement from
 * other scrolling.
 */
package com.cylalor.sevendays.recipe.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollHLView extends NestedScrollView {
    public interface OnScrollHLChangedListener {

        void onScrollHLChanged(int l, int t, int oldl, int oldt);
    }

    public ScrollHLView(Context context) {
        super(context);
    }

    public ScrollHLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollHLView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnScrollHLChangedListener scrollListener;
    @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null)
        scrollListener.onScrollHLChanged(l, t, oldl, oldt);
    }

    public void setOnScrollHLChangedListener(OnScrollHLChangedListener listener) {
        this.scrollListener = listener;
    }

    private boolean touching = false;

    @Override public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP clears the flag; ACTION_CANCEL and other actions leave the last value.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) touching = true;
        else if (ev.getAction() == MotionEvent.ACTION_UP) touching = false;
        else if (ev.getAction() == MotionEvent.ACTION_MOVE) touching = true;
        return super.onTouchEvent(ev);
    }

    public boolean isTouching() {return touching;}
}
