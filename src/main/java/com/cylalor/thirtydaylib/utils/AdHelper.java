package com.cylalor.thirtydaylib.utils;

import android.content.Context;

/**
 * Versions and unit ids of the cross-promotion SDK's native placements (set 1 the calendar card,
 * set 2 the pause card), and the gates they ask.
 */
public class AdHelper {
    public static int adVersionSet1 = 1;
    public static int adVersionSet2 = 1;
    public static String adVersionSet6 = "1";

    public static String keyPrimarySet1 = "YOUR_ADMOB_AD_UNIT_ID";
    public static String keySecondarySet1 = "YOUR_FAN_PLACEMENT_ID";
    public static String keyTertiarySet1 = "YOUR_ADMOB_AD_UNIT_ID";
    public static String keyQuaternarySet1 = "YOUR_ADMOB_AD_UNIT_ID";
    public static String keyQuinarySet1 = "YOUR_ADMOB_AD_UNIT_ID";

    public static String keyPrimarySet2 = "YOUR_ADMOB_AD_UNIT_ID";
    public static String keySecondarySet2 = "YOUR_FAN_PLACEMENT_ID";
    public static String keyTertiarySet2 = "YOUR_ADMOB_AD_UNIT_ID";
    public static String keyQuaternarySet2 = "YOUR_ADMOB_AD_UNIT_ID";
    public static String keyQuinarySet2 = "YOUR_ADMOB_AD_UNIT_ID";

    /**
     * A recipe ad is offered at most once a minute.
     */
    private static final long THROTTLE_INTERVAL = 60 * 1000L;
    private static long lastThrottleTime = 0;

    /**
     * True for users who have purchased (and for a null context): the pause and calendar cards
     * then keep their primary source off.
     */
    public static boolean shouldShowAd(Context context) {
        return !AdConfig.isAdEnabled(context);
    }

    /**
     * True when a minute has passed since it last answered true; answering true starts the next
     * minute.
     */
    public static synchronized boolean isThrottleElapsed() {
        long now = System.currentTimeMillis();
        if (now - lastThrottleTime < THROTTLE_INTERVAL) {
            return false;
        }
        lastThrottleTime = now;
        return true;
    }
}
