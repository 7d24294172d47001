// Stand-in for Play services ads com.google.ads.mediation.admob.AdMobAdapter: only names the
// adapter whose network extras an AdRequest carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
