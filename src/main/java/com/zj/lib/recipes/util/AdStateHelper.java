/*
 * Stores whether the ad was shown as a boolean in the recipes module's preferences.
 */
package com.zj.lib.recipes.util;

import android.content.Context;

import com.zj.lib.recipes.prefs.PrefsHelper;

public class AdStateHelper {
    public static void setAdShown(Context context, boolean shown) {
        PrefsHelper.setFlag(context, "funny_ad_shown", shown);
    }
}
