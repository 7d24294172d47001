package unnamed;

import android.content.Context;

/**
 * Outcome of a full-screen ad placement.
 */
public interface AdListener {
    void onAdLoaded(Context context);

    void onAdLoadFailed(Context context, AdError error);

    void onAdClosed(Context context);

    void onAdClicked(Context context);
}
