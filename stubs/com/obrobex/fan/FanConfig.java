// Stand-in for the Facebook Audience Network adapter library's com.obrobex.fan.FanConfig: the
// adapter class names an AdCard names for that network (placeholder adapters stand in for them).
package com.obrobex.fan;

public class FanConfig {
    public static final String NATIVE = "com.obrobex.fan.FanNativeAd";
    public static final String NATIVE_BANNER = "com.obrobex.fan.FanNativeBannerAd";
    public static final String BANNER = "com.obrobex.fan.FanBannerAd";
    public static final String INTERSTITIAL = "com.obrobex.fan.FanInterstitialAd";
}
