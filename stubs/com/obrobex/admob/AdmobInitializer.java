// Stand-in for the obrobex AdMob adapter's SDK start-up: there is no SDK to start, so it logs.
package com.obrobex.admob;

import android.content.Context;
import android.util.Log;

public class AdmobInitializer {
    public static void init(Context context) {
        Log.d("Ads", "admob init");
    }
}
