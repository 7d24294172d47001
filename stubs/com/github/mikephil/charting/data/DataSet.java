/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** Entries of one series with the looks the fragments set; the plain drawing uses the colours. */
public abstract class DataSet<T extends Entry> {
    public final List<T> entries;
    public final String label;
    public List<Integer> colors = new ArrayList<>();
    public ValueFormatter formatter;
    public boolean drawValues;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.GRAY);
    }

    /** one colour for the series */
    public void d(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    /** a colour per entry */
    public void a(List<Integer> colors) {
        this.colors = colors;
    }

    public int colorAt(int i) {
        return colors.get(i % colors.size());
    }

    /** highlight colour */
    public void f(int color) {
    }

    /** value text size */
    public void b(float size) {
    }

    /** draw the values over the entries */
    public void c(boolean draw) {
        drawValues = draw;
    }

    public void a(ValueFormatter formatter) {
        this.formatter = formatter;
    }
}
