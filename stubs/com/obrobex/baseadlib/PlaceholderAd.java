// Stand-in for the ad networks' adapters of the obrobex ad library (AdMob, Facebook Audience
// Network, VK, self ads): a load fills at once with a plain view saying "Ad"; show() reports the
// full-screen ad opened and then closed, so the flow goes on.
package com.obrobex.baseadlib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import unnamed.AdCard;
import unnamed.AdLoader;
import unnamed.BaseAd;

public class PlaceholderAd extends BaseAd {
    private Activity activity;
    private AdLoader.Listener listener;
    private boolean loaded;

    @Override
    public void load(final Activity activity, AdCard adCard, final AdLoader.Listener listener) {
        Log.d("Ads", getClass().getSimpleName() + " load " + adCard.getRequest().getUnitId());
        this.activity = activity;
        this.listener = listener;
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(120);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(activity);
            }
        });
        loaded = true;
        listener.onAdLoaded(activity, view);
    }

    @Override
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Log.d("Ads", getClass().getSimpleName() + " show");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed(activity);
                }
            }
        });
        return true;
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void destroy(Activity activity) {
        loaded = false;
        listener = null;
    }
}
