// Stand-in for the AdMob adapter AdmobNativeAd of the obrobex ad library:
// the placeholder ad of PlaceholderAd.
package com.obrobex.admob;

import com.obrobex.baseadlib.PlaceholderAd;

public class AdmobNativeAd extends PlaceholderAd {
}
