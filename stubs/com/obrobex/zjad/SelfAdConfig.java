// Stand-in for the house-ad adapter library's com.obrobex.zjad.SelfAdConfig: the adapter class
// names an AdCard names for house ads (placeholder adapters stand in for them).
package com.obrobex.zjad;

public class SelfAdConfig {
    public static final String NATIVE = "com.obrobex.zjad.SelfNativeAd";
    public static final String NATIVE_BANNER = "com.obrobex.zjad.SelfNativeBannerAd";
}
