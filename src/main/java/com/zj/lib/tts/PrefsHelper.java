/*
 * Static reads and writes of strings and booleans in the private "tts_lib" preferences file; each
 * call fetches the file again from the given context, and writes go through apply.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The TTS library's own settings (engine, voice language, voice list, sound switches), in one
 * preferences file.
 */
public class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tts_lib", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * apply returns before the value reaches disk, but reads in this process see the new value at
     * once.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
