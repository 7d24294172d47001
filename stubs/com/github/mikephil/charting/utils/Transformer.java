/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.charts.CombinedChart;

/** Turns x values into pixels from the chart's left edge. */
public class Transformer {
    private final CombinedChart chart;

    public Transformer(CombinedChart chart) {
        this.chart = chart;
    }

    public void a(float[] points) {
        points[0] = (points[0] - chart.getLowestVisibleX()) * chart.getPixelsPerX();
    }
}
