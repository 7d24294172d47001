/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.listener;

/** a: dragged past the first x value; b: past the last; c/d: moved back/forward by code. */
public interface ChartScrollListener {
    void a();

    void b();

    void c();

    void d();
}
