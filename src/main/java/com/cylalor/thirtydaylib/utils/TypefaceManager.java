/*
 * Hands out typefaces from a process-wide singleton, creating each one lazily on first request and
 * caching it in an instance field for later calls. isLanguageSupported separately reports whether
 * the current locale's language is outside a fixed exclusion list.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceManager {
    private static TypefaceManager instance = null;

    private Typeface medium;
    private Typeface condensed;
    private Typeface sansSerif;

    private TypefaceManager() {
    }

    public static synchronized TypefaceManager getInstance() {
        if (instance == null) {
            instance = new TypefaceManager();
        }
        return instance;
    }

    public Typeface getSansSerif(Context c) {
        if (sansSerif == null) {
            sansSerif = Typeface.SANS_SERIF;
        }
        return sansSerif;
    }

    /**
     * Returns false for Polish, Ukrainian, Turkish, Greek, Croatian and Serbian (pl, uk, tr, el,
     * hr, sr), and true for every other language code.
     */
    public boolean isLanguageSupported(Context context) {
        String language = context.getResources().getConfiguration().locale
                .getLanguage();
        if (language.equals("pl") || language.equals("uk")
                || language.equals("tr") || language.equals("el")
                || language.equals("hr") || language.equals("sr")) {
            return false;
        }
        return true;
    }

    public Typeface getMedium() {
        if (medium == null) {
            // If creation by family name throws, Typeface.DEFAULT is cached instead, so the
            // failure is not retried.
            try {
                medium = Typeface.create("sans-serif-medium",
                        Typeface.NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
                medium = Typeface.DEFAULT;
            }
        }
        return medium;
    }

    public Typeface getCondensed() {
        if (condensed == null) {
            // Same fallback as getMedium, for the condensed family.
            try {
                condensed = Typeface.create("sans-serif-condensed",
                        Typeface.NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
                condensed = Typeface.DEFAULT;
            }
        }
        return condensed;
    }
}
