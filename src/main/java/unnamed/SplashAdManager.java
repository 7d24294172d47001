/*
 * Controls the splash interstitial through a singleton that loads an ad, shows it and keeps the
 * last show time in AdConfigStore preferences. Each load, show and readiness check first requires
 * the configured interval to have passed since that time. The interval, the splash delay and two
 * switches come from the splashAd object of the stored JSON config, with the first two defaulting
 * to 300000 and 3500. A failed load releases the manager and hands over to StartPageAdManager, and
 * a close notifies closeListener and then releases. Because release clears the singleton, the next
 * getInstance starts with freshly read settings.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cylalor.thirtydaylib.utils.AdConfig;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.CrashReporter;

import org.json.JSONObject;

public class SplashAdManager {

    private static SplashAdManager instance;
    /**
     * Set true only after a successful show, and reset to false whenever a new load starts.
     */
    public boolean adShown = false;
    private AdLoader interstitialAd;
    /**
     * -1 in showAd and showSplash, and 0 in showInterval and stopTime, mean the value has not been
     * read yet.
     */
    private int showAd = -1;
    private int showInterval = 0;
    private int stopTime = 0;
    private int showSplash = -1;
    public SplashAdListener closeListener;

    public static synchronized SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    public void setCloseListener(SplashAdListener closeListener1) {
        this.closeListener = closeListener1;
    }

    /**
     * Returns true when an ad is already loaded or a new load has just started, so true does not
     * mean it is ready; use hasAd for that. Returns false when ads are disabled or the
     * interval has not passed.
     */
    public synchronized boolean tryShowAd(final Activity activity) {
        if(!AdConfig.isAdEnabled(activity)){
            release(activity);
            return false;
        }
        // With no show recorded, the last time is 0, so this check passes.
        if (System.currentTimeMillis() - getLastShowTime(activity) < getShowInterval(activity)) {
            AnalyticsUtils.trackEvent(activity, "Splash", "小于五分钟加载", "");
            return false;
        }

        // A loader that is loaded or still loading is kept and counted as success, so repeated
        // calls start no duplicate request.
        if (interstitialAd != null && (interstitialAd.isLoaded() || interstitialAd.isLoading())) {
            return true;
        }

        adShown = false;


        AdCardList cardList = new AdCardList(new AdListener() {
            @Override
            public void onAdLoaded(Context context) {
                Log.e("Ads", "onInterstitialAdLoad");
                AnalyticsUtils.trackEvent(context, "Splash", "广告加载成功", "");
                CrashReporter.appendLog(context, "SplashM - onInterstitialAdLoad");
            }

            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                AnalyticsUtils.trackEvent(context, "Splash", "广告加载失败", "");
                Log.e("Ads", "onInterstitialAdFailed");
                CrashReporter.appendLog(context, "SplashM - onInterstitialAdFailed");
                // Release and the fallback need an activity. With any other context the failure is
                // only logged.
                if (context instanceof Activity) {
                    //加载失败时，释放
                    try {
                        release((Activity) context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StartPageAdManager.getInstance().loadAndShowAd(((Activity) context));
                }
            }

            @Override
            public void onAdClosed(Context context) {
                AnalyticsUtils.trackEvent(activity, "Splash", "广告关闭", "");
                if (closeListener != null) {
                    closeListener.onAdClosed();
                }
                try {
                    // release clears closeListener, so the listener is called before it.
                    SplashAdManager.this.release(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e("Ads", "onInterstitialAdClosed");
                CrashReporter.appendLog(activity, "SplashM - onInterstitialAdClosed");
            }

            @Override
            public void onAdClicked(Context context) {

            }

        });
        interstitialAd = new AdLoader(activity, AdConfig.loadSplashAds(activity, cardList));
        return true;
    }


    /**
     * show loaded ad
     */
    public boolean showLoadedAd(Context context) {
        // Refuses to show inside the interval, even when an ad is loaded.
        if (System.currentTimeMillis() - getLastShowTime(context) < getShowInterval(context)) {
            return false;
        }
        if (interstitialAd == null) {
            return false;
        }

        boolean result = interstitialAd.show();
        if (result) {
            // Storing the time here restarts the interval that tryShowAd, hasAd and canShow check.
            saveLastShowTime(context);
            adShown = true;

        }
        return result;
    }

    public boolean canShow(Context context) {
        // The inverse of the interval test used elsewhere: true once the interval has fully
        // elapsed.
        return System.currentTimeMillis() - getLastShowTime(context) >= getShowInterval(context);
    }

    public boolean isLoading(Context context) {
        return interstitialAd != null && interstitialAd.isLoading();
    }

    public boolean hasAd(Context context) {
        if (System.currentTimeMillis() - getLastShowTime(context) < getShowInterval(context)) {
            return false;
        }
        if (interstitialAd == null) {
            return false;
        }
        return interstitialAd.isLoaded();
    }

    public synchronized void release(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.destroy(activity);
            interstitialAd = null;
        }
        instance = null;
        closeListener = null;
    }

    private long getLastShowTime(Context context) {
        SharedPreferences sp = AdConfigStore.getPrefs(context);
        return sp.getLong("last_splash_ad_show_time", 0);
    }

    private void saveLastShowTime(Context context) {
        AdConfigStore.getPrefs(context).edit().putLong("last_splash_ad_show_time", System.currentTimeMillis()).apply();
    }

    /**
     * Returns the splashAd object as a JSON string. Returns an empty string when no config is
     * stored, the config fails to parse or it lacks splashAd.
     */
    private String loadSplashConfig(Context context) {
        String config = AdConfigStore.readConfig(context);
        if (!config.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                return jsonObject.getJSONObject("splashAd").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public int getShowInterval(Context context) {
        // Zero means not yet read. The defaults are written first, so a missing config still
        // leaves 300000 and 3500, because parsing the empty string throws and is caught. A
        // configured show_interval of 0 stays 0 and is re-read on every call.
        if (showInterval == 0) {
            try {
                showInterval = 300000;
                stopTime = 3500;
                String config = this.loadSplashConfig(context);
                JSONObject jsonObject = new JSONObject(config);
                showInterval = jsonObject.optInt("show_interval", 300000);
                stopTime = jsonObject.optInt("splash_stop_time", 3500);
                // show_ad and show_splash default to 0 when absent, which makes isEnabled and
                // isShowSplash return true.
                showAd = jsonObject.optInt("show_ad", 0);
                showSplash = jsonObject.optInt("show_splash", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return showInterval;
    }

    public int getDelayTime(Context context) {
        // Reads the config only while stopTime is 0. After loadConfig runs, stopTime is 3500 or
        // the configured value.
        if (stopTime == 0) {
            loadConfig(context);
        }
        return stopTime;
    }


    public boolean isEnabled(Context context) {
        if (showAd == -1) {
            loadConfig(context);
        }
        // Only a configured value of 1 disables the ad. A value still at -1 also counts as
        // enabled.
        return showAd != 1;
    }

    public boolean isShowSplash(Context context) {
        if (showSplash == -1) {
            loadConfig(context);
        }
        return showSplash != 1;
    }

    /**
     * Unlike getShowInterval, this skips parsing when the config is empty. showAd and showSplash
     * then stay -1, so the next isEnabled or isShowSplash call reads the config again.
     */
    private void loadConfig(Context context) {
        try {
            showInterval = 300000;
            stopTime = 3500;
            String config = this.loadSplashConfig(context);
            if (!TextUtils.isEmpty(config)) {
                JSONObject jsonObject = new JSONObject(config);
                showInterval = jsonObject.optInt("show_interval", 300000);
                stopTime = jsonObject.optInt("splash_stop_time", 3500);
                showAd = jsonObject.optInt("show_ad", 0);
                showSplash = jsonObject.optInt("show_splash", 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface SplashAdListener {
        void onAdClosed();
    }
}
