/*
 * Keeps one native ad for the calendar screen as a single shared instance. preloadAd inflates a
 * hidden container and hands it to a NativeAdLoader, together with adConfig and a
 * CalendarNativeAdView. showAd later moves that same container into whatever ViewGroup the caller
 * passes. The Activity given to preloadAd is stored in context and read by the config callbacks
 * and the inner view, so preloadAd must run first. resumeAd and pauseAd pass lifecycle calls to
 * the loader, and release drops everything so the next getInstance starts fresh.
 */
package loseweight.weightloss.absworkout.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cc.promote.NativeAdLoader;
import com.cc.promote.nativead.BaseNativeAdView;
import com.cc.promote.nativead.NativeAdConfig;
import com.cc.promote.utils.PromoteUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.zj.lib.recipes.promote.PromoteHelper;
import com.cylalor.thirtydaylib.config.AdSwitches;
import com.cylalor.thirtydaylib.utils.AdHelper;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.base.BaseApp;

public class CalendarAdManager {
    private static CalendarAdManager instance;
    private NativeAdLoader adLoader;
    private ViewGroup adView;
    /**
     * Set from the Activity passed to preloadAd; null before that and after release.
     */
    private Context context;
    private long lastShowTime;
    private boolean adShown;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Tells the loader which ad sources are on and which keys, size and options to use; each
     * source switch is read from AdSwitches on every call rather than kept here.
     */
    private NativeAdConfig adConfig = new NativeAdConfig() {

        @Override
        public int getAdVersion() {
            return AdHelper.adVersionSet1;
        }

        @Override
        public boolean isTertiaryAdEnabled() {
            return AdSwitches.tertiaryAdEnabled;
        }

        @Override
        public boolean isSecondaryAdEnabled() {
            return AdSwitches.secondaryAdEnabled;
        }

        @Override
        public boolean isPrimaryAdEnabled() {
            // The primary source is off whenever AdHelper.shouldShowAd(context) is true; otherwise
            // it follows AdSwitches.primaryAdEnabled.
            return AdHelper.shouldShowAd(context) ? false : AdSwitches.primaryAdEnabled;
        }

        @Override
        public boolean isBackupAdEnabled() {
            return false;
        }

        @Override
        public boolean isExtraAdEnabled() {
            return AdSwitches.extraAdEnabled;
        }

        @Override
        public boolean isRecipeAdEnabled() {
            // Initializes PromoteHelper with the stored context as part of the check; the recipe
            // source is on only when AdHelper.isThrottleElapsed() is true and its switch is set.
            PromoteHelper.init(context);
            return AdHelper.isThrottleElapsed() ? AdSwitches.recipeAdEnabled : false;
        }

        @Override
        public boolean isAppAdEnabled() {
            // Calls BaseApp.initAds with the stored context each time this is asked, then reports
            // the switch.
            BaseApp.initAds(context);
            return AdSwitches.appAdEnabled;
        }

        @Override
        public String getExtraParam(Context context) {
            return PromoteUtils.getExtraParam(context);
        }

        @Override
        public boolean isCacheEnabled() {
            return false;
        }

        @Override
        public int getMaxRetry() {
            return -1;
        }

        @Override
        public boolean isVideoEnabled() {
            return false;
        }

        @Override
        public AdRequest.Builder getAdRequestBuilder(Context context) {
            return new AdRequest.Builder();
        }

        @Override
        public String getTertiaryKey() {
            return AdHelper.keyTertiarySet1;
        }

        @Override
        public String getExtraKey() {
            return null;
        }

        @Override
        public String getVersionName() {
            return AdHelper.adVersionSet6;
        }

        @Override
        public String getQuaternaryKey() {
            return AdHelper.keyQuaternarySet1;
        }

        @Override
        public String getQuinaryKey() {
            return AdHelper.keyQuinarySet1;
        }

        @Override
        public String getPrimaryKey() {
            return AdHelper.keyPrimarySet1;
        }

        @Override
        public String getSecondaryKey() {
            return AdHelper.keySecondarySet1;
        }

        @Override
        public AdSize getAdSize() {
            // Width is the screen width turned from pixels into density-independent units, and
            // height equals the width but never drops below 250; a 1080-pixel screen at density 3
            // gives 360 by 360, while 600 pixels at density 3 gives 200 by 250.
            int width = context.getResources().getDisplayMetrics().widthPixels;
            float density = context.getResources().getDisplayMetrics().density;
            int adWidth = (int) (width / density);
            int adHeight = adWidth >= 250 ? adWidth : 250;
            return new AdSize(adWidth, adHeight);
        }
    };

    /**
     * Synchronized：只要两个或两个以上的线程同时访问此方法，就必须对它进行同步
     */
    public static synchronized CalendarAdManager getInstance() {
        // Created lazily; release sets instance back to null, so a later call builds a new manager
        // with no loader.
        if (instance == null) {
            instance = new CalendarAdManager();
        }
        return instance;
    }

    /**
     * Works only while no loader exists, so repeat calls do nothing until release; a null activity
     * leaves every field unset.
     */
    public synchronized void preloadAd(Activity activity) {
        if (adLoader == null) {
            if (activity == null) {
                return;
            }

            // Must be assigned before CalendarNativeAdView is built below, because its constructor
            // inflates its layout with this context.
            context = activity;
            adLoader = new NativeAdLoader();
            adView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_ad_calendar, null);
            adView.setVisibility(View.INVISIBLE);
            adLoader.load(activity, adView, adConfig, new CalendarNativeAdView());
        }
    }

    /**
     * Returns false when nothing was preloaded or after release; otherwise it attaches the
     * preloaded container and returns true.
     */
    public boolean showAd(Context context, ViewGroup container) {

        if (adView != null) {
            adShown = true;
            container.removeAllViews();
            // A view can have only one parent, so the container is pulled from its previous host
            // before being added; this clears every child of that old host, not just the ad.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            ImageView iconImage = (ImageView) adView.findViewById(R.id.icon_image);
            if(iconImage != null){
                // The icon shows only when its drawable is a BitmapDrawable that holds a bitmap;
                // an icon without an image is set to GONE so it takes no space.
                if (iconImage.getDrawable() != null && ((BitmapDrawable) iconImage.getDrawable()).getBitmap() != null) {
                    iconImage.setVisibility(View.VISIBLE);
                } else {
                    iconImage.setVisibility(View.GONE);
                }
            }

            container.addView(adView);
            adView.setVisibility(View.VISIBLE);
            lastShowTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }


    public void resumeAd() {
        if (adLoader != null) {
            adLoader.resume();
        }
    }

    public void pauseAd() {
        if (adLoader != null) {
            adLoader.pause();
        }
    }

    /**
     * Destroys the loader and drops every reference, including the single instance and adConfig,
     * so this object cannot load again; a new ad needs getInstance and then preloadAd.
     */
    public void release() {
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        adView = null;
        instance = null;
        context = null;
        adConfig = null;
    }

    /**
     * Gives the loader the views to fill; each getter looks up a child by id in this object's own
     * inflated copy of the calendar layout, which stays GONE until onAdShown.
     */
    class CalendarNativeAdView extends BaseNativeAdView {
        View adRootView = null;

        public CalendarNativeAdView() {
            adRootView = LayoutInflater.from(context).inflate(R.layout.layout_ad_calendar, null);
            adRootView.setVisibility(View.GONE);
        }

        @Override
        public ImageView getCoverImageView() {
            return (ImageView) adRootView.findViewById(R.id.cover_image);
        }

        @Override
        public ImageView getIconImageView() {
            return (ImageView) adRootView.findViewById(R.id.icon_image);
        }

        @Override
        public TextView getTitleView() {
            return (TextView) adRootView.findViewById(R.id.title);
        }

        @Override
        public TextView getBodyView() {
            return (TextView) adRootView.findViewById(R.id.body);
        }

        @Override
        public TextView getCallToActionView() {
            return (TextView) adRootView.findViewById(R.id.btn_action);
        }

        @Override
        public View getFanLayout() {
            return adRootView.findViewById(R.id.fan_native_layout);
        }

        @Override
        public View getAdmobLayout() {
            return adRootView.findViewById(R.id.admob_native_layout);
        }

        @Override
        public void adjustAspectRatio(int i, int i1) {
            // Sizes the cover to the full screen width, with the height taken from the image's
            // width-to-height ratio; a 1200 by 628 image on a 1080-pixel screen gives a ratio of
            // about 1.91 and a height of about 565 pixels. Any exception is printed and the cover
            // keeps its old layout.
            float imageRadio = (float) i / (float) i1;
            try {
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / imageRadio));
                getCoverImageView().setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClicked(byte i) {
            // Sends the click to analytics, with the loader's byte code turned into a string as
            // the first label argument.
            AnalyticsUtils.trackEventWithLabel(context, i + "", "Native", "click", "日历卡片");
        }

        @Override
        public void onAdShown(byte i) {
            // Applies the same icon rule as showAd, then reveals the root that the constructor
            // hid.
            ImageView iconImage = getIconImageView();
            if(iconImage != null) {
                if (iconImage.getDrawable() != null && ((BitmapDrawable) iconImage.getDrawable()).getBitmap() != null) {
                    iconImage.setVisibility(View.VISIBLE);
                } else {
                    iconImage.setVisibility(View.GONE);
                }
            }
            adRootView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldShow(boolean b) {
            // Accepts every ad, whatever flag is passed.
            return true;
        }

        @Override
        public View getRootView() {
            return adRootView;
        }

        @Override
        public View getAdChoiceView() {
            return adRootView.findViewById(R.id.adchoice);
        }
    }
}
