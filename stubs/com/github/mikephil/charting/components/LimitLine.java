/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A horizontal line across the chart at a y value. */
public class LimitLine {
    public final float value;
    public int color = Color.GRAY;

    public LimitLine(float value) {
        this.value = value;
    }

    /** dashed line (drawn plain here) */
    public void d() {
    }

    public void a(int color) {
        this.color = color;
    }

    /** line width */
    public void a(float width) {
    }
}
