/*
 * Reads a spread-ad configuration stored as JSON in AdConfigStore and turns it into an ad view
 * through AdConfigParser and one of three view builders. Each instance holds one SpreadPageData.
 * The fluent setters fill it first, and each query or create call then adds parsed items to it and
 * passes it whole to the view builder, so setEnabled and setLayout must run before those calls.
 * createFallbackView tries a single card before a paged scroll list, while createSpreadView always
 * builds the card scroll list.
 */
package com.cylalor.selfspread;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SingleCardAd;
import unnamed.CardScrollAds;
import unnamed.PagerScrollAds;
import unnamed.AdConfigParser;
import unnamed.SelfSpreadPrefs;
import unnamed.SpreadPageData;
import unnamed.AdConfigStore;

/**
 * SelfSpread ads
 */
public class SelfSpreadManager {
    public static ConcurrentHashMap<String, Boolean> cache = new ConcurrentHashMap<>();
    /**
     * Shared by all calls on this instance; each parse overwrites its item fields, so the most
     * recent call's results are the ones kept.
     */
    private SpreadPageData config = new SpreadPageData();

    /**
     * Empties the static map that every instance shares; the null check only matters if the public
     * field has been set to null.
     */
    public static void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    public SelfSpreadManager setEnabled(boolean enabled) {
        config.enabled = enabled;
        return this;
    }

    public SelfSpreadManager setLayout(int layout) {
        config.position = layout;
        return this;
    }

    public static void init(Context context) {
        SelfSpreadPrefs.clearAll(context);
    }

    public interface OnSpreadClickListener {
        void onEvent(String tag, String spreadUrl);
    }

    //Judge whether spread
    public Boolean hasSpread(Activity activity) {
        JSONObject jsonObject = readConfig(activity);
        if (jsonObject == null) {
            return false;
        }

        // Parsing gets the flag set through setEnabled. An empty list counts as no spread here,
        // while createSpreadView stops only on null.
        config.buttonItems = AdConfigParser.parseCardAds(activity, jsonObject, config, config.enabled);
        if (config.buttonItems != null && config.buttonItems.size() > 0) {
            return true;
        }
        return false;
    }

    //Create spread view
    public View createSpreadView(Activity activity, final ViewGroup containerView, SelfSpreadManager.OnSpreadClickListener listener) {
        JSONObject jsonObject = readConfig(activity);
        if (jsonObject == null) {
            return null;
        }

        config.buttonItems = AdConfigParser.parseCardAds(activity, jsonObject, config, config.enabled);
        // Only a null list stops here; an empty list still goes on to CardScrollAds.
        if (config.buttonItems == null) {
            return null;
        }

        return new CardScrollAds().createView(activity, containerView, config, listener);
    }


    //Tries the single card first, then falls back to the scroll ads
    public View createFallbackView(Activity activity, final ViewGroup containerView, SelfSpreadManager.OnSpreadClickListener listener) {
        JSONObject jsonObject = readConfig(activity);
        if (jsonObject == null) {
            return null;
        }


        // The single card wins only when both parsing and view creation give non-null results;
        // otherwise the code falls through to the paged scroll list.
        config.config = AdConfigParser.parseCardAd(activity, jsonObject, config.enabled);
        if (config.config != null) {
            View view = new SingleCardAd().createView(activity, containerView, config, listener);
            if (view != null) {
                return view;
            }
        }

        config.cardItems = AdConfigParser.parseScrollAds(activity, jsonObject, config, config.enabled);
        if (config.cardItems != null) {
            return new PagerScrollAds().createView(activity, containerView, config, listener);
        }

        return null;

    }

    /**
     * Returns null when the stored string is null, empty or not valid JSON, and every public
     * caller treats that as no ad.
     */
    private JSONObject readConfig(Context context) {
        JSONObject jsonObject = null;
        String jsonObjectStr = AdConfigStore.getSpreadConfig(context);
        if (!TextUtils.isEmpty(jsonObjectStr)) {
            try {
                jsonObject = new JSONObject(jsonObjectStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
