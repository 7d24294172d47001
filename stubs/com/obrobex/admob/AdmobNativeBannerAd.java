// Stand-in for the AdMob adapter AdmobNativeBannerAd of the obrobex ad library:
// the placeholder ad of PlaceholderAd.
package com.obrobex.admob;

import com.obrobex.baseadlib.PlaceholderAd;

public class AdmobNativeBannerAd extends PlaceholderAd {
}
