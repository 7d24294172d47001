// Stand-in for the AdMob adapter library's com.obrobex.admob.AdmobConfig: the adapter class
// names an AdCard names for AdMob. Of them only AdmobInterstitialAd is in this project.
package com.obrobex.admob;

public class AdmobConfig {
    public static final String NATIVE = "com.obrobex.admob.AdmobNativeAd";
    public static final String NATIVE_BANNER = "com.obrobex.admob.AdmobNativeBannerAd";
    public static final String INTERSTITIAL = "com.obrobex.admob.AdmobInterstitialAd";
}
