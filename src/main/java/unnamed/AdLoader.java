/*
 * Works through an AdCardList as a waterfall. The constructor starts with the first card; each
 * card's BaseAd adapter is created from its class name and loaded, and a failed load or missing
 * adapter moves on to the next card. The list's AdListener and AdLoadListener, whichever are set,
 * hear the first success, the final failure once cards run out, and clicks; only the AdListener
 * hears closes. Callbacks from an adapter that is no longer ad are ignored. show, pause, resume
 * and destroy act on the current adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Loads the first card of the list that fills: each card's adapter class is created by name and
 * loaded; a failure moves on to the next card, and the list's listener hears the loaded ad, the
 * final failure, the close and the clicks.
 */
public class AdLoader {

    /**
     * What an adapter reports for one card.
     */
    public interface Listener {
        void onAdLoaded(Context context, View view);

        void onAdFailed(Context context, AdError error);

        void onAdClosed(Context context);

        void onAdClicked(Context context);
    }

    private final AdCardList cards;
    /**
     * Starts at -1 because loadNext increments before reading, so the first call picks card 0.
     */
    private int index = -1;
    private BaseAd ad;
    private boolean loading;
    private boolean loaded;

    public AdLoader(Activity activity, AdCardList cards) {
        this.cards = cards;
        loadNext(activity);
    }

    private void loadNext(final Activity activity) {
        ad = null;
        loaded = false;
        index++;
        // A null or empty list ends here on the first call, inside the constructor; with three
        // cards that all fail, the fourth call reports "no ad filled".
        if (cards == null || index >= cards.size()) {
            loading = false;
            AdError error = new AdError("AdLoader:no ad filled");
            if (cards != null && cards.getAdListener() != null) {
                cards.getAdListener().onAdLoadFailed(activity, error);
            }
            if (cards != null && cards.getLoadListener() != null) {
                cards.getLoadListener().onAdLoadFailed(activity, error);
            }
            return;
        }
        loading = true;
        AdCard card = cards.get(index);
        final BaseAd current;
        try {
            // The adapter class needs a public no-argument constructor; a class that can't be
            // found or created is logged and skipped.
            current = (BaseAd) Class.forName(card.getClassName()).newInstance();
        } catch (Exception e) {
            AdLogger.getInstance().log(activity, "AdLoader:no adapter " + card.getClassName());
            loadNext(activity);
            return;
        }
        ad = current;
        current.load(activity, card, new Listener() {
            @Override
            public void onAdLoaded(Context context, View view) {
                // After a failure or destroy, ad points to another adapter or is null, so late
                // callbacks from an earlier adapter are dropped.
                if (current != ad) {
                    return;
                }
                loading = false;
                loaded = true;
                if (cards.getAdListener() != null) {
                    cards.getAdListener().onAdLoaded(context);
                }
                if (cards.getLoadListener() != null) {
                    cards.getLoadListener().onAdLoaded(context, view);
                }
            }

            @Override
            public void onAdFailed(Context context, AdError error) {
                if (current != ad) {
                    return;
                }
                AdLogger.getInstance().log(context, "AdLoader:" + error);
                // The failed adapter is destroyed before the next card loads, and loadNext resets
                // ad.
                current.destroy(activity);
                loadNext(activity);
            }

            @Override
            public void onAdClosed(Context context) {
                if (current == ad && cards.getAdListener() != null) {
                    cards.getAdListener().onAdClosed(context);
                }
            }

            @Override
            public void onAdClicked(Context context) {
                if (current != ad) {
                    return;
                }
                if (cards.getAdListener() != null) {
                    cards.getAdListener().onAdClicked(context);
                }
                if (cards.getLoadListener() != null) {
                    cards.getLoadListener().onAdClicked(context);
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        // Besides a reported load, the adapter itself must answer isReady.
        return loaded && ad != null && ad.isReady();
    }

    public boolean show() {
        return isLoaded() && ad.show();
    }

    public void pause() {
        if (ad != null) {
            ad.pause();
        }
    }

    public void resume() {
        if (ad != null) {
            ad.resume();
        }
    }

    public void destroy(Activity activity) {
        if (ad != null) {
            ad.destroy(activity);
            // Clearing ad turns any later callback from the destroyed adapter into a no-op.
            ad = null;
        }
        loading = false;
        loaded = false;
    }
}
