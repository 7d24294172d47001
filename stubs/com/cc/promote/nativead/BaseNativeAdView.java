// Stand-in for the cross-promotion SDK's com.cc.promote.nativead.BaseNativeAdView: the views a
// caller hands the loader to fill with one native ad, and the events it hears back.
package com.cc.promote.nativead;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseNativeAdView {

    public abstract ImageView getCoverImageView();

    public abstract ImageView getIconImageView();

    public abstract TextView getTitleView();

    public abstract TextView getBodyView();

    public abstract TextView getCallToActionView();

    public abstract View getFanLayout();

    public abstract View getAdmobLayout();

    public abstract void adjustAspectRatio(int width, int height);

    public abstract void onAdClicked(byte adType);

    public abstract void onAdShown(byte adType);

    public abstract boolean shouldShow(boolean isCached);

    public abstract View getRootView();

    public abstract View getAdChoiceView();
}
