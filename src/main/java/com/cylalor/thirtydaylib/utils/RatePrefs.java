/*
 * Keeps a rating counter in its own private preferences file, reusing one editor created in the
 * constructor and saving with apply; a counter never saved reads as 0.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class RatePrefs {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public RatePrefs(Context ctx) {
        this.prefs = ctx.getSharedPreferences("instaget", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public void saveRateCount(int count) {
        editor.putInt("rate_count", count);
        editor.apply();
    }

    public int getRateCount() {
        return prefs.getInt("rate_count", 0);
    }
}
