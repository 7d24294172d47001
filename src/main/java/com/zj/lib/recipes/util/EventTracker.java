package com.zj.lib.recipes.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Screen and event tracking of the recipes module; it writes to the log.
 */
public class EventTracker {
    private static final String TAG = "RecipesEvent";

    public static void trackScreen(Activity activity, String screenName) {
        Log.d(TAG, "screen " + screenName);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        Log.d(TAG, category + " / " + action + " / " + label);
    }
}
