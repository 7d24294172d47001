/*
 * Static wrapper over one private SharedPreferences file that getPrefs reopens on every call. The
 * synchronized methods share the class lock, so they run one at a time within the process. Writes
 * use apply(), which returns before the disk write, except putStringSync, which uses commit() and
 * blocks until stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SevenDaysRecipe", Context.MODE_PRIVATE);
    }

    public static void clearPrefs(Context context) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // Removes every key in the file, so every value read through this class returns its
        // default afterwards.
        editor.apply();
    }

    public static synchronized String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static synchronized void putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static synchronized void putStringSync(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static synchronized int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static synchronized void putInt(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static synchronized Long getLong(Context context, String key, Long defValue) {
        // defValue is unboxed, so a null default throws; putLong likewise throws on a null value.
        return getPrefs(context).getLong(key, defValue);
    }

    public static synchronized void putLong(Context context, String key, Long value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

}
