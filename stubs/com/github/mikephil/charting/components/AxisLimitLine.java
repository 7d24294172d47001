/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A label on the x axis at one x index (the month names). */
public class AxisLimitLine {
    public final int index;
    public String label = "";
    public int color = Color.GRAY;

    public AxisLimitLine(int index) {
        this.index = index;
    }

    public void a(String label) {
        this.label = label;
    }

    /** text colour */
    public void a(int color) {
        this.color = color;
    }

    /** line colour */
    public void b(int color) {
    }
}
