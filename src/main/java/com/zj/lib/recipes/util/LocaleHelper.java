/*
 * Applies a chosen locale to a context's resources and formats day labels from a string resource.
 */
package com.zj.lib.recipes.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zj.lib.recipes.R;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Puts the locale into the context's resources; a null locale leaves them as they are.
     */
    public static void applyLocale(Context context, Locale locale) {
        if (locale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the resources' configuration object in place, and updateConfiguration then makes
        // resources load strings for the new locale.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getDayName(Context context, int day) {
        // The day number fills the format argument of recipes_day.
        return context.getString(R.string.recipes_day, day);
    }
}
