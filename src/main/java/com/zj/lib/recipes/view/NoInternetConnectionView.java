package com.zj.lib.recipes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Empty state of the day screen; its text comes from the layout.
 */
public class NoInternetConnectionView extends FrameLayout {
    public NoInternetConnectionView(Context context) {
        super(context);
    }

    public NoInternetConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
