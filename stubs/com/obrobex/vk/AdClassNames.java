// Stand-in for the obrobex VK adapter's class names, as the remote card orders name them.
package com.obrobex.vk;

public class AdClassNames {
    public static final String BANNER = VkConfig.NATIVE_BANNER;
    public static final String NATIVE_CARD = VkConfig.NATIVE;
    public static final String INTERSTITIAL = VkConfig.INTERSTITIAL;
}
