// Stand-in for the cross-promotion SDK's com.cc.promote.nativead.NativeAdConfig: what a caller
// answers about its native ad slot.
package com.cc.promote.nativead;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public abstract class NativeAdConfig {

    public abstract int getAdVersion();

    public abstract boolean isTertiaryAdEnabled();

    public abstract boolean isSecondaryAdEnabled();

    public abstract boolean isPrimaryAdEnabled();

    public abstract boolean isBackupAdEnabled();

    public abstract boolean isExtraAdEnabled();

    public abstract boolean isRecipeAdEnabled();

    public abstract boolean isAppAdEnabled();

    public abstract String getExtraParam(Context context);

    public abstract boolean isCacheEnabled();

    public abstract int getMaxRetry();

    public abstract boolean isVideoEnabled();

    public abstract AdRequest.Builder getAdRequestBuilder(Context context);

    public abstract String getTertiaryKey();

    public abstract String getExtraKey();

    public abstract String getVersionName();

    public abstract String getQuaternaryKey();

    public abstract String getQuinaryKey();

    public abstract String getPrimaryKey();

    public abstract String getSecondaryKey();

    public abstract AdSize getAdSize();
}
