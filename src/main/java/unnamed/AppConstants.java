/*
 * Holds app-wide static settings: a store listing URL with referral parameters, a feature flag and
 * a debug flag, fixed lists of body-part and level names, and a single category total.
 */
package unnamed;

public class AppConstants {

    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.eyefilter.nightmode.bluelightfilter&referrer=utm_source%3D30days1%26utm_medium%3Dtext1";
    public static boolean isFeatureEnabled = true;
    public static boolean isDebug = false;

    public static final String[] bodyPartNames = {"body", "butt", "abs", "arm", "leg"};
    public static final String[] levelNames = {"beginner1", "intermediate1", "advanced1", "beginner2", "intermediate2", "advanced2"};
    public static final int[] categoryTotals = {30};


}
