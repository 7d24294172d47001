/*
 * Loads one full-screen ad through AdConfig.loadVideoExitAds and shows it with a callback that
 * receives onDismiss when the ad closes or cannot be shown. showAd stores the callback, which the
 * listener invokes on close. The close also releases the loader and the singleton, so the next use
 * loads afresh.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import com.cylalor.thirtydaylib.utils.AdConfig;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

public class FullScreenAdManager {

    private static FullScreenAdManager instance;

    public synchronized static FullScreenAdManager getInstance() {
        if (instance == null) {
            instance = new FullScreenAdManager();
        }
        return instance;
    }

    private AdLoader ad;

    public void loadAd(final Activity activity) {
        // An ad that is already loaded is kept; one still loading or failed is destroyed below and
        // replaced.
        if (ad != null && ad.isLoaded()) {
            return;
        }

        if (!AdConfig.isAdEnabled(activity)) {
            release(activity);
            return;
        }

        final AdCardList ads = new AdCardList(new AdListener() {
            @Override
            public void onAdLoaded(Context context) {
            }

            @Override
            public void onAdClosed(Context context) {
                // callback is read when the ad closes, so it is the one passed to the most recent
                // showAd.
                if (callback != null) {
                    callback.onDismiss();
                }
                // Uses the activity captured at load time; release also clears instance and
                // callback.
                release(activity);
            }

            @Override
            public void onAdLoadFailed(Context context, AdError error) {
            }

            @Override
            public void onAdClicked(Context context) {
                AnalyticsUtils.trackEventWithLabel(context, "fullScreen", "Full Screen", "click", "运动简介视频结束全屏");
            }
        });
        if (ad != null) {
            ad.destroy(activity);
        }
        ad = new AdLoader(activity, AdConfig.loadVideoExitAds(activity, ads));
    }

    private FullScreenCallback callback = null;

    public boolean showAd(Activity activity, FullScreenCallback callback) {
        this.callback = callback;
        boolean result = false;
        if (ad != null) {
            result = ad.show();
            // When show fails or no ad exists, onDismiss runs right away so the caller can
            // continue as if the ad had closed.
            if (!result && this.callback != null) {
                this.callback.onDismiss();
            }
        } else {
            if (this.callback != null) {
                this.callback.onDismiss();
            }
        }
        return result;
    }

    public void release(Activity activity) {
        if (ad != null) {
            ad.destroy(activity);
            ad = null;
        }
        instance = null;
        callback = null;
    }

    public interface FullScreenCallback {
        void onDismiss();
    }
}
