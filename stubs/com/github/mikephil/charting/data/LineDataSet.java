/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;
import java.util.Locale;

public class LineDataSet extends DataSet<Entry> {
    public float lineWidth = 2f;
    public float circleSize = 4f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void a(Locale locale) {
    }

    /** empty-value label */
    public void a(String label) {
    }

    public void c(float width) {
        lineWidth = width;
    }

    /** circle colour */
    public void h(int color) {
    }

    /** circle size */
    public void a(float size) {
        circleSize = size;
    }

    /** cubic line */
    public void d(boolean cubic) {
    }

    /** draw circle holes */
    public void e(boolean holes) {
    }

    /** circle hole colour */
    public void i(int color) {
    }

    /** draw filled */
    public void a(boolean filled) {
    }

    /** fill colour */
    public void a(int color) {
    }

    public void a(YAxis.AxisDependency dependency) {
    }

    /** highlight enabled */
    public void b(boolean enabled) {
    }
}
