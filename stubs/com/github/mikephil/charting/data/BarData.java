/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    public final List<BarDataSet> sets = new ArrayList<>();

    public void a(BarDataSet set) {
        sets.add(set);
    }
}
