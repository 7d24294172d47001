// Stand-in for the Facebook Audience Network adapter FanNativeAd of the obrobex ad library:
// the placeholder ad of PlaceholderAd.
package com.obrobex.fan;

import com.obrobex.baseadlib.PlaceholderAd;

public class FanNativeAd extends PlaceholderAd {
}
