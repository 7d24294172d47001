// Stand-in for the cross-promotion SDK's com.cc.promote.config.PromoteConfig: the base of a
// placement's ad settings (the recipes library's BasePromoteConfig extends it), and the ad type
// the promotion server would set; with no server here that stays the default, 0.
package com.cc.promote.config;

import android.content.Context;

public class PromoteConfig {

    public static int getAdType(Context context) {
        return 0;
    }
}
