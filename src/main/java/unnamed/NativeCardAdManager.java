/*
 * Holds one process-wide native card ad loaded through AdConfig.loadCalendarAds; BannerAdManager
 * uses it when report banners are turned off. The load listener stores the view and calls showAd
 * for any container already given, and a failed load clears primaryAd so loadAd can retry. showAd
 * collapses the container when there is no view to put in it, and hide and release both collapse
 * and forget the container.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.cylalor.thirtydaylib.utils.AdConfig;

public class NativeCardAdManager {

	private static NativeCardAdManager instance;
	private long lastLoadTime;
	private long lastShowTime;
	private boolean shownOnce;

	private AdLoader primaryAd;
	private View adView;

	private AdLoader pendingAd;
	private View pendingView;

	private ViewGroup container;

	/**
	 * Protected, so it is reachable from classes in this package such as BannerAdManager.
	 */
	protected synchronized static NativeCardAdManager getInstance() {
		if (instance == null) {
			instance = new NativeCardAdManager();
		}
		return instance;
	}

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
				Log.i("NativeCardAD", "show:"+view);
				if (view != null) {
					adView = view;
				}

				if(container!=null&&context instanceof  Activity) {
					showAd((Activity) context, container);
				}
			}

			@Override
			public void onAdLoadFailed(Context context, AdError adError) {
				Log.i("NativeCardAD", "ADErrorMessage:"+adError.toString());
				// Synchronized on the manager like loadAd, so the reset and a new load cannot
				// interleave.
				synchronized (NativeCardAdManager.this) {
					primaryAd = null;
				}
			}

			@Override
			public void onAdClicked(Context context) {

			}
		});

		calendarCard = AdConfig.loadCalendarAds(activity, calendarCard);
		Log.i("NativeCardAD", "calendarCard:"+calendarCard.size());

		primaryAd = new AdLoader(activity, calendarCard);

		lastLoadTime = System.currentTimeMillis();
	}

	public boolean showAd(Activity activity, ViewGroup container) {
		this.container = container;

		if (activity == null) {
			return false;
		}
		try {
			// A waiting pending view is promoted only after more than 30 s since the last show,
			// and the old loader is destroyed before it is replaced.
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
				if (!shownOnce) {
					lastShowTime = System.currentTimeMillis();
				}
				shownOnce = true;
				container.removeAllViews();
				if (adView != null) {
					ViewGroup p = (ViewGroup) adView.getParent();
					if (p != null) {
						p.removeAllViews();
					}
				}
				container.addView(adView);
				container.setVisibility(View.VISIBLE);
				return true;
			}
			// Reached when no view is available; the container is collapsed rather than left
			// showing empty or stale content.
			if(container!=null) {
				container.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Leaves the loaders alive, so a later showAd can display the same view again.
	 */
	public void hide() {
		if (adView != null) {
			ViewGroup p = (ViewGroup) adView.getParent();
			if (p != null) {
				p.removeAllViews();
			}
		}

		if(container!=null) {
			container.setVisibility(View.GONE);
		}
		container = null;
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
		// The next getInstance call builds a new manager with cleared timers.
		instance = null;

		if(container!=null) {
			container.setVisibility(View.GONE);
		}
		container = null;
	}

}
