// Stand-in for the VK adapter VkNativeBannerAd of the obrobex ad library:
// the placeholder ad of PlaceholderAd.
package com.obrobex.vk;

import com.obrobex.baseadlib.PlaceholderAd;

public class VkNativeBannerAd extends PlaceholderAd {
}
