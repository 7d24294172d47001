/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.charts.CombinedChart;

public class ViewPortHandler {
    /** Moves the view so that the point (in pixels, as Transformer gives it) is the left edge. */
    public void a(float[] points, CombinedChart chart) {
        chart.a(chart.getLowestVisibleX() + points[0] / chart.getPixelsPerX());
    }
}
