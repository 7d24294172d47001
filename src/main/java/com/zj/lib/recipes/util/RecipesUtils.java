/*
 * Checks used before showing recipe ads, plus the country of the current resources locale.
 */
package com.zj.lib.recipes.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zj.lib.recipes.RecipesConfig;

public class RecipesUtils {

    /**
     * Facebook ads need the Facebook app on the device.
     */
    public static boolean canShowFanAd(Context context) {
        try {
            // Succeeds only if this package is installed, because a missing package throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canShowInterstitial(Context context) {
        // Reads the global RecipesConfig switch, and the context is not used.
        return RecipesConfig.showAds;
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
