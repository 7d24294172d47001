/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class XAxis extends AxisBase {
    public enum XAxisPosition {TOP, BOTTOM, BOTH_SIDED}

    public final List<AxisLimitLine> labels = new ArrayList<>();
    public int todayIndex = -1;
    public int todayColor;

    /** axis name */
    public void a(String name) {
    }

    public void a(XAxisPosition position) {
    }

    /** colour of today's label */
    public void h(int color) {
        todayColor = color;
    }

    /** x index of today */
    public void g(int index) {
        todayIndex = index;
    }

    /** clears the month labels */
    public void C() {
        labels.clear();
        todayIndex = -1;
    }

    public void a(AxisLimitLine label) {
        labels.add(label);
    }

    /** extra label row (unused by the plain drawing) */
    public void b(List<String> values) {
    }

    /** refreshes the label layout */
    public void h() {
    }

    /** labels to skip between two drawn ones */
    public void f(int skip) {
    }

    /** limit line colour */
    public void c(int color) {
    }
}
