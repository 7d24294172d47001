package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the remote JSON config into card and scroll ad items, dropping apps already installed.
 */
public class AdConfigParser {

    /**
     * Only the first entry of "selfspread_card_ads" is read. An empty array throws JSONException,
     * which is caught, so null comes back. Null also comes back when the package is empty or
     * already installed.
     */
    public static AdCardConfig parseCardAd(Context c, JSONObject json, boolean cache) {
        AdCardConfig config = null;
        if (c == null || json == null) {
            return config;
        }

        // parse card ads config
        JSONArray adsArray = null;
        if (json.has("selfspread_card_ads")) {
            try {
                adsArray = json.getJSONArray("selfspread_card_ads");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (adsArray == null) {
            return config;
        }

        try {
            JSONObject ad = adsArray.getJSONObject(0);
            if (ad != null) {
                String packageName = "";
                if (ad.has("package")) {
                    packageName = ad.optString("package");
                }

                if (TextUtils.isEmpty(packageName) || AppUtils2.isAppInstalledCached(c, packageName, cache)) {
                    return config;
                }

                // adsCardShow counts successful parses. At 0 the againShow code is recorded; at 1
                // or 2 the card shows; above 2 it is blocked unless againShow exceeds the stored
                // code. Example: counts 0, 1, 2 each show and store one more, so the fourth call
                // is blocked. A card click stores 4 and blocks the same way.
                int callNum = SelfSpreadPrefs.getInt(c, SelfSpreadPrefs.adsCardShow, 0);
                if (callNum == 0) {
                    // check again show code
                    if (ad.has("againShow")) {
                        SelfSpreadPrefs.putInt(c, SelfSpreadPrefs.adsCardAgainShowCode, ad.optInt("againShow"));
                    }
                } else if (callNum > 2) {
                    // check if need able to show again
                    if (ad.has("againShow")) {
                        int againShow = ad.optInt("againShow");
                        if (againShow > SelfSpreadPrefs.getInt(c, SelfSpreadPrefs.adsCardAgainShowCode, 0)) {
                            // log again show code
                            SelfSpreadPrefs.putInt(c, SelfSpreadPrefs.adsCardAgainShowCode, againShow);
                            SelfSpreadPrefs.putInt(c, SelfSpreadPrefs.adsCardShow, 0);
                        } else {
                            return config;
                        }
                    } else {
                        return config;
                    }
                }

                String image = "";
                if (ad.has("bg_img")) {
                    image = ad.optString("bg_img");
                }
                // bg_img must be a local file path that exists. Any value containing "http" is
                // rejected.
                if (TextUtils.isEmpty(image) || image.indexOf("http") > -1 || !(new File(image)).exists()) {
                    return config;
                }

                config = new AdCardConfig();
                config.imagePath = image;

                if (ad.has("text_width")) {
                    config.textWidth = ad.optInt("text_width");
                    // text_width is given in dp and converted to px. unsetValue and negative
                    // values are kept as they are.
                    if (config.textWidth != AdCardConfig.unsetValue && config.textWidth >= 0) {
                        config.textWidth = AppUtils2.dpToPx(c, config.textWidth);
                    }
                }

                // Only the exact string "false" hides the arrow; a missing or different value
                // shows it.
                if (ad.has("show_arrow") && TextUtils.equals("false", ad.optString("show_arrow"))) {
                    config.showArrow = false;
                } else {
                    config.showArrow = true;
                }

                config.title = ad.optString("title");
                config.content = ad.optString("content");
                config.packageName = packageName;
                config.marketUrl = ad.optString("market_url");

                // The counter advances only when package and market_url are both non-empty.
                // Otherwise null is returned with no pref write.
                if (!TextUtils.isEmpty(config.packageName) && !TextUtils.isEmpty(config.marketUrl)) {
                    SelfSpreadPrefs.putInt(c, SelfSpreadPrefs.adsCardShow, callNum + 1);
                } else {
                    return null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * Returns null when the array is missing or no entry survives the filters.
     */
    public static List<CardItem> parseScrollAds(Context c, JSONObject json, SpreadPageData pageData, boolean cache) {
        List<CardItem> items = null;
        if (c == null || json == null) {
            return items;
        }

        // parse scroll ads config
        JSONArray adsArray = null;
        if (json.has("selfspread_scroll_ads")) {
            try {
                adsArray = json.getJSONArray("selfspread_scroll_ads");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (adsArray == null) {
            return items;
        }

        items = new ArrayList<>();
        try {
            CardItem first = null;
            CardItem last = null;
            for (int i = 0; i < adsArray.length(); i++) {
                JSONObject ad = adsArray.getJSONObject(i);
                if (!matchesGender(ad, pageData)) {
                    continue;
                }

                String packageName = "";
                if (ad.has("package")) {
                    packageName = ad.optString("package");
                }
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }

                if (AppUtils2.isAppInstalledCached(c, packageName, cache)) {
                    continue;
                }

                CardItem item = new CardItem();
                item.packageName = packageName;

                // bg image
                String image = "";
                if (ad.has("bg_img")) {
                    image = ad.optString("bg_img");
                }
                // Only a non-http bg_img is kept. An http value leaves imagePath unset but keeps the
                // ad, unlike parseCardAds.
                if (!TextUtils.isEmpty(image) && image.indexOf("http") == -1) {
                    item.imagePath = image;
                }

                // bg color
                if (ad.has("bg_color")) {
                    item.background = AppUtils2.createGradientDrawable(ad.optString("bg_color"));
                }

                // title
                if (ad.has("app_name")) {
                    item.title = ad.optString("app_name", "");
                }

                // market url
                if (ad.has("market_url")) {
                    item.marketUrl = ad.optString("market_url", "");
                }

                // rating
                if (ad.has("cus_quality")) {
                    // cus_quality takes precedence. quality and quality2 are read only when it is
                    // empty.
                    item.rating = ad.optString("cus_quality");
                }
                if (TextUtils.isEmpty(item.rating)) {
                    if (ad.has("quality")) {
                        item.rating = ad.optString("quality");
                    }
                    if (ad.has("quality2")) {
                        item.rating2 = ad.optString("quality2");
                    }
                }

                if (ad.has("show_quality") && TextUtils.equals("false", ad.optString("show_quality"))) {
                    item.showQuality = false;
                } else {
                    item.showQuality = true;
                }

                if (ad.has("show_arrow") && TextUtils.equals("false", ad.optString("show_arrow"))) {
                    item.showArrow = false;
                } else {
                    item.showArrow = true;
                }

                if (!item.isValid()) {
                    continue;
                }

                // The item whose package equals header goes first and the one equal to footer goes
                // last. If several share it, only the last one survives and the others are
                // dropped. All other items keep JSON order.
                if (pageData == null || TextUtils.isEmpty(pageData.header) || !TextUtils.equals(pageData.header, item.packageName)) {
                    if (pageData == null || TextUtils.isEmpty(pageData.footer) || !TextUtils.equals(pageData.footer, item.packageName)) {
                        items.add(item);
                    } else {
                        last = item;
                    }
                } else {
                    first = item;
                }
            }

            // If a JSONException stops the loop, items added so far are kept, but the header and
            // footer items are not appended.
            if (first != null) {
                items.add(0, first);
            }

            if (last != null) {
                items.add(last);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty list is returned as null.
        if (items.size() < 1) {
            items = null;
        }
        return items;
    }

    public static List<ButtonItem> parseCardAds(Context c, JSONObject json, SpreadPageData pageData, boolean cache) {
        List<ButtonItem> items = null;
        if (c == null || json == null) {
            return items;
        }

        // parse scroll ads config
        JSONArray adsArray = null;
        // Reads the same "selfspread_scroll_ads" array as parseScrollAds. Entries differ by
        // needing a local bg_img and taking the title from card_title.
        if (json.has("selfspread_scroll_ads")) {
            try {
                adsArray = json.getJSONArray("selfspread_scroll_ads");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (adsArray == null) {
            return items;
        }

        items = new ArrayList<>();
        try {
            ButtonItem first = null;
            ButtonItem last = null;
            for (int i = 0; i < adsArray.length(); i++) {
                JSONObject ad = adsArray.getJSONObject(i);
                if (!matchesGender(ad, pageData)) {
                    continue;
                }

                String packageName = "";
                if (ad.has("package")) {
                    packageName = ad.optString("package");
                }
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }

                String image = "";
                if (ad.has("bg_img")) {
                    image = ad.optString("bg_img");
                }
                // Unlike parseScrollAds, a missing or http bg_img drops the ad. The path goes into
                // imagePath, which CardScrollAds loads as the card cover.
                if (TextUtils.isEmpty(image) || image.indexOf("http") >= 0) {
                    continue;
                }

                if (AppUtils2.isAppInstalledCached(c, packageName, cache)) {
                    continue;
                }

                ButtonItem item = new ButtonItem();
                item.packageName = packageName;
                item.imagePath = image;

                // bg color
                if (ad.has("bg_color")) {
                    item.background = AppUtils2.createGradientDrawable(ad.optString("bg_color"));
                }

                // title
                if (ad.has("card_title")) {
                    item.title = ad.optString("card_title", "");
                }

                // market url
                if (ad.has("market_url")) {
                    item.marketUrl = ad.optString("market_url", "");
                }

                if (!item.isValid()) {
                    continue;
                }

                if (pageData == null || TextUtils.isEmpty(pageData.header) || !TextUtils.equals(pageData.header, item.packageName)) {
                    if (pageData == null || TextUtils.isEmpty(pageData.footer) || !TextUtils.equals(pageData.footer, item.packageName)) {
                        items.add(item);
                    } else {
                        last = item;
                    }
                } else {
                    first = item;
                }
            }

            if (first != null) {
                items.add(0, first);
            }

            if (last != null) {
                items.add(last);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (items.size() < 1) {
            items = null;
        }
        return items;
    }

    /**
     * Returns false only when pageData has a position other than -1, enabled is false, and the
     * ad's gender is neither -1 nor that position. optInt yields 0 for a non-numeric value. Any
     * exception counts as a match.
     */
    private static boolean matchesGender(JSONObject ad, SpreadPageData pageData) {
        try {
            if (pageData != null && pageData.position != -1 && !pageData.enabled && ad.has("gender")) {
                int gender = ad.optInt("gender");
                if (gender != -1 && gender != pageData.position) {
                    return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

}
