// Stand-in for the cross-promotion SDK's com.cc.promote.view.BaseNativeViewHolder: the views a
// caller hands NativeAdManager to fill with one native ad, and the events it hears back.
package com.cc.promote.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseNativeViewHolder {

    public abstract ImageView getCoverImage();

    public abstract ImageView getIconImage();

    public abstract TextView getTitleView();

    public abstract TextView getBodyView();

    public abstract TextView getActionButton();

    public abstract void onAdStateChanged(byte state);

    public abstract View getFanNativeLayout();

    public abstract View getAdmobNativeLayout();

    public abstract void adjustCoverSize(int width, int height);

    public abstract boolean shouldShowAdChoices(boolean isFanAd);

    public abstract View getRootView();

    public abstract View getAdChoiceView();

    public abstract void showAdView(byte adType);
}
