// Stand-in for the cross-promotion SDK's com.cc.promote.utils.DensityUtils: dp to pixels.
package com.cc.promote.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
