// Stand-in for the funny-ad library's com.obrobex.funnyad.FunnyAd: a banner slot. attach() loads
// the provider's cards (its fallback cards when it has none) through the app's AdLoader, and the
// caller hands the loaded view back with setAdView(), which shows it in the container. With no
// cards at all the listener is told the ad is cancelled. The refresh interval and effects are
// only logged: the stand-in's ad is loaded once and drawn plain.
package com.obrobex.funnyad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrobex.funnyad.effects.Effect;

import java.util.List;

import unnamed.AdCardList;
import unnamed.AdLoader;

public class FunnyAd {

    public interface AdProvider {
        AdCardList getAdCards();

        AdCardList getFallbackAdCards();

        int getRefreshInterval();

        List<Effect> getEffects();
    }

    public interface Listener {
        void onClose();

        void onCancel();
    }

    private final Activity activity;
    private final AdProvider provider;
    private Listener listener;
    private FrameLayout container;
    private AdLoader loader;

    public FunnyAd(Activity activity, AdProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void attach(FrameLayout container) {
        this.container = container;
        Log.d("FunnyAd", "attach, refresh " + provider.getRefreshInterval() + " ms, effects " + provider.getEffects());
        AdCardList cards = provider.getAdCards();
        if (cards == null || cards.isEmpty()) {
            cards = provider.getFallbackAdCards();
        }
        if (cards == null || cards.isEmpty()) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        loader = new AdLoader(activity, cards);
    }

    public void setAdView(View view) {
        if (container == null || view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.removeAllViews();
        container.addView(view);
    }

    public void destroy(Activity activity) {
        if (loader != null) {
            loader.destroy(activity);
            loader = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }
}
