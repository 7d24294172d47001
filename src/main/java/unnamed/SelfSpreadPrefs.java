/*
 * Thin wrapper over the private "SelfSpread" SharedPreferences file for storing and reading ints,
 * plus a call that wipes the whole file; the two static strings are key names.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SelfSpreadPrefs {
    public static String adsCardShow = "alone_ads_card_show";
    public static String adsCardAgainShowCode = "alone_ads_card_again_show_code";

    private synchronized static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SelfSpread", Context.MODE_PRIVATE);
    }

    public static void clearAll(Context ctx) {
        // clear removes every key in the file; apply writes in the background and returns at once.
        getPrefs(ctx).edit().clear().apply();
    }

    public synchronized static void putInt(Context ctx, String key, int value) {
        SharedPreferences prefs = getPrefs(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value).apply();
    }

    public synchronized static int getInt(Context ctx, String key, int defValue) {
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getInt(key, defValue);
    }
}
