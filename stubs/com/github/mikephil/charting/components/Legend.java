/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.components;

public class Legend {
    public boolean enabled = true;

    public void d(boolean enabled) {
        this.enabled = enabled;
    }
}
