// Stand-in for the cross-promotion SDK's com.cc.promote.NativeAdManager: a load fills the
// container at once with the caller's ad view as a plain placeholder whose title says "Ad".
// The caller's promote config (ids, sizes) is only logged: a placeholder needs none of it.
package com.cc.promote;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cc.promote.config.PromoteConfig;
import com.cc.promote.view.BaseNativeViewHolder;

public class NativeAdManager {

    public void loadAd(Activity activity, ViewGroup container, PromoteConfig config, BaseNativeViewHolder holder) {
        Log.d("Promote", "native ad load " + config);
        TextView title = holder.getTitleView();
        if (title != null) {
            title.setText("Ad");
        }
        container.addView(holder.getRootView());
        holder.showAdView(NativeAdLoader.PLACEHOLDER);
    }
}
