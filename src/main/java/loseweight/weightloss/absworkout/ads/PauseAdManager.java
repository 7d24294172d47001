/*
 * Keeps a native ad for the pause screen as one shared instance with two slots: adLoader and
 * adView hold the ad being shown, while preloadNextAd fills nextAdLoader and nextAdView in the
 * background. showAd moves the next pair into the current slot when more than a minute has passed
 * and the next container already has children. It then attaches the current container to the
 * caller's ViewGroup and slides it up while fading it in. Each preload call overwrites the shared
 * context, which the config callbacks and PauseNativeAdView read, so a preload must come first.
 */
package loseweight.weightloss.absworkout.ads;

import android.animation.Animator;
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

public class PauseAdManager {
    private static PauseAdManager instance;
    private NativeAdLoader adLoader;
    private ViewGroup adView;
    /**
     * Second slot filled by preloadNextAd; it counts as ready once the loader has added children
     * to it, and showAd then moves it into adView.
     */
    private ViewGroup nextAdView;
    private NativeAdLoader nextAdLoader;
    private Context context;
    /**
     * Start of the current one-minute window; it is zero at first, so the first showAd call may
     * already swap.
     */
    private long lastShowTime;
    private boolean adShown;
    private boolean isPreloading;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Same source switches and options as the calendar placement, but with the Set2 version and
     * keys; the enable checks read context on every call.
     */
    private NativeAdConfig adConfig = new NativeAdConfig() {

        @Override
        public int getAdVersion() {
            return AdHelper.adVersionSet2;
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
            PromoteHelper.init(context);
            // Initializes PromoteHelper as part of the check; the recipe source is on only when
            // the throttle has elapsed and its switch is set.
            return AdHelper.isThrottleElapsed() ? AdSwitches.recipeAdEnabled : false;
        }

        @Override
        public boolean isAppAdEnabled() {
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
            return AdHelper.keyTertiarySet2;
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
            return AdHelper.keyQuaternarySet2;
        }

        @Override
        public String getQuinaryKey() {
            return AdHelper.keyQuinarySet2;
        }

        @Override
        public String getPrimaryKey() {
            return AdHelper.keyPrimarySet2;
        }

        @Override
        public String getSecondaryKey() {
            return AdHelper.keySecondarySet2;
        }

        @Override
        public AdSize getAdSize() {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            float density = context.getResources().getDisplayMetrics().density;
            // Same rule as the calendar ad, but 36 units narrower: a 1080-pixel screen at density
            // 3 gives 360 minus 36, so 324 by 324, and 720 pixels at density 3 gives 204 wide and
            // a height raised to 250.
            int adWidth = (int) (width / density - 36);
            int adHeight = adWidth >= 250 ? adWidth : 250;
            return new AdSize(adWidth, adHeight);
        }
    };

    /**
     * Created lazily under the class lock; nothing in this class resets it.
     */
    public static synchronized PauseAdManager getInstance() {
        if (instance == null) {
            instance = new PauseAdManager();
        }
        return instance;
    }

    /**
     * Fills the current slot once and does nothing while adLoader exists; after showAd moves the
     * next slot into place, adLoader is set again, so this stays a no-op.
     */
    public synchronized void preloadAd(Activity activity) {
        if (adLoader == null) {
            if (activity == null) {
                return;
            }

            // Set before PauseNativeAdView is built below, because its constructor inflates its
            // layout with this context.
            context = activity;
            adLoader = new NativeAdLoader();

            adView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_ad_pause_char, null);
            adView.setVisibility(View.INVISIBLE);
            adLoader.load(activity, adView, adConfig, new PauseNativeAdView());
        }
    }

    /**
     * Skips when a next load has already been started (nextAdLoader set), when activity is null,
     * or when a filled next container is waiting; nextAdLoader is cleared only when showAd moves
     * it into the current slot.
     */
    public synchronized void preloadNextAd(Activity activity) {
        if (nextAdLoader == null) {
            if (activity == null) {
                return;
            }
            if (nextAdView != null && nextAdView.getChildCount() > 0) {
                return;
            }
            context = activity;
            isPreloading = true;
            nextAdView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_ad_pause_char, null);
            nextAdView.setVisibility(View.INVISIBLE);
            nextAdLoader = new NativeAdLoader();
            nextAdLoader.load(activity, nextAdView, adConfig, new PauseNativeAdView());
        }
    }

    public boolean showAd(Context context, ViewGroup container) {
        // at most once a minute, swap in the preloaded ad if it is ready
        if (System.currentTimeMillis() - lastShowTime > 60 * 1000) {

            // Swaps only when the next container has been filled; the old loader is destroyed
            // first so one current loader remains, and both next fields are cleared so
            // preloadNextAd can start another load.
            if (nextAdView != null && nextAdView.getChildCount() > 0) {
                if (adLoader != null) {
                    adLoader.destroy();
                    adLoader = null;
                }

                adLoader = nextAdLoader;
                nextAdLoader = null;
                adView = nextAdView;
                nextAdView = null;
            }

            // Updated whenever the window has elapsed, even with no swap. For example, a show at 0
            // s opens the window, a show at 30 s keeps the current ad, and a show at 70 s checks
            // for a swap again.
            lastShowTime = System.currentTimeMillis();
        }

        if (adView != null) {
            adShown = true;
            container.removeAllViews();
            // Pulls the container from any earlier host, which clears all of that host's children,
            // because a view can have only one parent.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            ImageView iconImage = (ImageView) adView.findViewById(R.id.icon_image);
            if (iconImage != null) {
                // The icon shows only when its drawable is a BitmapDrawable holding a bitmap;
                // otherwise it is set to GONE.
                if (iconImage.getDrawable() != null && ((BitmapDrawable) iconImage.getDrawable()).getBitmap() != null) {
                    iconImage.setVisibility(View.VISIBLE);
                } else {
                    iconImage.setVisibility(View.GONE);
                }
            }
            container.addView(adView);
            // Starts fully transparent and placed at four fifths of the screen height in pixels
            // (1536 on a 1920-pixel screen), then animates back to its layout position at full
            // opacity over 800 ms.
            adView.setAlpha(0f);
            adView.setVisibility(View.VISIBLE);
            // Reads the context parameter, which hides the field of the same name.
            adView.setY(context.getResources().getDisplayMetrics().heightPixels * 4 / 5);
            adView.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).translationY(0f).alpha(1f).setDuration(800).start();
            return true;
        }

        return false;
    }

    /**
     * Detaches the current ad by clearing every child of its host; the container stays in adView
     * for the next showAd.
     */
    public void removeAd() {
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
    }

    /**
     * Gives each loader its own inflated copy of the pause layout, hidden with GONE until
     * onAdShown; the getters look up children by id in that copy.
     */
    class PauseNativeAdView extends BaseNativeAdView {
        View adRootView = null;

        public PauseNativeAdView() {
            adRootView = LayoutInflater.from(context).inflate(R.layout.layout_ad_pause_char, null);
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
            // The cover spans the screen width, with the height set by the image ratio; a 1000 by
            // 500 image gives a ratio of 2, so a 1080-pixel screen gets a 540-pixel cover. Any
            // exception is printed and the layout is left as it was.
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
            // Logs clicks with the same analytics label text as the calendar placement.
            AnalyticsUtils.trackEventWithLabel(context, i + "", "Native", "click", "日历卡片");
        }

        @Override
        public void onAdShown(byte i) {
            // Applies the same icon rule as showAd, then reveals the root that the constructor
            // hid.
            ImageView iconImage = getIconImageView();
            if(iconImage  != null) {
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
