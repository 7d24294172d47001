/*
 * Sends Google Analytics event and exception hits through one Tracker, created lazily and held by
 * a single shared instance. setTrackingId must be called before the first send, because getTracker
 * returns null while the id is null or empty. In that case the send call throws inside the try
 * block, the exception is printed, and no hit goes out. trackEvent simply forwards to sendEvent.
 */
package com.dalrarix.lib.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
    /**
     * Created on the first getInstance call; the private constructor keeps it the only instance.
     */
    private static AnalyticsTracker instance = null;
    private String trackingId;
    /**
     * Built once, from the first non-empty trackingId. A later setTrackingId call does not replace
     * a tracker that already exists.
     */
    private Tracker tracker;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        if(instance == null)
        {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void setTrackingId(String id)
    {
        trackingId = id;
    }

    /**
     * Returns null while trackingId is empty. Otherwise it returns the cached tracker, creating it
     * on first use.
     */
    private Tracker getTracker(Context context) {
        Tracker tracker = null;
        if(TextUtils.isEmpty(trackingId))
        {
            tracker = null;
        }else
        {
            if(this.tracker == null) {
                // The application context is passed so the GoogleAnalytics singleton does not keep
                // a reference to an Activity or other short-lived context.
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
                this.tracker = analytics.newTracker(trackingId);
            }
            tracker = this.tracker;
        }
        return tracker;
    }

    private boolean isSupported() {
        return (Build.VERSION.SDK_INT >= 5);
    }

    /**
     * The value is optional: when it is null, the hit carries no value. Both Exception and Error
     * are caught and printed, so a failed send never reaches the caller.
     */
    public void sendEvent(Context context, String categoryId, String actionId, String labelId, Long value) {
        AnalyticsTracker instance = AnalyticsTracker.getInstance();
        if(instance != null && instance.isSupported()) {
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

    public void trackEvent(final Context context, final String categoryId, final String actionId, final String labelId, final Long value) {
        sendEvent(context, categoryId, actionId, labelId, value);
    }

    /**
     * The hit description is built as description + ":" + the throwable's message, so "load" with
     * a message "timeout" becomes "load:timeout". A null throwable fails inside the try block and
     * is printed.
     */
    public void sendException(Context context, String description, Throwable throwable, boolean fatal) {
        AnalyticsTracker instance = AnalyticsTracker.getInstance();

        if(instance != null && instance.isSupported())
        {
            try {
                HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
                builder.setDescription(description + ":" + throwable.getMessage());
                builder.setFatal(fatal);
                Tracker tracker = instance.getTracker(context);
                tracker.send(builder.build());
            }catch (Exception e)
            {
                e.printStackTrace();
            } catch (Error e)
            {
                e.printStackTrace();
            }

        }
    }
}
