/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x labels (one per x index) with the line and bar series drawn over them. */
public class CombinedData {
    public final List<String> xVals;
    public LineData lineData;
    public BarData barData;

    public CombinedData() {
        this(new ArrayList<String>());
    }

    public CombinedData(List<String> xVals) {
        this.xVals = xVals;
    }

    public void a(LineData data) {
        lineData = data;
    }

    public void a(BarData data) {
        barData = data;
    }
}
