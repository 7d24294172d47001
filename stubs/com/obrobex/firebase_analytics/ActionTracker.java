// Stand-in for the Firebase Analytics wrapper com.obrobex.firebase_analytics.ActionTracker: logs the start only.
package com.obrobex.firebase_analytics;

import android.content.Context;

public class ActionTracker {

    public static void logActionStart(Context context, int type, int level, int day) {
        AnalyticsHelper.log("action_start", type + "_" + level + "_" + day);
    }
}
