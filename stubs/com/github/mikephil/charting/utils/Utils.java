/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.utils;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    /** count evenly spaced axis values from min to max. */
    public static float[] a(double min, double max, int count) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = (float) (min + (max - min) * i / Math.max(1, count - 1));
        }
        return values;
    }

    public static List<Float> a(float[] values) {
        List<Float> list = new ArrayList<>();
        for (float v : values) {
            list.add(v);
        }
        return list;
    }
}
