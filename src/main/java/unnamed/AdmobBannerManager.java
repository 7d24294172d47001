/*
 * Keeps one process-wide banner ad and rotates it with a second, preloaded one. loadAd creates the
 * primary AdLoader, and loadPendingAd creates a pending one no sooner than 30 seconds after the
 * last load. Each loader's listener stores its view and calls showAd when a container has been
 * remembered. showAd promotes the pending view to primary once 30 seconds have passed since the
 * last show, then moves the current view into the container. release destroys both loaders and
 * drops the singleton, so the next getInstance call starts from a clean state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.cylalor.thirtydaylib.utils.AdConfig;

public class AdmobBannerManager {

    private static AdmobBannerManager instance;
    /**
     * Set by both load methods; loadPendingAd compares against it, so a pending load starts at
     * least 30 s after the previous load of either kind.
     */
    private long lastLoadTime;
    /**
     * Zero until the first display sets it; shownOnce makes that first display start the 30 s
     * rotation clock instead of counting from zero.
     */
    private long lastShowTime;
    private boolean shownOnce;
    private AdLoader primaryAd;
    private View adView;

    /**
     * Preloaded loader and its view. pendingView becomes non-null only when this loader's listener
     * delivers a view, and showAd then takes both over as the primary pair.
     */
    private AdLoader pendingAd;
    private View pendingView;

    /**
     * Last container passed to showAd, kept so a view that arrives later from a listener can be
     * shown in it without another call.
     */
    private ViewGroup container;

    public synchronized static AdmobBannerManager getInstance() {
        if (instance == null) {
            instance = new AdmobBannerManager();
        }
        return instance;
    }

    public synchronized void loadAd(Activity activity) {
        // Only one primary loader is created; later calls are ignored until release clears
        // primaryAd.
        if (primaryAd != null || activity == null) {
            return;
        }

        // When ads are turned off, any loaders and views still held are destroyed as well.
        if (!AdConfig.isAdEnabled(activity)) {
            release(activity);
            return;
        }

        AdCardList calendarCard = new AdCardList(new AdLoadListener() {

            @Override
            public void onAdLoaded(Context context, View view) {
                Log.e("ad_log", "Admob  onAdLoad");

                if (view != null) {
                    adView = view;

                    if (container != null && context instanceof Activity) {
                        showAd((Activity) context, container);
                    }
                }
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adError) {
                Log.e("ad_log", "Admob  onAdLoadFailed:" + adError.toString());
            }

            @Override
            public void onAdClicked(Context context) {

            }
        });

        // The AdCardList returned by AdConfig replaces the local one and is the one handed to the
        // AdLoader.
        calendarCard = AdConfig.loadRestAndPauseAds(activity, calendarCard);

        primaryAd = new AdLoader(activity, calendarCard);
        Log.e("ad_log", "Admob  loadalod");
        lastLoadTime = System.currentTimeMillis();
    }

    // 双广告轮播加载逻辑
    public synchronized void loadPendingAd(Activity activity) {
        if (activity == null) {
            return;
        }
        // 如果距离上次加载不足30秒或者已经有预备广告了,那么就不用加载了
        if (System.currentTimeMillis() - lastLoadTime < 30 * 1000L || pendingView != null) {
            return;
        }

        if (!AdConfig.isAdEnabled(activity)) {
            release(activity);
            return;
        }

        AdCardList ads = new AdCardList(new AdLoadListener() {
            @Override
            public void onAdLoaded(Context context, View view) {
                if (view != null) {
                    pendingView = view;

                    if (container != null && context instanceof Activity) {
                        showAd((Activity) context, container);
                    }
                }
            }
            @Override
            public void onAdLoadFailed(Context context, AdError adError) {
            }
            @Override
            public void onAdClicked(Context context) {

            }
        });

        ads = AdConfig.loadRestAndPauseAds(activity, ads);

        // At this point pendingView is null, so an existing pendingAd has not delivered a view
        // yet. It is destroyed before being replaced, so two pending loaders never coexist.
        if (pendingAd != null) {
            pendingAd.destroy(activity);
            pendingAd = null;
        }
        pendingAd = new AdLoader(activity, ads);
        lastLoadTime = System.currentTimeMillis();
    }

    public boolean showAd(Activity activity, ViewGroup container) {

        Log.e("ad_log", "Admob showAd");

        // Stored before the null check so listener callbacks can reuse the container even if this
        // call shows nothing.
        this.container = container;

        if (activity == null) {
            return false;
        }

        try {
            // Example: shown at t=10 s and pending view ready at t=35 s gives 25 s, so the old
            // view stays; a showAd call after t=40 s swaps it in. The old primary loader is
            // destroyed before the pending one takes its place.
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
                // Only the first display sets the clock here. Later displays of the same view
                // leave it alone, so rotation keeps a 30 s cadence from the last swap.
                if (!shownOnce) {
                    lastShowTime = System.currentTimeMillis();
                }
                shownOnce = true;
                container.removeAllViews();
                if (adView != null) {
                    // removeAllViews on the former parent detaches the ad view, along with any
                    // other children of that parent. A View can have only one parent, and addView
                    // throws if it still has one.
                    ViewGroup p = (ViewGroup) adView.getParent();
                    if (p != null) {
                        p.removeAllViews();
                    }
                }
                Log.e("ad_log", "Admob showAd  shshsh");
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void removeFromParent() {
        if (adView != null) {
            ViewGroup p = (ViewGroup) adView.getParent();
            if (p != null) {
                p.removeAllViews();
            }
        }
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
        // Clearing instance makes getInstance build a fresh manager, which also resets the timers
        // and shownOnce.
        adView = null;
        pendingView = null;
        instance = null;
    }

}
