/*
 * Process-wide manager for the ad tied to the exercise start page, built like the full-screen
 * manager but with no load reports. loadAndShowAd starts a load through
 * AdConfig.loadBeforeExerciseAds unless one is already running, and showLoadedAd and isAdReady use
 * the result. Only the ad's closing is reported, through OnAdClosedListener. A failed load or a
 * close releases the loader and clears the close listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.cylalor.thirtydaylib.utils.AdConfig;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

public class StartPageAdManager {
    private static StartPageAdManager instance;
    private AdLoader adLoader;
    private StartPageAdManager.OnAdClosedListener closeListener;
    private long lastShownTime;

    public StartPageAdManager() {
        this.lastShownTime = 0L;
    }

    public static synchronized StartPageAdManager getInstance() {
        if (instance == null) {
            instance = new StartPageAdManager();
        }

        return instance;
    }

    /**
     * Must be set again after each release, because release clears it.
     */
    public void setCloseListener(StartPageAdManager.OnAdClosedListener listener) {
        this.closeListener = listener;
    }

    public void loadAndShowAd(final Activity activity) {
        // A call made while a load is running is ignored and produces no callback.
        if (this.adLoader == null || !this.adLoader.isLoading()) {
            if (!AdConfig.isAdEnabled(activity)) {
                this.release(activity);
            } else {
                AdCardList adCardList = new AdCardList(new AdListener() {
                    @Override
                    public void onAdLoadFailed(Context context, AdError error) {
                        // A failed load releases everything, so isAdReady turns false and the
                        // close listener is dropped without being called.
                        StartPageAdManager.this.release(activity);
                    }

                    @Override
                    public void onAdLoaded(Context context) {
                        // Only the load time is recorded, so readiness can be seen only through
                        // isAdReady.
                        StartPageAdManager.this.lastShownTime = System.currentTimeMillis();

                    }

                    @Override
                    public void onAdClosed(Context context) {
                        if (StartPageAdManager.this.closeListener != null) {
                            StartPageAdManager.this.closeListener.onAdClosed();
                        }

                        // The listener is called before release clears it, so it has to be set
                        // again for the next ad.
                        StartPageAdManager.this.release(activity);
                    }

                    @Override
                    public void onAdClicked(Context context) {
                        AnalyticsUtils.trackEventWithLabel(context, "fullScreen", "Full Screen", "click", "运动开始页面");
                    }
                });
                // A loader left from an earlier load is destroyed before it is replaced.
                if (this.adLoader != null) {
                    this.adLoader.destroy(activity);
                }
                this.adLoader = new AdLoader(activity, AdConfig.loadBeforeExerciseAds(activity, adCardList));
            }
        }
    }

    public boolean showLoadedAd(Activity activity) {
        return this.adLoader != null && this.adLoader.show();
    }

    public boolean isAdReady(Activity activity) {
        return this.adLoader != null ? this.adLoader.isLoaded() : false;
    }

    public void release(Activity activity) {
        if (this.adLoader != null) {
            this.adLoader.destroy(activity);
            this.adLoader = null;
        }

        this.closeListener = null;
    }

    public interface OnAdClosedListener {
        void onAdClosed();
    }
}
