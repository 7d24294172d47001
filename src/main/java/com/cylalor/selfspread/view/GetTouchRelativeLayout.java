/*
 * A RelativeLayout that, once told to, asks its parent on every touch event it dispatches not to
 * intercept the gesture, so enclosing scroll containers leave the touch to this view's children;
 * with the default flag it acts as a plain RelativeLayout.
 */
package com.cylalor.selfspread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 可以监听到触摸事件的RelativeLayout
 */
public class GetTouchRelativeLayout extends RelativeLayout {

    private boolean canParentTouch = true;

    public GetTouchRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public GetTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GetTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    public void setIsCanParentTouch(boolean canParent) {
        canParentTouch = canParent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Repeated on every event because a ViewGroup clears the disallow flag when a new gesture
        // starts; getParent is non-null only while the view is attached.
        if (!canParentTouch) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.dispatchTouchEvent(ev);
    }
}
