/*
 * Manages one process-wide banner ad from AdConfig.loadIndexAds that is loaded and shown only on
 * screens at least 480 pixels wide. The load listener stores a non-null view and calls showAd with
 * the remembered container. showAd promotes a pending view after 30 s and moves the current view
 * into the container. Unlike the other banner managers, showAd never changes the container's
 * visibility; hide collapses the view's parent instead, and release destroys the loaders without
 * touching the container.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import com.cylalor.thirtydaylib.utils.AdConfig;

public class TabletBannerAdManager {

    private static TabletBannerAdManager instance;

    private long lastLoadTime;
    private long lastShowTime;
    private boolean shownOnce;
    private AdLoader ad;
    private View adView;

    private AdLoader pendingAd;
    private View pendingView;

    private ViewGroup container;

    public synchronized static TabletBannerAdManager getInstance() {
        if (instance == null) {
            instance = new TabletBannerAdManager();
        }
        return instance;
    }

    public synchronized void loadAd(Activity activity) {
        // Only one loader is created; the field stays set until release, since a failed load does
        // not clear it.
        if (ad != null || activity == null) {
            return;
        }
        // Width is taken in pixels from the activity's display metrics; for example, 320 stops
        // below and 720 continues.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        // 屏幕宽度不小于480像素才加载
        if (displayMetrics.widthPixels < 480) {
            return;
        }


        if (!AdConfig.isAdEnabled(activity)) {
            release(activity);
            return;
        }

        AdCardList calendarCard = new AdCardList(new AdLoadListener() {

            @Override
            public void onAdLoaded(Context context, View view) {
                if (view != null) {
                    adView = view;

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

        calendarCard = AdConfig.loadIndexAds(activity, calendarCard);

        ad = new AdLoader(activity, calendarCard);

        lastLoadTime = System.currentTimeMillis();
    }

    public boolean showAd(Activity activity, ViewGroup container) {
        // Stored before the width check, so the load listener can still call showAd with it;
        // showAd repeats the check and returns false on narrow screens.
        this.container = container;

        if (activity == null) {
            return false;
        }
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        // 屏幕宽度不小于480像素才展示
        if (displayMetrics.widthPixels < 480) {
            return false;
        }

        try {
            // A pending view is swapped in only if more than 30 s have passed since the last show;
            // the previous loader is destroyed first.
            if (System.currentTimeMillis() - lastShowTime > 30 * 1000L) {
                if (pendingView != null) {
                    if (ad != null) {
                        ad.destroy(activity);
                        ad = null;
                    }
                    ad = pendingAd;
                    pendingAd = null;
                    adView = pendingView;
                    pendingView = null;
                    lastShowTime = System.currentTimeMillis();
                }
            }
            if (container != null && adView != null) {
                // The first display starts the rotation clock.
                if (!shownOnce) {
                    lastShowTime = System.currentTimeMillis();
                }
                shownOnce = true;
                container.removeAllViews();
                if (adView != null) {
                    // removeAllViews on the old parent detaches the ad view and any siblings it
                    // had there.
                    ViewGroup p = (ViewGroup) adView.getParent();
                    if (p != null) {
                        p.removeAllViews();
                    }
                }
                // Visibility is left as it is: hide sets the parent to GONE, and showAd does not
                // set it back to VISIBLE.
                container.addView(adView);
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
        // Acts on the view's current parent rather than the stored container, and keeps the
        // container, so a later load callback can still reinsert the view.
        if (adView != null) {
            ViewGroup p = (ViewGroup) adView.getParent();
            if (p != null) {
                p.setVisibility(View.GONE);
                p.removeAllViews();
            }
        }
    }

    public void resume() {
    }

    public void release(Activity activity) {
        if (ad != null) {
            ad.destroy(activity);
            ad = null;
        }
        if (pendingAd != null) {
            pendingAd.destroy(activity);
            pendingAd = null;
        }
        adView = null;
        pendingView = null;
        // The container field is left as is here; a new instance from getInstance starts without
        // one.
        instance = null;
    }
}
