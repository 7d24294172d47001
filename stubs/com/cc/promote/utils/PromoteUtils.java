// Stand-in for the cross-promotion SDK's com.cc.promote.utils.PromoteUtils: there is no promotion
// server here, so an ad request carries no extra parameters.
package com.cc.promote.utils;

import android.content.Context;

public class PromoteUtils {

    public static String getExtraParam(Context context) {
        return "";
    }
}
