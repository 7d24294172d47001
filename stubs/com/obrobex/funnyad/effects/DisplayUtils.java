// Stand-in for the funny-ad effects library's com.obrobex.funnyad.effects.DisplayUtils: the
// screen size in pixels.
package com.obrobex.funnyad.effects;

import android.content.Context;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
