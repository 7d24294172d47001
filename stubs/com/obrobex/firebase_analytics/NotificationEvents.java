// Stand-in for the Firebase Analytics wrapper com.obrobex.firebase_analytics.NotificationEvents: logs the event only.
package com.obrobex.firebase_analytics;

import android.content.Context;

public class NotificationEvents {

    public static void logShown(Context context) {
        AnalyticsHelper.log("notification", "shown");
    }
}
