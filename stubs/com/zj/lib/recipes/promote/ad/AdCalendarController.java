// Stand-in for the recipes library's house ad com.zj.lib.recipes.promote.ad.AdCalendarController:
// show() puts a placeholder saying "Ad" over the container; a tap on it finishes the ad.
package com.zj.lib.recipes.promote.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdCalendarController {
    private Activity activity;
    private AdCallback callback;
    private TextView adView;

    public AdCalendarController(Activity activity, AdCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show(FrameLayout container) {
        if (adView == null) {
            adView = new TextView(activity);
            adView.setText("Ad");
            adView.setGravity(Gravity.CENTER);
            adView.setBackgroundColor(Color.LTGRAY);
            adView.setTextColor(Color.BLACK);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAdFinished();
                }
            });
            container.addView(adView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void release() {
        if (adView != null && adView.getParent() != null) {
            ((FrameLayout) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
