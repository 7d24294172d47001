// Stand-in for the Firebase Analytics wrapper com.obrobex.firebase_analytics.AnalyticsHelper:
// every event goes to the log (android.util.Log) while the condition allows tracking; nothing is sent.
package com.obrobex.firebase_analytics;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class AnalyticsHelper {

    public interface AnalyticsCondition {
        boolean isEnabled();
    }

    private static final String TAG = "Analytics";
    private static AnalyticsCondition condition;

    public static void setCondition(AnalyticsCondition c) {
        condition = c;
    }

    public static void logEvent(Context context, String event, String label) {
        log(event, label);
    }

    public static void logEvent(Context context, String event, String[] keys, String[] values) {
        log(event, Arrays.toString(keys) + "=" + Arrays.toString(values));
    }

    public static void logEventParams(Context context, String event, String[] keys, String[] values) {
        logEvent(context, event, keys, values);
    }

    public static void trackEvent(Context context, String event, String label) {
        log(event, label);
    }

    public static void logValue(Context context, String event, String value) {
        log(event, value);
    }

    static void log(String event, String detail) {
        if (condition != null && !condition.isEnabled()) {
            return;
        }
        Log.d(TAG, event + ": " + detail);
    }
}
