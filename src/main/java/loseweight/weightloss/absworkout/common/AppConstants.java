/*
 * Holds static app settings: two mutable flags for rating and debug, a store link, and fixed name
 * lists for body parts and levels.
 */
package loseweight.weightloss.absworkout.common;

public class AppConstants {
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.otherapp&referrer=utm_source%3D30days1%26utm_medium%3Dtext1";


    /**
     * Not final, so any code can change it at runtime.
     */
    public static boolean isRatingEnabled = true;

    public static boolean isDebugEnabled = false;

    public static final String[] bodyParts = new String[]{"body", "butt", "abs", "arm", "leg"};
    public static final String[] levelNames = new String[]{"beginner1", "intermediate1", "advanced1", "beginner2", "intermediate2", "advanced2"};
}
