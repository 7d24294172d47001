/*
 * Builds ordered lists of ad cards for each screen or interstitial slot and passes them to a
 * shared CardAdParser. The parser either parses the cards against a JSON string held here or loads
 * them for a named placement. Native loaders go through loadAdsWithLayout, interstitial loaders
 * through buildAdRequests and banners through loadBannerAds; each appends cards in a fixed order
 * before handing the list over. The JSON strings and enabled flags are public static state that
 * other code may overwrite, and a JSON value other than empty or "[]" switches the matching loader
 * from placement loading to parsing. Preference helpers record ad errors and report whether ads
 * apply.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylalor.thirtydaylib.R;

import unnamed.AdCard;
import unnamed.AdCardList;
import unnamed.AdRequest;
import unnamed.CardAdParser;
import unnamed.PurchaseHelper;

/**
 * 广告配置
 */
public class AdConfig {

    /**
     * Created on first use by getAdManager and reused by every loader afterwards.
     */
    private static CardAdParser adManager;

    private static CardAdParser getAdManager() {
        if (adManager == null) {
            adManager = new CardAdParser();
        }
        return adManager;
    }

    // NativeAd 类型广告的配置
    public static String adOverrideJson = "[]";
    /**
     * Display names, paired by position with the id groups in adTypeIds and the flags in
     * adTypeEnabled.
     */
    public static final String[] adTypeNames = new String[]{"Admob Advance", "Fan", "vk", "Self"};
    /**
     * Each entry is a comma-separated list of quoted id strings, in a form that can be placed
     * directly inside a JSON array.
     */
    public static final String[] adTypeIds = new String[]{"\"a-n-h\",\"a-n-r\"", "\"f-n-h\"", "\"vk\"", "\"s\""};
    public static boolean[] adTypeEnabled = new boolean[]{false, false, false, false};

    // BannerAd 类型广告的配置
    public static String adJsonCache = "[]";
    /**
     * Banner names, paired by position with the id groups in bannerTypeIds and the flags in
     * bannerTypeEnabled.
     */
    public static final String[] bannerTypeNames = new String[]{"Admob Advance", "Fan", "fan-banner", "vk", "Self"};
    /**
     * Uses the same quoted, comma-separated form as adTypeIds.
     */
    public static final String[] bannerTypeIds = new String[]{"\"a-n-h\", \"a-n-r\"", "\"f-n-h\"", "\"f-b-h\"", "\"vk\"", "\"s\""};
    public static boolean[] bannerTypeEnabled = new boolean[]{false, false, false, false, false};

    // InterstitialAd 类型广告的配置
    public static String interstitialJsonCache = "[]";
    /**
     * Interstitial names; their id groups use the same quoted, comma-separated form.
     */
    public static final String[] interstitialTypeNames = new String[]{"Admob", "Fan", "vk"};
    public static final String[] interstitialTypeIds = new String[]{"\"a-i-h\", \"a-i-r\"", "\"f-i-h\",\"f-i-r\"", "\"vk\""};
    /**
     * Every flag starts false and is left for other code to set.
     */
    public static boolean[] interstitialTypeEnabled = new boolean[]{false, false, false, false};

    private static String cachedAdKey = "";
    private static int cachedIndexA = -1;
    private static int cachedIndexB = -1;
    private static int cachedIndexC = -1;


    // Index Tips 默认配置
    // placement
    public static String indexTipsPlacement = "R_N_IndexTips";
    // fan
    public static String indexTipsFanId = "YOUR_FAN_PLACEMENT_ID";
    // admob
    public static String indexTipsAdmobId = "YOUR_ADMOB_AD_UNIT_ID";
    // admob reward
    public static String indexTipsAdmobRewardId = "YOUR_ADMOB_AD_UNIT_ID";
    // vk
    public static int indexTipsVkId = 0;
    // admob old id
    public static String indexTipsAdxId = "YOUR_ADMOB_AD_UNIT_ID";
    // admob reward old id
    public static String indexTipsAdxRewardId = "YOUR_ADMOB_AD_UNIT_ID";
    public static String indexTipsExtra = "";

    // Calendar 默认配置
    // placement
    public static String calendarPlacement = "R_N_Calendar";
    // fan
    public static String calendarFanId = "YOUR_FAN_PLACEMENT_ID";
    // admob
    public static String calendarAdmobId = "YOUR_ADMOB_AD_UNIT_ID";
    // admob reward
    public static String calendarAdmobRewardId = "YOUR_ADMOB_AD_UNIT_ID";
    // vk
    public static int calendarVkId = 0;
    // admob old id
    public static String calendarAdxId = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * Passed to loadAdsWithLayout as admobRewardOldId, so it reaches the calendar reward card as
     * its old_id parameter.
     */
    public static String calendarAdxRewardId = "YOUR_ADMOB_AD_UNIT_ID";
    // vk
    public static String calendarSelfId = "YOUR_VK_SLOT_ID";

    // Rest 默认配置
    // placement
    public static String restPlacement = "AD_R_N";
    // fan
    public static String restFanId = "YOUR_FAN_PLACEMENT_ID";
    // admob
    public static String restAdmobId = "YOUR_ADMOB_AD_UNIT_ID";
    // admob reward
    public static String restAdmobRewardId = "YOUR_ADMOB_AD_UNIT_ID";
    // vk
    public static int restVkId = 0;

    // admob old id
    public static String restAdxId = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * Passed to loadAdsWithLayout as admobRewardOldId, so it reaches the rest-screen reward card
     * as its old_id parameter.
     */
    public static String restAdxRewardId = "YOUR_ADMOB_AD_UNIT_ID";
    // vk
    public static String restSelfId = "YOUR_VK_SLOT_ID";

    // Routines 默认配置
    // placement
    public static String routinesPlacement = "R_N_Routines";
    // fan
    public static String routinesFanId = "YOUR_FAN_PLACEMENT_ID";
    // admob
    public static String routinesAdmobId = "YOUR_ADMOB_AD_UNIT_ID";
    // admob reward
    public static String routinesAdmobRewardId = "YOUR_ADMOB_AD_UNIT_ID";
    // vk
    public static int routinesVkId = 0;
    // admob old id
    public static String routinesAdxId = "YOUR_ADMOB_AD_UNIT_ID";
    public static String routinesAdxRewardId = "YOUR_ADMOB_AD_UNIT_ID";
    // vk
    public static String routinesSelfId = "YOUR_VK_SLOT_ID";

    // Result 默认配置
    // placement
    public static String resultPlacement = "R_N_Result";
    // fan
    public static String resultFanId = "YOUR_FAN_PLACEMENT_ID";
    // admob
    public static String resultAdmobId = "YOUR_ADMOB_AD_UNIT_ID";
    // admob reward
    public static String resultAdmobRewardId = "YOUR_ADMOB_AD_UNIT_ID";
    // vk
    public static int resultVkId = 0;

    // admob old id
    public static String resultAdxId = "YOUR_ADMOB_AD_UNIT_ID";
    public static String resultAdxRewardId = "YOUR_ADMOB_AD_UNIT_ID";
    // vk
    public static String resultSelfId = "YOUR_VK_SLOT_ID";

    // Funny 默认配置
    public static String funnyIndexPlacement = "R_N_FunnyIndex";
    /**
     * Only the self slot varies for the two funny placements; their other ids are fixed literals
     * inside the loaders.
     */
    public static String funnyIndexSelfId = "YOUR_VK_SLOT_ID";
    public static String funnyResultPlacement = "R_N_FunnyResult";
    public static String funnyResultSelfId = "YOUR_VK_SLOT_ID";

    // 插屏与 Banner 广告位
    public static String splashPlacement = "I_Splash";
    /**
     * Passed as the tag id by loadInterstitialAds when interstitialJsonCache is empty or "[]"; the
     * other interstitial placements serve their own loaders the same way.
     */
    public static String interstitialPlacement = "AD_INTERSTITIAL";
    public static String quitVideoPlacement = "I_QuitWorkoutVideo";
    public static String beforeExercisePlacement = "I_BeforeExercise";
    public static String tipsExitPlacement = "I_TipsExit";
    public static String videoExitPlacement = "I_VideoExit";
    /**
     * Passed to loadCards by loadBannerAds when adJsonCache is empty or "[]".
     */
    public static String bannerPlacement = "AD_B";

    // Fan Banner
    public static String newFanBannerId = "YOUR_FAN_PLACEMENT_ID";

    /**
     * Takes its placement and ids from the Result fields rather than the indexTips fields.
     */
    public static AdCardList loadIndexAds(Context context, AdCardList list) {
        list = loadAds(context, list,
                resultPlacement,
                /// admob
                resultAdmobId,
                resultAdmobRewardId,
                /// fan
                resultFanId,
                /// vk
                resultVkId,
                /// admob old id
                resultAdxId,
                resultAdxRewardId,
                /// vk
                resultSelfId);
        return list;
    }

    /**
     * Appends the calendar cards to list and returns whatever the parser returns.
     */
    public static AdCardList loadCalendarAds(Context context, AdCardList list) {
        list = loadAds(context, list,
                calendarPlacement,
                //// admob
                calendarAdmobId,
                calendarAdmobRewardId,
                //// fan
                calendarFanId,
                //// vk
                calendarVkId,
                //// admob old id
                calendarAdxId,
                calendarAdxRewardId,
                //// vk
                calendarSelfId
        );
        return list;
    }

    public static AdCardList loadRoutinesAds(Context context, AdCardList list) {
        list = loadAds(context, list,
                routinesPlacement,
                //// admob
                routinesAdmobId,
                routinesAdmobRewardId,
                //// fan
                routinesFanId,
                //// vk
                routinesVkId,
                //// admob old id
                routinesAdxId,
                routinesAdxRewardId,
                //// vk
                routinesSelfId
        );
        return list;
    }

    /**
     * The only native loader that passes a layout, so every card it adds carries layout_id.
     */
    public static AdCardList loadRestAndPauseAds(Context context, AdCardList list) {
        list = loadAdsWithLayout(context, list,
                restPlacement,
                //// admob
                restAdmobId,
                restAdmobRewardId,
                //// fan
                restFanId,
                //// vk
                restVkId,
                //// admob old id
                restAdxId,
                restAdxRewardId,
                //// vk
                restSelfId,
                R.layout.layout_ad_rest_and_pause
        );
        return list;
    }

    /**
     * Every network except the self slot gets a fixed literal id here.
     */
    public static AdCardList loadFunnyIndexAds(Context context, AdCardList list) {
        list = loadAds(context, list,
                funnyIndexPlacement,
                //// admob
                "YOUR_ADMOB_AD_UNIT_ID",
                //// admob reward
                "YOUR_ADMOB_AD_UNIT_ID",
                //// fan
                "YOUR_FAN_PLACEMENT_ID",
                //// vk
                0,
                //// admob old id
                "YOUR_ADMOB_AD_UNIT_ID",
                "YOUR_ADMOB_AD_UNIT_ID",
                //// vk
                funnyIndexSelfId
        );
        return list;
    }

    public static AdCardList loadFunnyResultAds(Context context, AdCardList list) {
        list = loadAds(context, list,
                funnyResultPlacement,
                //// admob
                "YOUR_ADMOB_AD_UNIT_ID",
                //// admob reward
                "YOUR_ADMOB_AD_UNIT_ID",
                //// fan
                "YOUR_FAN_PLACEMENT_ID",
                //// vk
                0,
                //// admob old id
                "YOUR_ADMOB_AD_UNIT_ID",
                "YOUR_ADMOB_AD_UNIT_ID",
                //// vk
                funnyResultSelfId
        );
        return list;
    }


    /**
     * Parameters map by position onto loadAdsWithLayout: the second id becomes the reward unit,
     * the fifth and sixth become the old ids for the main and reward units, and the last becomes
     * the self slot. Passing a layoutId of 0 means no layout_id parameter is added.
     */
    public static AdCardList loadAds(Context context, AdCardList list,
                                     String placement,
                                     String admobId,
                                     String oldAdmobId,
                                     String fanId,
                                     int vkId,
                                     String selfId,
                                     String oldSelfId,
                                     String selfId2) {
        return loadAdsWithLayout(context, list,
                placement,
                admobId,
                oldAdmobId,
                fanId,
                vkId,
                selfId,
                oldSelfId,
                selfId2,
                0);
    }

    /**
     * Appends cards in this order: main AdmobConfig card tagged "h", FanConfig "h", AdmobConfig
     * reward "r", VkConfig "n" for selfId, then a SelfAdConfig "n" card with an empty id. Example:
     * with all ids non-empty it adds five cards; with all ids empty only the self card is added
     * before the parser runs.
     */
    public static AdCardList loadAdsWithLayout(Context context, AdCardList list,
                                               String placement,
                                               //admob
                                               String admobId,
                                               String admobReward,
                                               //fan
                                               String fanId,
                                               //vk
                                               int vkId,
                                               //admob old ids
                                               String admobOldId,
                                               String admobRewardOldId,
                                               //vk
                                               String selfId,
                                               int layoutId) {
        AdRequest adRequest = null;
        if (!TextUtils.isEmpty(admobId)) {
            // admobAdUnitId
            adRequest = new AdRequest(admobId);
            // layout_id is set only when a layout was given; 0 leaves the request without it.
            if (layoutId != 0) {
                adRequest.getParams().putInt("layout_id", layoutId);
            }
            // old_id is attached to the main request only when one is supplied.
            if (!TextUtils.isEmpty(admobOldId)) {
                adRequest.getParams().putString("old_id", admobOldId);
            }
            list.add(new AdCard(com.obrobex.admob.AdmobConfig.NATIVE, "h", adRequest));
        }

        if (!TextUtils.isEmpty(fanId)) {
            adRequest = new AdRequest(fanId);
            if (layoutId != 0) {
                adRequest.getParams().putInt("layout_id", layoutId);
            }
            list.add(new AdCard(com.obrobex.fan.FanConfig.NATIVE, "h", adRequest));
        }

        if (!TextUtils.isEmpty(admobReward)) {
            adRequest = new AdRequest(admobReward);
            if (layoutId != 0) {
                adRequest.getParams().putInt("layout_id", layoutId);
            }
            if (!TextUtils.isEmpty(admobRewardOldId)) {
                adRequest.getParams().putString("old_id", admobRewardOldId);
            }
            list.add(new AdCard(com.obrobex.admob.AdmobConfig.NATIVE, "r", adRequest));
        }

        if (!TextUtils.isEmpty(selfId)) {
            adRequest = new AdRequest(selfId);
            if (layoutId != 0) {
                adRequest.getParams().putInt("layout_id", layoutId);
            }
            list.add(new AdCard(com.obrobex.vk.VkConfig.NATIVE, "n", adRequest));
        }
        // Added unconditionally, so this method always contributes at least one card to the list.
        adRequest = new AdRequest("");
        if (layoutId != 0) {
            adRequest.getParams().putInt("layout_id", layoutId);
        }
        list.add(new AdCard(com.obrobex.zjad.SelfAdConfig.NATIVE, "n", adRequest));


        // Example: with adOverrideJson at its default "[]", cards are loaded for the placement;
        // any other non-empty JSON makes the parser work from that string, and the placement is
        // not passed at all.
        if (!TextUtils.isEmpty(adOverrideJson) && !adOverrideJson.equals("[]")) {
            list = getAdManager().parseNativeCards(adOverrideJson, list);
        } else {
            list = getAdManager().loadNativeCards(context, list, placement);
        }

        return list;
    }

    /**
     * Adds six cards in a fixed order with no emptiness checks on their ids. They are a FanConfig
     * native banner with the facebook layout, AdmobConfig native banners "h" and "r", VkConfig and
     * SelfAdConfig native banners, then a plain FanConfig banner with no layout.
     */
    public static AdCardList loadBannerAds(Context context, AdCardList list) {
        // Fan Banner
        AdRequest adRequest = new AdRequest("YOUR_FAN_PLACEMENT_ID");
        adRequest.getParams().putInt("layout_id", R.layout.ad_native_banner_facebook);
        list.add(new AdCard(com.obrobex.fan.FanConfig.NATIVE_BANNER, "h", adRequest));

        // admob
        String bannerAdmobId = "YOUR_ADMOB_AD_UNIT_ID";
        adRequest = new AdRequest(bannerAdmobId);
        // The check tests a string literal rather than a variable, so old_id is always set.
        if (!TextUtils.isEmpty("YOUR_ADMOB_AD_UNIT_ID")) {
            adRequest.getParams().putString("old_id", "YOUR_ADMOB_AD_UNIT_ID");
        }
        adRequest.getParams().putInt("layout_id", R.layout.native_banner_ad_style_b);
        list.add(new AdCard(com.obrobex.admob.AdmobConfig.NATIVE_BANNER, "h", adRequest));

        // admob reward
        String bannerAdmobRewardId = "YOUR_ADMOB_AD_UNIT_ID";
        adRequest = new AdRequest(bannerAdmobRewardId);
        if (!TextUtils.isEmpty("YOUR_ADMOB_AD_UNIT_ID")) {
            adRequest.getParams().putString("old_id", "YOUR_ADMOB_AD_UNIT_ID");
        }
        adRequest.getParams().putInt("layout_id", R.layout.native_banner_ad_style_b);
        list.add(new AdCard(com.obrobex.admob.AdmobConfig.NATIVE_BANNER, "r", adRequest));

        // vk
        String selfId = "YOUR_VK_SLOT_ID";
        adRequest = new AdRequest(selfId);
        adRequest.getParams().putInt("layout_id", R.layout.native_banner_ad_style_b);
        list.add(new AdCard(com.obrobex.vk.VkConfig.NATIVE_BANNER, "n", adRequest));


        // Self
        selfId = "";
        // The self card gets an empty id, as in the native loaders.
        adRequest = new AdRequest(selfId);
        adRequest.getParams().putInt("layout_id", R.layout.native_banner_ad_style_b);
        list.add(new AdCard(com.obrobex.zjad.SelfAdConfig.NATIVE_BANNER, "n", adRequest));


        // fan
        adRequest = new AdRequest("YOUR_FAN_PLACEMENT_ID");
        list.add(new AdCard(com.obrobex.fan.FanConfig.BANNER, "h", adRequest));

        // adJsonCache overrides placement loading for banners the way adOverrideJson does for
        // native cards.
        if (!TextUtils.isEmpty(adJsonCache) && !adJsonCache.equals("[]")) {
            list = getAdManager().parseCards(adJsonCache, list);
        } else {
            list = getAdManager().loadCards(context, list, bannerPlacement);
        }
        return list;
    }

    /**
     * Passes an empty reward id and an empty self id, so splash gets no AdmobConfig reward card
     * and no VkConfig card; it is the only loader that supplies a FanConfig reward id.
     */
    public static AdCardList loadSplashAds(Context context, AdCardList list) {
        return buildAdRequests(context, list, splashPlacement,
                //admob
                "YOUR_ADMOB_AD_UNIT_ID", "",
                //fan
                "YOUR_FAN_PLACEMENT_ID", "YOUR_FAN_PLACEMENT_ID",
                //adx, admob old ids
                "", "YOUR_ADMOB_AD_UNIT_ID", "",
                //vk
                "");

    }

    /**
     * Passes an empty adx id, so its main AdmobConfig card carries old_id instead.
     */
    public static AdCardList loadVideoExitAds(Context context, AdCardList list) {
        return buildAdRequests(context, list, videoExitPlacement,
                //admob
                "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID",
                //fan
                "YOUR_FAN_PLACEMENT_ID", "",
                //adx, admob old ids
                "", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID",
                //vk
                "YOUR_VK_SLOT_ID");

    }


    /**
     * The only loader with a non-empty adx id, so its main AdmobConfig card carries adx_id instead
     * of old_id.
     */
    public static AdCardList loadInterstitialAds(Context context, AdCardList list) {
        return buildAdRequests(context, list, interstitialPlacement,
                //admob
                "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID",
                //fan
                "YOUR_FAN_PLACEMENT_ID", "",
                //adx, admob old ids
                "YOUR_ADX_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID",
                //vk
                "YOUR_VK_SLOT_ID");
    }

    public static AdCardList loadBeforeExerciseAds(Context context, AdCardList list) {
        return buildAdRequests(context, list, beforeExercisePlacement,
                //admob
                "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID",
                //fan
                "YOUR_FAN_PLACEMENT_ID", "",
                //adx, admob old ids
                "", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID",
                //vk
                "YOUR_VK_SLOT_ID");
    }

    public static AdCardList loadTipsExitAds(Context context, AdCardList list) {
        return buildAdRequests(context, list, tipsExitPlacement,
                //admob
                "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID",
                //fan
                "YOUR_FAN_PLACEMENT_ID", "",
                //adx, admob old ids
                "", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID",
                //vk
                "YOUR_VK_SLOT_ID");
    }

    /**
     * Each non-empty id adds one interstitial card, in the order main AdmobConfig, AdmobConfig
     * reward, FanConfig, FanConfig reward, VkConfig; unlike the native path, no self card is
     * added. The list then goes to the parser with either interstitialJsonCache or tagId.
     */
    private static AdCardList buildAdRequests(Context context, AdCardList list, String tagId,
                                              String admobId, String admobRewardId,
                                              String fanId, String fanRewardId,
                                              String adxId, String oldAdxId, String oldAdxRewardId,
                                              String selfId) {
        // admob
        AdRequest adRequest = null;
        if (!TextUtils.isEmpty(admobId)) {
            adRequest = new AdRequest(admobId);
            // adx_id takes precedence over old_id, so the main card never gets both. Example:
            // loadInterstitialAds passes both and only adx_id is stored; loadTipsExitAds passes an
            // empty adx id and old_id is stored.
            if (!TextUtils.isEmpty(adxId)) {
                adRequest.getParams().putString("adx_id", adxId);
            } else if (!TextUtils.isEmpty(oldAdxId)) {
                adRequest.getParams().putString("old_id", oldAdxId);
            }
            list.add(new AdCard(com.obrobex.admob.AdmobConfig.INTERSTITIAL, "h", adRequest));
        }

        if (!TextUtils.isEmpty(admobRewardId)) {
            adRequest = new AdRequest(admobRewardId);
            if (!TextUtils.isEmpty(oldAdxRewardId)) {
                adRequest.getParams().putString("old_id", oldAdxRewardId);
            }
            list.add(new AdCard(com.obrobex.admob.AdmobConfig.INTERSTITIAL, "r", adRequest));
        }

        if (!TextUtils.isEmpty(fanId)) {
            // fan
            adRequest = new AdRequest(fanId);
            list.add(new AdCard(com.obrobex.fan.FanConfig.INTERSTITIAL, "h", adRequest));
        }

        if (!TextUtils.isEmpty(fanRewardId)) {
            adRequest = new AdRequest(fanRewardId);
            list.add(new AdCard(com.obrobex.fan.FanConfig.INTERSTITIAL, "r", adRequest));
        }

        if (!TextUtils.isEmpty(selfId)) {
            // vk
            adRequest = new AdRequest(selfId);
            list.add(new AdCard(com.obrobex.vk.VkConfig.INTERSTITIAL, "n", adRequest));
        }

        // A JSON value other than empty or "[]" replaces loading by tag id.
        if (!TextUtils.isEmpty(interstitialJsonCache) && !interstitialJsonCache.equals("[]")) {
            list = getAdManager().parseInterstitialCards(interstitialJsonCache, list);
        } else {
            list = getAdManager().loadInterstitialCards(context, list, tagId);
        }
        return list;
    }


    /**
     * A null context counts as ads off; otherwise ads apply until PurchaseHelper reports a
     * purchase.
     */
    public static boolean isAdEnabled(Context context) {
        if (context != null) {
            return !PurchaseHelper.hasPurchased(context);
        }
        return false;
    }

    /**
     * Opens the shared private preferences file named Global; context must not be null.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("Global", Context.MODE_PRIVATE);
    }

    /**
     * Records error code 1 with the current time; apply updates the in-memory values at once and
     * writes them to disk in the background.
     */
    public static void saveAdError(Context context) {
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        int vol = 1;
        editor.putInt("ad_error_code", vol);
        editor.putLong("ad_error_time", System.currentTimeMillis());
        editor.apply();
    }
}
