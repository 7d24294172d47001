package com.zj.lib.tts;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns a stored voice code ("en", "en-US", "en-US-x") into a Locale; with none stored, the app's
 * current locale.
 */
public class LocaleHelper {

    public static Locale getLocale(Context context, String voice) {
        if (TextUtils.isEmpty(voice)) {
            return context.getResources().getConfiguration().locale;
        }
        String[] parts = voice.split("-");
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
