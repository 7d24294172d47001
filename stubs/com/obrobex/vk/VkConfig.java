// Stand-in for the VK (myTarget) adapter library's com.obrobex.vk.VkConfig: the adapter class
// names an AdCard names for that network (placeholder adapters stand in for them).
package com.obrobex.vk;

public class VkConfig {
    public static final String NATIVE = "com.obrobex.vk.VkNativeAd";
    public static final String NATIVE_BANNER = "com.obrobex.vk.VkNativeBannerAd";
    public static final String INTERSTITIAL = "com.obrobex.vk.VkInterstitialAd";
}
