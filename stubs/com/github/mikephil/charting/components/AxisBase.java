/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/** Axis styling the fragments set: line, grid and label looks. The plain drawing uses the text colour. */
public abstract class AxisBase {
    public boolean enabled = true;
    public int textColor = Color.GRAY;

    /** enabled */
    public void d(boolean enabled) {
        this.enabled = enabled;
    }

    /** label text colour */
    public void d(int color) {
        textColor = color;
    }

    /** draw the axis line */
    public void a(boolean draw) {
    }

    /** draw grid lines */
    public void b(boolean draw) {
    }

    /** grid colour */
    public void b(int color) {
    }

    /** grid line width */
    public void a(float width) {
    }

    /** axis line colour */
    public void a(int color) {
    }

    /** axis line width */
    public void b(float width) {
    }

    /** label text size */
    public void d(float size) {
    }

    public void a(Typeface typeface) {
    }
}
