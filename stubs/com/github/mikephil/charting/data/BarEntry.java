/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
