/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

/** The pop-up over a tapped entry: a layout the subclass fills in a(entry, dataSetIndex). */
public abstract class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    public abstract void a(Entry entry, int dataSetIndex);

    public abstract int getXOffset();

    public abstract int getYOffset();
}
