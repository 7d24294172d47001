// Stand-in for the Firebase Analytics wrapper com.obrobex.firebase_analytics.EventLogger: logs the event only.
package com.obrobex.firebase_analytics;

import android.content.Context;

public class EventLogger {

    public static void logEvent(Context context, String event, String label) {
        AnalyticsHelper.log(event, label);
    }
}
