/*
 * Decides whether report banners come from this class or from NativeCardAdManager, then loads and
 * shows a single banner accordingly. shouldShowAd caches the FeatureFlags decision in
 * displayState, and loadAd and showAd route to NativeCardAdManager when the decision is 2. reset
 * and release also act on the native manager. When the banner has not loaded yet, showAd remembers
 * the container so the listener can insert the view as soon as it arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.cylalor.thirtydaylib.utils.AdConfig;
import com.cylalor.thirtydaylib.utils.FeatureFlags;

public class BannerAdManager {
    private static BannerAdManager instance;

    private BannerAdManager() {

    }

    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    private AdLoader primaryAd;
    private View adView;

    private ViewGroup container;

    // 0: 未判断 1: 使用本类的广告 2: 使用NativeCardAdManager的广告
    private int displayState = 0;

    public boolean shouldShowAd(Context context) {

        // The flag is read only while displayState is 0; reset and release put it back to 0, so
        // the next call reads the flag again.
        if (displayState == 0) {
            if (FeatureFlags.isReportBannerEnabled(context)) {
                displayState = 1;
            } else {
                displayState = 2;
            }
        }

        return displayState == 1;
    }

    public synchronized void loadAd(Activity activity) {

        if (activity == null) {
            return;
        }

        if (!shouldShowAd(activity)) {
            NativeCardAdManager.getInstance().loadAd(activity);
            return;
        }

        // An existing loader is reused; a second loadAd call does nothing until release destroys
        // it.
        if (primaryAd != null) {
            return;
        }

        AdLoadListener adLoadListener = new AdLoadListener() {
            @Override
            public void onAdLoaded(Context context, View view) {
                adView = view;
                // Fills the container that showAd stored when it was called before the ad was
                // ready.
                if (container != null) {
                    container.removeAllViews();
                    container.addView(adView);
                    container.setVisibility(View.VISIBLE);


                }
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adError) {

            }

            @Override
            public void onAdClicked(Context context) {

            }
        };

        AdCardList adCards = new AdCardList(adLoadListener);
        adCards = AdConfig.loadBannerAds(activity, adCards);

        primaryAd = new AdLoader(activity, adCards);
    }

    public boolean showAd(Activity activity, ViewGroup banner) {
        if (!shouldShowAd(activity)) {
            return NativeCardAdManager.getInstance().showAd(activity, banner);
        }
        if (null == banner) {
            return false;
        }
        // Keeps the banner so the load listener can fill it later; returns false because nothing
        // is shown yet.
        if (adView == null) {
            container = banner;
            return false;
        }
        banner.removeAllViews();
        // Only the ad view itself is removed from its old parent, leaving that parent's other
        // children in place, before it is re-added here.
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeView(adView);
        }
        banner.addView(adView);
        banner.setVisibility(View.VISIBLE);

        return true;
    }

    public void pause() {
        if (primaryAd != null) {
            primaryAd.pause();
        }
    }

    public void resume() {
        if (primaryAd != null) {
            primaryAd.resume();
        }
    }

    /**
     * Detaches the view but keeps the loader, so a later showAd can reattach the same ad without
     * loading again. The native card is hidden too, since either source may have been in use.
     */
    public void reset() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container = null;
        displayState = 0;
        NativeCardAdManager.getInstance().hide();
    }

    public void release(Activity activity) {
        adView = null;
        container = null;
        displayState = 0;
        if (primaryAd != null) {
            primaryAd.destroy(activity);
            primaryAd = null;
        }
        NativeCardAdManager.getInstance().release(activity);
    }


}
