/*
 * Owns one FunnyAd banner per controller and wires it to the subclass. The provider answers card,
 * fallback and refresh requests by calling the subclass's build methods. The listener destroys the
 * ad on close or cancel and then calls onAdClosed. The close, cancel and release paths all destroy
 * the ad and set funnyAd back to null, so a later attachToLayout can build a new one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

public abstract class BaseBannerAdController {

    protected Context context;
    protected com.obrobex.funnyad.FunnyAd funnyAd;

    /**
     * Value the provider returns to FunnyAd as its refresh interval.
     */
    protected int refreshInterval = 60000;

    public abstract AdCardList buildAdRequest();

    public abstract AdCardList buildFallbackRequest();

    public void attachToLayout(final Activity activity, FrameLayout container) {
        // Does nothing when an ad already exists or the activity is null, so repeated calls never
        // stack banners.
        if (funnyAd != null || activity == null) {
            return;
        }

        funnyAd = new com.obrobex.funnyad.FunnyAd(activity, new com.obrobex.funnyad.FunnyAd.AdProvider() {
            @Override
            public AdCardList getAdCards() {
                return buildAdRequest();
            }

            @Override
            public AdCardList getFallbackAdCards() {
                return buildFallbackRequest();
            }

            @Override
            public int getRefreshInterval() {
                return refreshInterval;
            }

            @Override
            public List<com.obrobex.funnyad.effects.Effect> getEffects() {
                return null;
            }
        });

        funnyAd.setListener(new com.obrobex.funnyad.FunnyAd.Listener() {
            @Override
            public void onClose() {
                // The null check covers release having already destroyed the ad. The ad is
                // destroyed and cleared before the subclass is notified.
                if (funnyAd != null) {
                    funnyAd.destroy(activity);
                    funnyAd = null;
                }
                onAdClosed();
            }

            @Override
            public void onCancel() {
                if (funnyAd != null) {
                    funnyAd.destroy(activity);
                    funnyAd = null;
                }
                onAdClosed();
            }
        });

        funnyAd.attach(container);
    }

    public void release(Activity activity) {
        if (funnyAd != null) {
            funnyAd.destroy(activity);
            funnyAd = null;
        }
    }

    protected abstract void onAdClosed();
}
