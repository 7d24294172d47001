/*
 * Manages one full-screen ad through a lazily created singleton. tryShowAd decides whether to
 * start a load and reports the outcome through FullScreenAdListener. showLoadedAd displays
 * whatever was loaded and stores the show time in preferences; that time then stops further loads
 * while AppUtils.isSameDay matches it with now. release destroys the ad, drops the listener and
 * clears the singleton, so the next getInstance builds a new manager without the old listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cylalor.thirtydaylib.utils.AdConfig;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

public class FullScreenAdManager2 {

    private static FullScreenAdManager2 instance;
    private FullScreenAdListener listener = null;
    private AdLoader fullScreenAd;

    public static synchronized FullScreenAdManager2 getInstance() {
        if (instance == null) {
            instance = new FullScreenAdManager2();
        }
        return instance;
    }

    public void tryShowAd(final Activity activity) {
        // With ads disabled, any held ad is released; release also clears the listener, so nothing
        // is reported.
        if (!AdConfig.isAdEnabled(activity)) {
            release(activity);
            return;
        }
        // When a show is already recorded for the same day, this is reported as a failure instead
        // of loading again.
        if (isShowIntervalPassed(activity)) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        // An ad that is already loaded is reported as loaded, and no new request starts.
        if (fullScreenAd != null && fullScreenAd.isLoaded()) {
            if (listener != null) {
                listener.onAdLoaded();
            }
            return;
        }
        AdCardList cardList = new AdCardList(new AdListener() {
            @Override
            public void onAdLoaded(Context context) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdClosed(Context context) {
                if (listener != null) {
                    listener.onAdClosed();
                }
                // Closing ends the manager's life, because release also clears the singleton and
                // the listener.
                FullScreenAdManager2.this.release(activity);
            }

            @Override
            public void onAdClicked(Context context) {
                AnalyticsUtils.trackEventWithLabel(context, "fullScreen", "Full Screen", "click", "运动开始页面");
            }

        });

        // A previous loader that never finished loading is destroyed before it is replaced.
        if (fullScreenAd != null) {
            fullScreenAd.destroy(activity);
        }
        fullScreenAd = new AdLoader(activity, AdConfig.loadTipsExitAds(activity, cardList));
        Log.e("AdmobInterstitial", "fullScreenAds 1111:" + fullScreenAd);
    }

    /**
     * True when the stored show time falls on the same day as now. With nothing stored, the
     * default 0 is compared.
     */
    private boolean isShowIntervalPassed(Context context) {
        return AppUtils.isSameDay(System.currentTimeMillis(),
                PrefsHelper.getLong(context, "tips_last_show_full_time", 0L));
    }

    public boolean showLoadedAd(Activity activity) {
        Log.e("AdmobInterstitial", "fullScreenAds:" + fullScreenAd);
        boolean result = false;
        if (fullScreenAd != null) {

            result = fullScreenAd.show();
            if (result) {
                // The time is stored only when show reports success.
                PrefsHelper.setLong(activity, "tips_last_show_full_time", System.currentTimeMillis());
            }
        }
        return result;
    }

    public void release(Activity activity) {
        if (fullScreenAd != null) {
            fullScreenAd.destroy(activity);
            fullScreenAd = null;
        }
        instance = null;
        listener = null;
    }

    public void setListener(FullScreenAdListener listener1) {
        this.listener = listener1;
    }

    public interface FullScreenAdListener {
        void onAdLoaded();

        void onAdClosed();

        void onAdFailed();
    }
}
