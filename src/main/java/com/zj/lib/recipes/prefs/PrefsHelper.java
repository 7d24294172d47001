package com.zj.lib.recipes.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The recipes module's own preferences: day flags and the chosen locale.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "zj_recipes";
    private static final String KEY_LOCALE = "locale";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void clearAll(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    public static boolean getFlag(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void setFlag(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The day flags of this build are kept locally from the start (see DayItem), so there is no
     * older store to carry over.
     */
    public static void migrateDayFlags(Context context) {
    }

    public static void setLocale(Context context, Locale locale) {
        if (locale == null) {
            getPrefs(context).edit().remove(KEY_LOCALE).apply();
        } else {
            getPrefs(context).edit().putString(KEY_LOCALE, locale.getLanguage() + "_" + locale.getCountry()).apply();
        }
    }

    public static Locale getLocale(Context context) {
        String value = getPrefs(context).getString(KEY_LOCALE, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split("_", -1);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
    }
}
