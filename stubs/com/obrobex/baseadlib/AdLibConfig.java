// Stand-in for the ad library's com.obrobex.baseadlib.AdLibConfig: whether the user turned
// tracking off. The user turns it off in the library's consent screen, which this build does not
// have, so tracking is never off.
package com.obrobex.baseadlib;

import android.content.Context;

public class AdLibConfig {

    public static boolean isTrackingDisabled(Context context) {
        return false;
    }
}
