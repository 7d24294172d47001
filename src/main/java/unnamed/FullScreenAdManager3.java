/*
 * Process-wide manager that loads one interstitial ad at a time and reports the outcome to a
 * FullScreenAdListener. showAd starts a load through AdConfig.loadInterstitialAds and AdLoader,
 * and showLoadedAd and isAdReady then act on the loaded ad. release destroys the loader and drops
 * the listener; it runs when ads are disabled and after the ad closes. The adShown flag is reset
 * at the start of each showAd call and blocks further loaded or failed reports once one has been
 * sent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.cylalor.thirtydaylib.utils.AdConfig;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

import unnamed.FullScreenAdManager2.FullScreenAdListener;

public class FullScreenAdManager3 {
    private static FullScreenAdManager3 instance;
    private FullScreenAdListener listener;
    private AdLoader adLoader;
    private long lastShownTime;
    private boolean adShown;


    public FullScreenAdManager3() {
        this.adShown = false;
        this.listener = null;
        this.lastShownTime = 0L;
    }

    public static synchronized FullScreenAdManager3 getInstance() {
        if (instance == null) {
            instance = new FullScreenAdManager3();
        }

        return instance;
    }

    /**
     * If a load is still running, no new one starts and the listener is told at once that the ad
     * failed.
     */
    public void showAd(final Activity activity) {
        this.adShown = false;
        if (this.adLoader != null && this.adLoader.isLoading()) {
            if (this.listener != null && !this.adShown) {
                this.listener.onAdFailed();
                this.adShown = true;
            }
        } else if (!AdConfig.isAdEnabled(activity)) {
            this.release(activity);
        } else {
            AdCardList adCardList = new AdCardList(new AdListener() {
                @Override
                public void onAdLoadFailed(Context context, AdError error) {
                    if (FullScreenAdManager3.this.listener != null && !FullScreenAdManager3.this.adShown) {
                        FullScreenAdManager3.this.listener.onAdFailed();
                        FullScreenAdManager3.this.adShown = true;
                    }

                }

                @Override
                public void onAdLoaded(Context context) {
                    // lastShownTime is stamped when the ad finishes loading, not when it is
                    // displayed.
                    FullScreenAdManager3.this.lastShownTime = System.currentTimeMillis();
                    if (FullScreenAdManager3.this.listener != null && !FullScreenAdManager3.this.adShown) {
                        FullScreenAdManager3.this.listener.onAdLoaded();
                        FullScreenAdManager3.this.adShown = true;
                    }

                }

                @Override
                public void onAdClosed(Context context) {
                    if (FullScreenAdManager3.this.listener != null) {
                        FullScreenAdManager3.this.listener.onAdClosed();
                    }

                    // Releasing on close clears the listener, so setListener must be called again
                    // before the next showAd for results to be reported.
                    FullScreenAdManager3.this.release(activity);
                }

                @Override
                public void onAdClicked(Context context) {
                    AnalyticsUtils.trackEventWithLabel(context, "fullScreen", "Full Screen", "click", "30天结果页");
                }
            });
            // A loader left over from an earlier finished or failed load is destroyed before it is
            // replaced.
            if (this.adLoader != null) {
                this.adLoader.destroy(activity);
            }
            this.adLoader = new AdLoader(activity, AdConfig.loadInterstitialAds(activity, adCardList));
        }
    }

    public boolean showLoadedAd(Activity activity) {
        // False when there is no loader; otherwise whatever AdLoader.show returns.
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

        this.listener = null;
    }

    public void setListener(FullScreenAdListener listener) {
        this.listener = listener;
    }
}
