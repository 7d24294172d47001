// Stand-in for the recipes library's com.zj.lib.recipes.promote.BasePromoteConfig, the bridge to
// the cross-promotion SDK's ad settings: the settings a placement gives, with the two checks its
// subclasses extend allowing by default.
package com.zj.lib.recipes.promote;

import android.content.Context;

import com.cc.promote.config.PromoteConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public abstract class BasePromoteConfig extends PromoteConfig {
    protected Context context;

    public BasePromoteConfig(Context context) {
        this.context = context;
    }

    public abstract String getFanBannerId();

    public abstract String getFanNativeId();

    public abstract String getFanInterstitialId();

    public abstract String getAdmobBannerId();

    public abstract String getAdmobInterstitialId();

    public abstract String getAdmobNativeId();

    public abstract String getAdmobRewardId();

    public abstract AdSize getBannerSize();

    public abstract int getAdStyle();

    public abstract boolean hasAdIds();

    public abstract boolean shouldShowFanAd();

    public abstract boolean isInterstitialEnabled();

    public boolean shouldShowAdmob() {
        return true;
    }

    public abstract boolean isPromoteEnabled();

    public boolean shouldShowPromote() {
        return true;
    }

    public abstract boolean isCacheEnabled();

    public abstract String getCountry(Context context);

    public abstract int getRefreshInterval();

    public abstract boolean isTestMode();

    public abstract AdListener createAdListener(Context context);
}
