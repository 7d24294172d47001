// Stand-in for the house-ad adapter SelfNativeAd of the obrobex ad library:
// the placeholder ad of PlaceholderAd.
package com.obrobex.zjad;

import com.obrobex.baseadlib.PlaceholderAd;

public class SelfNativeAd extends PlaceholderAd {
}
