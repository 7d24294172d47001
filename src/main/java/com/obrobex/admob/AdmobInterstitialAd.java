/*
 * Adapts a Google Mobile Ads interstitial to the AdLoader listener contract. load validates its
 * inputs, picks an ad unit id, wires SDK callbacks to the listener and starts the request. show,
 * isReady and destroy act on the one stored interstitial. show succeeds only after the SDK reports
 * the ad loaded, and destroy drops the reference, so a new load is needed afterwards.
 */
package com.obrobex.admob;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import unnamed.AdCard;
import unnamed.AdConfigStore;
import unnamed.AdError;
import unnamed.AdLoader;
import unnamed.AdLogger;
import unnamed.AdRequest;
import unnamed.BaseAd;

public class AdmobInterstitialAd extends BaseAd {
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    AdRequest adConfig;
    boolean childDirected;
    String adxId;
    String oldId;

    @Override
    public void load(final Activity activity, AdCard adCard, final AdLoader.Listener listener) {
        AdLogger.getInstance().log(activity,"AdmobInterstitial:load");
        // With no listener there is nowhere to report, so it throws; other missing inputs go to
        // onAdFailed, possibly with a null activity.
        if (activity == null || adCard == null || adCard.getRequest() == null || listener == null) {
            if (listener == null) {
                throw new IllegalArgumentException("AdmobInterstitial:Please check MediationListener is right.");
            } else {
                listener.onAdFailed(activity, new AdError("AdmobInterstitial:Please check params is right."));
            }
            return;
        }

        AdmobInitializer.init(activity);
        adConfig = adCard.getRequest();
        // When params is absent these fields keep what an earlier load on this instance left, or
        // false and null at first.
        if (adConfig.getParams() != null) {
            childDirected = adConfig.getParams().getBoolean("ad_for_child");
            adxId = adConfig.getParams().getString("adx_id", "");
            oldId = adConfig.getParams().getString("old_id", "");

        }

        try {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(activity.getApplicationContext());
            String unitId = adConfig.getUnitId();
            // Unit id precedence: a non-empty adx id when the stored flag enables it, else a
            // non-empty old id when enabled, else the configured id; with both ids set and both
            // flags on, the adx id wins.
            if (!TextUtils.isEmpty(adxId) && AdConfigStore.isAdxEnabled(activity)) {
                unitId = adxId;
            } else if (!TextUtils.isEmpty(oldId) && AdConfigStore.isOldIdEnabled(activity)) {
                unitId = oldId;
            }
            interstitialAd.setAdUnitId(unitId);

            // Leaving the app is reported as a click, opening is only logged, and a finished load
            // reports onAdLoaded with a null second argument.
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        listener.onAdClosed(activity);
                    }
                    AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (listener != null) {
                        // The SDK error code is kept in the AdError message.
                        listener.onAdFailed(activity, new AdError("AdmobInterstitial:onAdFailedToLoad errorCode:" + i));
                    }
                    AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdFailedToLoad");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdLeftApplication");

                    if (listener != null) {
                        listener.onAdClicked(activity);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    if (listener != null) {
                        listener.onAdLoaded(activity, null);
                    }
                    AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdLoaded");
                }
            });

            com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();

            if (childDirected) {
                builder.tagForChildDirectedTreatment(true);
            }

            // Non-personalized consent adds the npa=1 network extra for the AdMob adapter, which
            // requests non-personalized ads.
            if (AdConfigStore.getConsentStatus(activity) == ConsentStatus.NON_PERSONALIZED) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            interstitialAd.loadAd(builder.build());
        } catch (Throwable e) {
            // Any failure while building or requesting is reported once through onAdFailed and
            // logged.
            if (listener != null) {
                listener.onAdFailed(activity, new AdError("AdmobInterstitial:load exception, please check log"));
            }
            AdLogger.getInstance().logError(activity, e);
        }
    }

    @Override
    public synchronized boolean show() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean isReady() {
        return interstitialAd != null && interstitialAd.isLoaded();

    }

    @Override
    public synchronized void destroy(Activity activity) {
        try {
            if (interstitialAd != null) {
                // Clearing the listener stops later SDK callbacks from reaching the AdLoader
                // listener and the captured activity; afterwards show and isReady return false.
                interstitialAd.setAdListener((com.google.android.gms.ads.AdListener) null);
                interstitialAd = null;
            }

            AdLogger.getInstance().log(activity, "AdmobInterstitial:destroy");
        } catch (Throwable e) {
            AdLogger.getInstance().logError(activity, e);
        }
    }
}
