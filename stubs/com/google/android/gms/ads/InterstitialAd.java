// Stand-in for Play services ads com.google.android.gms.ads.InterstitialAd: a load succeeds at
// once (listener told loaded), and show() reports the ad opened and then closed so the flow goes on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "Ads";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike Play services, which fetches an ad over the network and may report onAdFailedToLoad,
     * this stub always marks the ad loaded and reports onAdLoaded.
     */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "interstitial load " + adUnitId + " " + request);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.d(TAG, "interstitial show " + adUnitId);
        // Opened and closed come back to back here; Play services reports closed only when the
        // user dismisses the ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdClosed();
                }
            }
        });
    }
}
