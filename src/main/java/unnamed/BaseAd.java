package unnamed;

import android.app.Activity;

/**
 * A network adapter. AdLoader creates one by the card's class name and loads the card with it;
 * the adapter reports through the AdLoader.Listener.
 */
public abstract class BaseAd {

    public abstract void load(Activity activity, AdCard adCard, AdLoader.Listener listener);

    public abstract boolean show();

    public abstract boolean isReady();

    public abstract void destroy(Activity activity);

    public void pause() {
    }

    public void resume() {
    }
}
