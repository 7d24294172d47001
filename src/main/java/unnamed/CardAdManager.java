/*
 * Holds one process-wide card ad loaded through AdConfig.loadRoutinesAds and places its view in
 * whatever container showAd was last given. The load listener records the view and calls showAd
 * when a container is remembered, so callers may call showAd before or after the ad arrives. A
 * failed load clears primaryAd so the next loadAd starts over. hide detaches the view and forgets
 * the container; release also destroys the loaders and drops the singleton.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.cylalor.thirtydaylib.utils.AdConfig;

public class CardAdManager {

    private static CardAdManager instance;
    private long lastLoadTime;
    private long lastShowTime;
    private boolean shownOnce;
    private AdLoader primaryAd;
    private View adView;

    private AdLoader pendingAd;
    private View pendingView;

    private ViewGroup container;

    public synchronized static CardAdManager getInstance() {
        if (instance == null) {
            instance = new CardAdManager();
        }
        return instance;
    }

    /**
     * Guarded by primaryAd: while a loader exists, repeated calls return at once.
     */
    public synchronized void loadAd(Activity activity) {
        if (primaryAd != null || activity == null) {
            return;
        }

        if (!AdConfig.isAdEnabled(activity)) {
            release(activity);
            return;
        }

        AdCardList calendarCard = new AdCardList(new AdLoadListener() {

            @Override
            public void onAdLoaded(Context context, View view) {
                // A null view leaves any earlier adView in place, and showAd is still called so
                // that earlier view can be shown.
                if (view != null) {
                    adView = view;
                }

                if (container != null && context instanceof Activity) {
                    showAd((Activity) context, container);
                }
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adError) {
                // Locks the manager as loadAd does, so the reset does not interleave with a loadAd
                // call setting primaryAd; afterwards loadAd may create a new loader.
                synchronized (CardAdManager.this) {
                    primaryAd = null;
                }
            }

            @Override
            public void onAdClicked(Context context) {

            }
        });

        calendarCard = AdConfig.loadRoutinesAds(activity, calendarCard);

        primaryAd = new AdLoader(activity, calendarCard);

        lastLoadTime = System.currentTimeMillis();
    }

    public boolean showAd(Activity activity, ViewGroup container) {
        // The container is kept even when activity is null, so a later load callback can still
        // display into it.
        this.container = container;

        if (activity == null) {
            return false;
        }
        try {
            // A pending view replaces the current one only when more than 30 s have passed since
            // the last show; the old loader is destroyed first.
            if (System.currentTimeMillis() - lastShowTime > 30 * 1000L) {
                if (pendingView != null) {
                    if (primaryAd != null) {
                        primaryAd.destroy(activity);
                        primaryAd = null;
                    }
                    primaryAd = pendingAd;
                    pendingAd = null;
                    adView = pendingView;
                    pendingView = null;
                    lastShowTime = System.currentTimeMillis();
                }
            }
            if (container != null && adView != null) {
                // The first display starts the 30 s clock; lastShowTime is zero before that.
                if (!shownOnce) {
                    lastShowTime = System.currentTimeMillis();
                }
                shownOnce = true;
                container.removeAllViews();
                if (adView != null) {
                    // Detaching through removeAllViews clears every child of the old parent, not
                    // just the ad view.
                    ViewGroup p = (ViewGroup) adView.getParent();
                    if (p != null) {
                        p.removeAllViews();
                    }
                }
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void pause() {
    }

    public void hide() {
        if (adView != null) {
            ViewGroup p = (ViewGroup) adView.getParent();
            if (p != null) {
                p.removeAllViews();
            }
        }
        // Collapsed with GONE and then forgotten, so a later load callback does not reinsert the
        // ad until showAd supplies a container again.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        container = null;
    }

    public void resume() {
    }

    public void release(Activity activity) {
        if (primaryAd != null) {
            primaryAd.destroy(activity);
            primaryAd = null;
        }
        if (pendingAd != null) {
            pendingAd.destroy(activity);
            pendingAd = null;
        }
        adView = null;
        pendingView = null;
        // Dropping the singleton makes the next getInstance start with empty timers and state.
        instance = null;

        if (container != null) {
            container.setVisibility(View.GONE);
        }
        container = null;
    }
}
