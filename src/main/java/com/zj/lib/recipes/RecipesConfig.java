/*
 * Holds process-wide static settings for the recipes screens and the entry point into them. A host
 * calls configure to set the home activity, the two {enter, exit} transition pairs, the ad flag
 * and the text values. RecipesMainActivity later reads homeClass, both transitions, funnyAdEnabled
 * and funnyAdIcon from these fields. launch runs a one-time preference migration before opening
 * the main screen, and the locale is kept both in memory and in preferences through PrefsHelper.
 */
package com.zj.lib.recipes;

import android.app.Activity;
import android.content.Context;

import com.zj.lib.recipes.prefs.PrefsHelper;

import java.util.Locale;
import java.util.Random;

public class RecipesConfig {
    public static Class<?> homeClass;
    public static String pageName;

    /**
     * Two-element {enter, exit} animation pairs passed to overridePendingTransition.
     * homeTransition is used when leaving the recipes screen for homeClass, and mainTransition
     * when opening it. Left null, the default transition is used.
     */
    public static int[] homeTransition = null;
    public static int[] mainTransition = null;

    public static int funnyAdIcon;
    public static int funnyAdIconAlt;
    public static int[] funnyAdIcons = new int[]{
            R.drawable.ic_funnyad_0,
            R.drawable.ic_funnyad_1,
            R.drawable.ic_funnyad_2,
            R.drawable.ic_funnyad_3,
            R.drawable.ic_funnyad_4,
            R.drawable.ic_funnyad_5,
            R.drawable.ic_funnyad_6,
            R.drawable.ic_funnyad_7,
            R.drawable.ic_funnyad_8,
            R.drawable.ic_funnyad_9,
            R.drawable.ic_funnyad_10
    };
    /**
     * When false, the main screen hides its app-wall menu item instead of showing the animated
     * icon.
     */
    public static boolean funnyAdEnabled = true;

    public static String text1 = "";
    public static String text2 = "";
    public static String text3 = "";
    public static String text4 = "";
    public static String text5 = "";
    public static String text6 = "";
    public static String text7 = "";
    public static String text8 = "";

    public static int extra = 0;

    public static boolean homeTabEnabled = true;

    // Read by the day screen: its exit transition {enter, exit} and its native ad.
    public static int[] exitAnimations = null;
    public static boolean showAds = true;
    public static String fanBannerId = "";
    public static String fanNativeId = "";
    public static String fanInterstitialId = "";
    public static String admobBannerId = "";
    public static String admobInterstitialId = "";
    public static String admobNativeId = "";
    public static String admobRewardId = "";
    public static int adStyle = 0;

    /**
     * 配置页面数据
     * @param classes 跳转主页的activity
     * @param pageName 页面名称
     * @param homeAnimIn 关闭页面跳转主页时的入场动画
     * @param homeAnimOut 关闭页面跳转主页时的出场动画
     */
    public static void configure( Class<?> classes, String pageName,
                                  int homeAnimIn, int homeAnimOut, int mainAnimIn, int mainAnimOut,
                                  boolean funnyAdEnabled, String text1, String text2, String text3,
                                  String text4, String text5, String text6, String text7, String text8, int extra) {
        // Packs each in/out pair into a new two-element array in {enter, exit} order, matching the
        // [0] and [1] reads in RecipesMainActivity. It passes true for homeTabEnabled because this
        // overload takes no value for it.
        configure(classes, pageName, new int[]{homeAnimIn, homeAnimOut}, new int[]{mainAnimIn, mainAnimOut},
                funnyAdEnabled, text1, text2, text3, text4, text5, text6, text7, text8, extra, true);
    }

    private static void configure( Class<?> classes, String pageName,
                                   int[] homeTransition, int[] mainTransition,
                                   boolean funnyAdEnabled, String text1, String text2, String text3,
                                   String text4, String text5, String text6, String text7, String text8, int extra,
                                   boolean homeTabEnabled ) {
        RecipesConfig.homeClass = classes;
        RecipesConfig.pageName = pageName;
        RecipesConfig.homeTransition = homeTransition;
        RecipesConfig.mainTransition = mainTransition;
        // The two icons are drawn independently from all eleven entries, so they may be the same,
        // and every configure call draws again.
        funnyAdIcon = funnyAdIcons[new Random().nextInt(funnyAdIcons.length)];
        funnyAdIconAlt = funnyAdIcons[new Random().nextInt(funnyAdIcons.length)];
        setFunnyAdEnabled(funnyAdEnabled);
        RecipesConfig.text1 = text1;
        RecipesConfig.text2 = text2;
        RecipesConfig.text3 = text3;
        RecipesConfig.text4 = text4;
        RecipesConfig.text5 = text5;
        RecipesConfig.text6 = text6;
        RecipesConfig.text7 = text7;
        RecipesConfig.text8 = text8;
        RecipesConfig.extra = extra;
        RecipesConfig.homeTabEnabled = homeTabEnabled;
    }

    public static void setFunnyAdEnabled(boolean funnyAdEnabled) {
        RecipesConfig.funnyAdEnabled = funnyAdEnabled;
    }

    public static void clearAll(Context context) {
        PrefsHelper.clearAll(context);
    }

    public static void launch(Activity activity) {
        // The IS_LOCAL_RECIPES flag is written only after migrateDayFlags returns. The migration
        // therefore runs on the first launch, and on later launches only if it threw before the
        // flag was written.
        boolean isLocalFlag = PrefsHelper.getFlag(activity, "IS_LOCAL_RECIPES", false);
        if (!isLocalFlag) {
            PrefsHelper.migrateDayFlags(activity);
            PrefsHelper.setFlag(activity, "IS_LOCAL_RECIPES", true);
        }
        RecipesMainActivity.launch(activity);
    }

    public static Locale locale = null;

    public static void setLocale(Context context, Locale locale) {
        RecipesConfig.locale = locale;
        PrefsHelper.setLocale(context, locale);
    }

    public static Locale getLocale(Context context) {
        // An in-memory locale set by setLocale takes precedence; otherwise the one stored in
        // preferences is read on each call.
        return locale != null ? locale : PrefsHelper.getLocale(context);
    }
}
