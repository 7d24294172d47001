/*
 * Maps a language index to a Locale from a fixed table and applies it to the resources'
 * configuration. It persists both the index ("langage_index") and a "language_COUNTRY" string
 * ("td_locale") through AppPrefs. The string form is parsed back by setLocaleFromString and
 * checked by isSupportedLocale against the same table, with anything unsupported falling back to
 * English. languageNames and locales are parallel arrays, so index i in one must describe index i
 * in the other.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.cylalor.thirtydaylib.R;

import java.util.Locale;

public class LanguageUtils {
    /**
     * Display names in the same order as locales. getLanguageName indexes this array with the
     * stored index, so the two arrays must keep the same length and order.
     */
    public static String[] languageNames = new String[] {
            "English",
            "Fran\u00e7ais",
            "Italiano",
            "Deutsch",
            "Espa\u00f1ol",
            "\u0420\u0443\u0441\u0441\u043A\u0438\u0439",
            "Portugu\u00EAs",
            "Nederlands",
            "Svenska",
            "Polski",
            "\u65E5\u672C\u8A9E",
            "\uD55C\uAD6D\uC5B4",
            "T\u00FCrk\u00E7e",
            "Dansk",
            "\u0627\u0644\u0639\u0631\u0628\u064A\u0629",
            "Indonesia",
            "\u7B80\u4F53\u4E2D\u6587",
            "\u7E41\u9AD4\u4E2D\u6587"
    };

    /**
     * Entries with a country (ITALY, GERMANY, KOREA, SIMPLIFIED_CHINESE, TAIWAN, in_ID) match only
     * that exact pair in isSupportedLocale; the rest match on language alone.
     */
    private static Locale[] locales = new Locale[] {
            Locale.ENGLISH,        // 0
            Locale.FRENCH,         // 1
            Locale.ITALY,          // 2
            Locale.GERMANY,        // 3
            new Locale("es"),      // 4
            new Locale("ru"),      // 5
            new Locale("pt"),      // 6
            new Locale("nl"),      // 7
            new Locale("sv"),      // 8
            new Locale("pl"),      // 9
            new Locale("ja"),      // 10
            Locale.KOREA,          // 11
            new Locale("tr"),      // 12
            new Locale("da"),      // 13
            new Locale("ar"),      // 14
            new Locale("in", "ID"),// 15
            Locale.SIMPLIFIED_CHINESE, //16
            Locale.TAIWAN
    };

    public static Locale applyLanguage(Context c, int lang) {
        return applyLanguageWithSave(c, lang, false);
    }

    public static Locale applyLanguageWithSave(Context c, int lang, boolean save) {
        Locale locale;
        // An out-of-range index such as -1 falls back to the device default locale, yet that raw
        // index is still stored below.
        if (lang >= 0 && lang < locales.length) {
            locale = locales[lang];
        } else {
            locale = Locale.getDefault();
        }

        try {
            Configuration config = c.getResources().getConfiguration();
            config.locale = locale;
            // When save is true, the Commit variants of AppPrefs are used for both the index and
            // the locale string; otherwise the Apply and putString2 variants are used.
            if (save) {
                AppPrefs.putIntCommit(c, "langage_index", lang);
            } else {
                AppPrefs.putIntApply(c, "langage_index", lang);
            }
            // Null keeps the current display metrics; the locale change affects resources looked
            // up after this call.
            c.getResources().updateConfiguration(config, null);
            saveLocale(c, locale, save);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locale;
    }

    public static String getLanguageName(Context c) {
        String name = "";
        // -1 means no language has been chosen, so the default-text resource is shown instead of a
        // name.
        int lang = AppPrefs.getIntValue(c, "langage_index", -1);
        if (lang != -1) {
            name = languageNames[lang];
        } else {
            name = c.getResources().getString(R.string.td_default_text);
        }
        return name;
    }

    public static boolean isRtlLanguage(Context c) {
        String language = c.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        // "iw" is the code Java's Locale reports for Hebrew, so it is listed instead of "he".
        if (language.equals("ar") || language.equals("iw") || language.equals("fa") || language.equals("ur")) {
            return true;
        }
        return false;
    }

    public static void saveLocale(Context c, Locale locale, boolean save) {
        String current = localeToString(c, locale);
        if (save) {
            AppPrefs.putStringCommit(c, "td_locale", current);
        } else {
            AppPrefs.putString2(c, "td_locale", current);
        }
    }

    /**
     * A null locale falls back to the current configuration's locale. For example,
     * Locale.SIMPLIFIED_CHINESE gives "zh_CN" and Locale.FRENCH gives "fr_".
     */
    public static String localeToString(Context c, Locale locale) {
        String localeStr = "";
        if (locale == null) {
            locale = c.getResources().getConfiguration().locale;
        }
        if (locale != null) {
            localeStr = locale.getLanguage() + "_" + locale.getCountry();
        } else {
            localeStr = "";
        }
        return localeStr;
    }

    public static String getCurrentLocaleString(Context c) {
        String localeStr = "";
        Locale locale = c.getResources().getConfiguration().locale;
        if (locale != null) {
            localeStr = locale.getLanguage() + "_" + locale.getCountry();
        }
        // Unsupported strings are replaced with "en_", which split("_") reduces to ["en"], so it
        // parses as plain English.
        if (!isSupportedLocale(localeStr)) {
            localeStr = "en_";
        }
        return localeStr;
    }

    public static void setLocaleFromString(Context c, String localeStr) {
        // Strings without an underscore are ignored and leave the configuration unchanged.
        if (localeStr != null && localeStr.contains("_")) {
            Locale locale = null;
            try {
                if (!isSupportedLocale(localeStr)) {
                    locale = Locale.ENGLISH;
                } else {
                    String[] array = localeStr.split("_");
                    // split drops trailing empty strings, so "fr_" yields one part and builds a
                    // language-only locale, while "zh_CN" yields two.
                    if (array.length == 1) {
                        String lang_str = array[0];
                        locale = new Locale(lang_str);
                    } else if (array.length == 2) {
                        String lang_str = array[0];
                        String country_str = array[1];
                        locale = new Locale(lang_str, country_str);
                    }
                }
                if (locale != null) {
                    Configuration config = c.getResources().getConfiguration();
                    config.locale = locale;
                    c.getResources().updateConfiguration(config, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isSupportedLocale(String localeStr) {
        boolean supported = false;
        // Parses like setLocaleFromString, then scans the table. For example, "fr_CA" matches
        // FRENCH on language alone, but "de_AT" fails because GERMANY requires country DE.
        if (localeStr != null && localeStr.contains("_")) {
            Locale locale = null;
            try {
                locale = null;
                String lang_str = "";
                String country_str = "";
                String[] array = localeStr.split("_");

                if (array.length == 1) {
                    lang_str = array[0];
                    locale = new Locale(lang_str);
                } else if (array.length == 2) {
                    lang_str = array[0];
                    country_str = array[1];
                    locale = new Locale(lang_str, country_str);
                }

                if (locale != null) {
                    for (Locale l : locales) {
                        String lang = l.getLanguage();
                        String country = l.getCountry();
                        // The comparison is case-sensitive, so "zh_cn" does not match the "CN" of
                        // Locale.SIMPLIFIED_CHINESE.
                        if (!TextUtils.isEmpty(lang) && !TextUtils.isEmpty(country)) {
                            if (TextUtils.equals(lang_str, lang) && TextUtils.equals(country, country_str)) {
                                return true;
                            }
                        } else if (!TextUtils.isEmpty(lang)) {
                            if (TextUtils.equals(lang_str, lang)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return supported;
    }
}
