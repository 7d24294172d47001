// Stand-in for the Firebase Analytics wrapper com.obrobex.firebase_analytics.AnalyticsLogger: logs the event only.
package com.obrobex.firebase_analytics;

import android.content.Context;

public class AnalyticsLogger {

    public static void logEvent(Context context, String event, String label) {
        AnalyticsHelper.log(event, label);
    }

    public static void logEvent(Context context, String event) {
        AnalyticsHelper.log(event, "");
    }
}
