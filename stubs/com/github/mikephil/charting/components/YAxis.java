/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition {OUTSIDE_CHART, INSIDE_CHART}

    public enum AxisDependency {LEFT, RIGHT}

    public float max = Float.NaN;
    public float min = Float.NaN;
    public ValueFormatter formatter;
    public final List<LimitLine> limitLines = new ArrayList<>();

    public void a(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void a(YAxisLabelPosition position) {
    }

    /** top of the axis */
    public void f(float max) {
        this.max = max;
    }

    /** bottom of the axis */
    public void e(float min) {
        this.min = min;
    }

    /** start at zero */
    public void f(boolean startAtZero) {
    }

    /** label count */
    public void e(int count) {
    }

    /** label offset */
    public void c(float offset) {
    }

    /** draw labels */
    public void e(boolean draw) {
    }

    /** draw limit lines behind the data */
    public void c(boolean behind) {
    }

    /** removes all limit lines */
    public void h() {
        limitLines.clear();
    }

    public void a(LimitLine line) {
        limitLines.add(line);
    }
}
