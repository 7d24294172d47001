/*
 * Provides static event-tracking and exception-logging hooks whose bodies are empty, so callers
 * such as the feedback code can report events without any effect here. The only method with
 * behaviour is disableAnalytics, which clears a static flag and persists the opt-out under the
 * "enable_ga" preference key.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;

import com.cylalor.thirtydaylib.ThirtyDayManager;

/*
 * Event tracking entry points; the tracking calls are no-ops.
 * */
public class AnalyticsUtils {

    public static void trackEventWithLabel(Context c, String category,
                                           String action, String label, String labeltext) {

    }

    public static void trackEventWithValue(Context c, String category,
                                           String action, String label, int value) {

    }

    public static void trackEventWithLong(Context c, String category,
                                          String action, String label, Long value) {

    }

    public static void logException(Context c, String exception, Throwable t,
                                    boolean fatal) {

    }

    public static void trackEvent(Context c, String eventCategory,
                                  String eventAction, String eventLabel) {

    }

    /**
     * Read from ThirtyDayManager.appKey once, when this class is first initialized, so later
     * changes to appKey are not reflected here.
     */
    public static String trackingCategory = ThirtyDayManager.appKey;

    private static boolean enabled = true;

    private static AnalyticsUtils instance = null;

    /*
     * Stop the analytics tracking
     * */
    public static void disableAnalytics(Context c) {
        enabled = false;
        AppPrefs.putBoolean2(c, "enable_ga", false);
    }

}
