/*
 * Decides feature and ad switches by combining values stored in AdConfigStore with static override
 * fields. Each isXxxEnabled check returns false for a null context; otherwise it lets its override
 * force the answer or compares the stored string with "true". getRecipeBuyConfig parses the stored
 * purchase config as JSON and may overwrite its type. The log methods send purchase events to
 * analytics, and the update methods only write the values now in effect to the log.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdConfigStore;
import com.obrobex.firebase_analytics.AnalyticsHelper;

/**
 * 集中管理 A/B 开关与远程配置读取。
 */
public class FeatureFlags {
    public static boolean isNewSplashEnabled(Context context) {
        if (context == null) {
            return false;
        }
        String remote = AdConfigStore.getConfig(context, "ab_show_newsplash", "false");
        if (newSplashShow == 1) {
            return false;
        }
        if (newSplashShow == 2) {
            return true;
        }
        return TextUtils.equals(remote, "true");
    }

    public static boolean isSrecipeEnabled(Context context) {
        if (context == null) {
            return false;
        }
        String remote = AdConfigStore.getConfig(context, "srecipe_show", "false");
        if (srecipeShow == 1) {
            return false;
        }
        if (srecipeShow == 2) {
            return true;
        }
        return TextUtils.equals(remote, "true");
    }

    public static boolean isReportBannerEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // Unlike the other switches, reportBannerMode uses 0 for the stored setting, 1 for off and
        // every other value for on.
        if (reportBannerMode == 0) {
            String str = AdConfigStore.getConfig(context, "ab_reportshow_banner", "false");
            return TextUtils.equals(str, "true");
        }
        if (reportBannerMode == 1) {
            return false;
        }
        return true;
    }

    public static boolean isExitVideoAdsEnabled(Context context) {
        if (context == null) {
            return false;
        }
        boolean remote = TextUtils.equals(
                AdConfigStore.getConfig(context, "exit_videoads_show", "false"), "true");
        if (exitVideoAdsShow == 1) {
            return false;
        }
        if (exitVideoAdsShow == 2) {
            return true;
        }
        return remote;
    }

    public static JSONObject getRecipeBuyConfig(Context context) {
        if (context == null) {
            return new JSONObject();
        }
        // The fallback uses unquoted keys and single quotes, which org.json accepts, giving type
        // black and code "0".
        String remoteConfig = AdConfigStore.getConfig(context, "recipe_buy_config", "{type:'black',code:'0'}");
        JSONObject config;
        // A parse failure leaves an empty object, to which an override may still add a type.
        try {
            config = new JSONObject(remoteConfig);
        } catch (JSONException e) {
            e.printStackTrace();
            config = new JSONObject();
        }
        // Only the type key is replaced and other keys keep their stored values, so with mode 2 a
        // stored {type:'black',code:'1'} becomes {"type":"white","code":"1"}.
        if (buyConfigMode == 1 && config != null) {
            try {
                config.put("type", "black");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else if (buyConfigMode == 2 && config != null) {
            try {
                config.put("type", "white");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else if (buyConfigMode == 3 && config != null) {
            try {
                config.put("type", "white_button");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return config;
    }

    public static void logRecipeBuyYear(Context context, int remoteCode) {
        // Logs one event with a single remoteCode parameter, passed as its decimal string.
        AnalyticsHelper.logEvent(context, "recipe_buy_year", new String[]{"remoteCode"}, new String[]{String.valueOf(remoteCode)});
    }

    public static void logRecipeBuyMonth(Context context, int remoteCode) {
        AnalyticsHelper.logEvent(context, "recipe_buy_month", new String[]{"remoteCode"}, new String[]{String.valueOf(remoteCode)});
    }


    /**
     * The start-up refresh of the remote switches. This build has no config server, so the
     * switches keep the values last stored in AdConfigStore; each step logs what is in use.
     */
    public static void updateConfig(Context context) {
        Log.i("FeatureFlags", "config: " + AdConfigStore.readConfig(context));
    }

    /**
     * Like updateConfig, this only logs, here the spread config held in AdConfigStore.
     */
    public static void updateCache(Context context) {
        Log.i("FeatureFlags", "spread: " + AdConfigStore.getSpreadConfig(context));
    }

    public static void updateData(Context context) {
        // Logs the purchase config with overrides applied, exactly as getRecipeBuyConfig returns
        // it.
        Log.i("FeatureFlags", "recipe buy: " + getRecipeBuyConfig(context));
    }

    //开关：1 强制关闭，2 强制开启，其他值走线上参数
    public static int srecipeShow = 0;

    //退出视频广告开关：1 强制关闭，2 强制开启，其他值走线上A/B配置
    public static int exitVideoAdsShow = 0;

    //预览页购买方案：1 强制 black，2 强制 white，3 强制 white_button，其他值走线上配置
    public static int buyConfigMode = 0;
    /**
     * Read by isReportBannerEnabled: 0 uses the stored value, 1 forces off, any other value forces
     * on.
     */
    public static int reportBannerMode = 0;
    /**
     * 1 forces the new splash off, 2 forces it on, and other values follow the stored
     * ab_show_newsplash string.
     */
    public static int newSplashShow = 0;
}
