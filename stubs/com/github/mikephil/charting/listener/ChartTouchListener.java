/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.listener;

/** a: finger down on the chart; b: finger lifted. */
public interface ChartTouchListener {
    void a();

    void b();
}
