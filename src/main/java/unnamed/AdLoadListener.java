package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Outcome of a placement whose ad comes as a view (banner, native card).
 */
public interface AdLoadListener {
    void onAdLoaded(Context context, View view);

    void onAdLoadFailed(Context context, AdError error);

    void onAdClicked(Context context);
}
