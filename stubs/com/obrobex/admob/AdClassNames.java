// Stand-in for the obrobex AdMob adapter's class names, as the remote card orders name them.
package com.obrobex.admob;

public class AdClassNames {
    public static final String BANNER = AdmobConfig.NATIVE_BANNER;
    public static final String NATIVE = AdmobConfig.NATIVE_BANNER;
    public static final String NATIVE_CARD = AdmobConfig.NATIVE;
    public static final String INTERSTITIAL = AdmobConfig.INTERSTITIAL;
}
