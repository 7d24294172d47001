/*
 * Static facade over a private singleton that sends Google Analytics event hits. The tracking id
 * is held statically and is read only when the tracker is first created. logEvent writes the
 * values to logcat and then sends a hit without a value. Every send failure is caught and printed.
 */
package com.zj.lib.guidetips;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {
    private static AnalyticsHelper instance = null;
    /**
     * Static, so it can be set before any instance exists. Once the tracker is built, later
     * changes have no effect on it.
     */
    private static String trackingId = null;
    private GoogleAnalytics analytics;
    private Tracker tracker;

    private AnalyticsHelper() {
    }

    public static void sendEvent(Context context, String categoryId, String actionId, String labelId, Long value) {
        AnalyticsHelper instance = AnalyticsHelper.getInstance();
        if(instance != null) {
            try {
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory(categoryId);
                builder.setAction(actionId);
                builder.setLabel(labelId);
                if (value != null) {
                    builder.setValue(value);
                }
                Tracker tracker = instance.getTracker(context);
                tracker.send(builder.build());

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public static void logEvent(Context context, String categoryId, String actionId, String labelId) {
        // Logged at error level under a fixed tag, with the three values separated by spaces.
        Log.e("--exercise-lib--", categoryId + " " + actionId + " " + labelId);
        sendEvent(context, categoryId, actionId, labelId, null);
    }

    private Tracker getTracker(Context context) {
        // The GoogleAnalytics instance is fetched again on every call, but the tracker itself is
        // created only once.
        analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        if (tracker == null) {
            tracker = analytics.newTracker(trackingId);
        }
        return tracker;
    }

    private static AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public static void setTrackingId(String newTrackingId) {
        trackingId = newTrackingId;
    }
}
