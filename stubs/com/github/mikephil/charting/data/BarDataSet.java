/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public float spacePercent = 35f;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** space between bars, percent of a slot */
    public void a(float percent) {
        spacePercent = percent;
    }
}
