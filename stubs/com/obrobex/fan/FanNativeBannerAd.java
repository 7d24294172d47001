// Stand-in for the Facebook Audience Network adapter FanNativeBannerAd of the obrobex ad library:
// the placeholder ad of PlaceholderAd.
package com.obrobex.fan;

import com.obrobex.baseadlib.PlaceholderAd;

public class FanNativeBannerAd extends PlaceholderAd {
}
