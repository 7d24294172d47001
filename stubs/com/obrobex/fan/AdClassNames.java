// Stand-in for the obrobex Facebook Audience Network adapter's class names, as the remote card
// orders name them.
package com.obrobex.fan;

public class AdClassNames {
    public static final String BANNER = FanConfig.BANNER;
    public static final String NATIVE = FanConfig.NATIVE_BANNER;
    public static final String NATIVE_CARD = FanConfig.NATIVE;
    public static final String INTERSTITIAL = FanConfig.INTERSTITIAL;
}
