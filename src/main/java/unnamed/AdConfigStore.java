package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentStatus;

import org.json.JSONObject;

/**
 * The remote ad config as last received: one JSON object kept in the "ad_config" preferences
 * ("splashAd", "result_page_config", flags, per-placement card orders, the self-promotion data).
 * An empty store means every reader keeps its defaults.
 */
public class AdConfigStore {

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    /**
     * The whole config JSON, or "" when none has been received.
     */
    public static String readConfig(Context context) {
        return getPrefs(context).getString("config", "");
    }

    /**
     * One value of the config as a string (an object or array comes back as its JSON text).
     */
    public static String getConfig(Context context, String key, String defValue) {
        String config = readConfig(context);
        if (!config.equals("")) {
            try {
                return new JSONObject(config).optString(key, defValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * Order of the banner cards for a placement, a JSON array of network codes.
     */
    public static String getCardConfig(Context context, String key) {
        return getConfig(context, key, "");
    }

    public static String getNativeCardConfig(Context context, String key) {
        return getConfig(context, key, "");
    }

    public static String getInterstitialCardConfig(Context context, String key) {
        return getConfig(context, key, "");
    }

    public static String getSpreadConfig(Context context) {
        return getConfig(context, "selfspread", "");
    }

    public static boolean isAdxEnabled(Activity activity) {
        return getConfig(activity, "adx_enable", "0").equals("1");
    }

    public static boolean isOldIdEnabled(Activity activity) {
        return getConfig(activity, "old_id_enable", "0").equals("1");
    }

    /**
     * The ad consent the user gave, as stored under "consent_status"; UNKNOWN until one is stored.
     */
    public static ConsentStatus getConsentStatus(Activity activity) {
        return ConsentStatus.valueOf(getPrefs(activity).getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }
}
