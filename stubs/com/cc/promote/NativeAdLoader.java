// Stand-in for the cross-promotion SDK's com.cc.promote.NativeAdLoader: a load fills the container
// at once with the caller's ad view as a plain placeholder whose title says "Ad".
package com.cc.promote;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cc.promote.nativead.BaseNativeAdView;
import com.cc.promote.nativead.NativeAdConfig;

public class NativeAdLoader {
    /** The ad source reported to the view: the placeholder. */
    public static final byte PLACEHOLDER = 0;
    private BaseNativeAdView adView;

    public void load(Activity activity, ViewGroup container, NativeAdConfig config, final BaseNativeAdView adView) {
        Log.d("Promote", "native load " + config.getPrimaryKey() + " " + config.getAdSize());
        this.adView = adView;
        TextView title = adView.getTitleView();
        if (title != null) {
            title.setText("Ad");
        }
        View root = adView.getRootView();
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.onAdClicked(PLACEHOLDER);
            }
        });
        container.addView(root);
        adView.onAdShown(PLACEHOLDER);
    }

    public void resume() {
        // A placeholder has nothing to resume.
    }

    public void pause() {
        // A placeholder has nothing to pause.
    }

    public void destroy() {
        if (adView != null) {
            adView.getRootView().setOnClickListener(null);
            adView = null;
        }
    }
}
