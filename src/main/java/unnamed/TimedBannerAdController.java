/*
 * Uses the same banner wiring as the plain controller, but requests the result-page placement from
 * AdConfig and logs load failures. It forwards the close event to its callback and records its
 * creation time when constructed.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cylalor.thirtydaylib.utils.AdConfig;

public class TimedBannerAdController extends BaseBannerAdController {

    private long createdTime = 0;
    private AdCallback callback;

    public TimedBannerAdController(Context ctx, AdCallback adCallback) {
        context = ctx;
        callback = adCallback;
        createdTime = System.currentTimeMillis();
    }

    @Override
    protected void onAdClosed() {
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    @Override
    public AdCardList buildAdRequest() {
        // With ads disabled, returns an empty card list, so no load is started.
        if (!AdConfig.isAdEnabled(context)) {
            return new AdCardList();
        }

        AdCardList cardList = new AdCardList(new AdLoadListener() {
            @Override
            public void onAdLoaded(Context context, View view) {
                // The loaded view goes into the current FunnyAd. After a close or release, funnyAd
                // is null and the view is dropped.
                if (funnyAd != null) {
                    funnyAd.setAdView(view);
                }
            }

            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                // Failures are only logged under the ad_log tag and are not retried.
                Log.e("ad_log", error.toString());
            }

            @Override
            public void onAdClicked(Context context) {
            }
        });

        return AdConfig.loadFunnyResultAds(context, cardList);
    }

    @Override
    public AdCardList buildFallbackRequest() {
        // No fallback cards are offered.
        return null;
    }
}
