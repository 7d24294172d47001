/*
 * Supplies the banner ad requests that the base controller's FunnyAd pulls through its provider,
 * using the index placement from AdConfig. It forwards the close event to the callback given at
 * construction. When ads are disabled it returns an empty card list, so no load request is made.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.cylalor.thirtydaylib.utils.AdConfig;

public class BannerAdController extends BaseBannerAdController {

    private AdCallback callback;

    /**
     * Stores the context that buildAdRequest uses and the callback told on close.
     */
    public BannerAdController(Context ctx, AdCallback adCallback) {
        context = ctx;
        callback = adCallback;
    }

    @Override
    protected void onAdClosed() {
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    @Override
    public AdCardList buildAdRequest() {
        if (!AdConfig.isAdEnabled(context)) {
            return new AdCardList();
        }

        // On load the delivered view goes into the current FunnyAd. After a close or release,
        // funnyAd is null and the view is dropped.
        AdCardList cardList = new AdCardList(new AdLoadListener() {
            @Override
            public void onAdLoaded(Context context, View view) {
                if (funnyAd != null) {
                    funnyAd.setAdView(view);
                }
            }

            @Override
            public void onAdLoadFailed(Context context, AdError error) {

            }

            @Override
            public void onAdClicked(Context context) {
            }
        });

        return AdConfig.loadFunnyIndexAds(context, cardList);
    }

    @Override
    public AdCardList buildFallbackRequest() {
        // Null means no fallback cards are offered.
        return null;
    }
}
