// Stand-in for the VK adapter VkNativeAd of the obrobex ad library:
// the placeholder ad of PlaceholderAd.
package com.obrobex.vk;

import com.obrobex.baseadlib.PlaceholderAd;

public class VkNativeAd extends PlaceholderAd {
}
