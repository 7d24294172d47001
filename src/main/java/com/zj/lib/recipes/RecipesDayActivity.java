/*
 * Shows one day's meals for a plan whose title, plan id and meals arrive as intent extras. The FAB
 * toggles the day's finished state, and marking the day finished shows a dialog that closes itself
 * after two seconds. Leaving through up or back returns RESULT_OK with the day position only if
 * the finished state differs from the state on entry; otherwise it returns RESULT_CANCELED. When
 * RecipesConfig.showAds is set, a native ad is loaded into a LinearLayout container that the list
 * adapter also receives.
 */
package com.zj.lib.recipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cc.promote.NativeAdManager;
import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zj.lib.recipes.adapter.DayDetailAdapter;
import com.zj.lib.recipes.data.model.DayDetail;
import com.zj.lib.recipes.entity.DayItem;
import com.zj.lib.recipes.promote.BasePromoteConfig;
import com.zj.lib.recipes.util.EventTracker;
import com.zj.lib.recipes.util.RecipesUtils;
import com.zj.lib.recipes.view.NoInternetConnectionView;

import java.util.List;

public class RecipesDayActivity extends ToolbarActivity {

    /**
     * Taken from extra_day_position and returned to the caller when the finished state has
     * changed.
     */
    private int dayPosition = 0;   // 进入时是第几天
    private DayItem dayPlan;
    /**
     * At most one dialog is kept. It is closed by dismissRunnable, by onPause, or before a new one
     * is shown.
     */
    AlertDialog dialog;
    /**
     * Recorded before any toggle, so finishWithResult can tell whether the state changed while the
     * screen was open.
     */
    private boolean initialState = false;  // 初始完成状态
    /**
     * Created during construction on the main thread, so the posted dismissRunnable runs on the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            if (getIntent().getIntExtra("extra_day_position", 0) >= 0) {
                dayPosition = getIntent().getIntExtra("extra_day_position", 0);
                String title = getIntent().getStringExtra("extra_title");
                Gson gson = new Gson();
                // extra_meals holds a JSON array. The TypeToken keeps the List<DayDetail> element
                // type so Gson builds DayDetail objects.
                List<DayDetail> meals = gson.fromJson(getIntent().getStringExtra("extra_meals"), new TypeToken<List<DayDetail>>() {
                }.getType());
                dayPlan = new DayItem(getIntent().getStringExtra("extra_plan_id"), title, meals);
                initialState = dayPlan.isFinished(this);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
            }
        }

        // initContainer must run before initAdapter, because the adapter receives the container.
        // findViews must run before setupViews, which uses the views.
        initContainer();
        findViews();
        initAdapter();
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recipes_day;
    }

    @Override
    protected void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set and finish is called, then default key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);

    }

    private void finishWithResult() {
        EventTracker.trackEvent(this,
                "食谱Day详情页", "点击返回", "");
        // Only a net change counts: toggling twice returns the state to its initial value and
        // yields RESULT_CANCELED.
        if (initialState != dayPlan.isFinished(this)) {
            Intent intent = new Intent();
            intent.putExtra("extra_day_position", dayPosition);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
        // The two entries are passed as the enter and exit animations, right after finish.
        if (RecipesConfig.exitAnimations != null)
            overridePendingTransition(RecipesConfig.exitAnimations[0], RecipesConfig.exitAnimations[1]);
    }

    // fields
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton fabFinished;
    private DayDetailAdapter adapter;
    private NoInternetConnectionView emptyView;

    private void findViews() {
        fabFinished = (FloatingActionButton) findViewById(R.id.fab_finished);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (NoInternetConnectionView) findViewById(R.id.emptyView);
    }

    private void initAdapter() {
        adapter = new DayDetailAdapter(this, container);
    }

    private void setupViews() {
        // Kept invisible until refreshDay finds meals, but its color already reflects the stored
        // state.
        fabFinished.setVisibility(View.INVISIBLE);
        updateFabColor(dayPlan.isFinished(this));

        fabFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(RecipesDayActivity.this,
                        "食谱Day详情页", "点击Fab", "" + dayPosition);
                // Checked before the toggle, so the dialog appears only when going from unfinished
                // to finished.
                if (!dayPlan.isFinished(RecipesDayActivity.this)) {
                    showFinishedDialog();
                }
                // toggleFinished returns the new state, which picks the FAB color.
                boolean finished = dayPlan.toggleFinished(RecipesDayActivity.this);
                updateFabColor(finished);
            }
        });

        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.recipes_refresh_indicator_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDay();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // refreshDay runs synchronously, so the indicator turns on here and is switched off again
        // at the end of that call.
        swipeRefreshLayout.setRefreshing(true);
        refreshDay();
    }

    /**
     * 根据完成状态修改FAB颜色
     */
    private void updateFabColor(boolean checked) {
        if (checked) {
            fabFinished.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.recipes_day_fab_checked)));
        } else {
            fabFinished.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.recipes_day_fab_unchecked)));
        }
    }

    private void refreshDay() {
        if (dayPlan.getMeals() != null) {
            // The ad is loaded only when meals exist and RecipesConfig.showAds is set.
            adapter.setItems(dayPlan.getMeals());
            fabFinished.setVisibility(View.VISIBLE);
            if (RecipesConfig.showAds) {
                adManager.loadAd(this, container, new AdConfig(this), new AdViewHolder());
            }
        }


        // Pull-to-refresh is disabled after the first load, so this method runs once.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showFinishedDialog() {
        // Cancels any pending dismissal and closes an earlier dialog, so an old timer cannot close
        // the new dialog early.
        handler.removeCallbacks(dismissRunnable);
        dismissDialog();
        dialog = new AlertDialog.Builder(this, R.style.recipes_alert_dialog_theme)
                .setView(getLayoutInflater()
                        .inflate(R.layout.recipes_dialog_day_finished, null))
                .create();
        dialog.show();
        // If the user closes the dialog first, the pending auto-dismiss is dropped.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(dismissRunnable);
            }
        });
        handler.postDelayed(dismissRunnable, 2000);
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissDialog();
        }
    };

    private void dismissDialog() {
        // Any exception thrown while dismissing is printed and ignored.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer and closes the dialog so nothing fires on a paused activity.
        handler.removeCallbacks(dismissRunnable);
        dismissDialog();
    }

    // ======================================= Ads ========================================//
    private LinearLayout container;
    private NativeAdManager adManager;

    /**
     * 加载广告前的准备工作
     */
    private void initContainer() {
        // A vertical, full-width container that wraps its content; it receives the ad view from
        // NativeAdManager and is shared with the adapter.
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        adManager = new NativeAdManager();
    }

    /**
     * Supplies NativeAdManager with ad ids and display rules, read from the static RecipesConfig
     * fields.
     */
    class AdConfig extends BasePromoteConfig {
        public AdConfig(final Context context) {
            super(context);

        }

        @Override
        public String getFanBannerId() {
            return RecipesConfig.fanBannerId;
        }

        @Override
        public String getFanNativeId() {
            return RecipesConfig.fanNativeId;
        }

        @Override
        public String getFanInterstitialId() {
            return RecipesConfig.fanInterstitialId;
        }

        @Override
        public String getAdmobBannerId() {
            return RecipesConfig.admobBannerId;
        }

        @Override
        public String getAdmobInterstitialId() {
            return RecipesConfig.admobInterstitialId;
        }

        @Override
        public String getAdmobNativeId() {
            return RecipesConfig.admobNativeId;
        }

        @Override
        public String getAdmobRewardId() {
            return RecipesConfig.admobRewardId;
        }

        @Override
        public AdSize getBannerSize() {
            // The width is the screen width in dp minus 36, truncated, and the height is never
            // below 250. For example, 1080 px at density 3 gives 360 - 36 = 324, so the size is
            // 324x324; 240 px at density 1 gives 204x250.
            int w = (int) ((RecipesDayActivity.this.getResources().getDisplayMetrics().widthPixels / RecipesDayActivity.this.getResources().getDisplayMetrics().density) - 36);
            int h = w >= 250 ? w : 250;
            return new AdSize(w, h);
        }

        @Override
        public int getAdStyle() {
            return RecipesConfig.adStyle;
        }

        @Override
        public boolean hasAdIds() {
            // Both the Admob banner id and the Admob interstitial id must be non-empty.
            return !(TextUtils.isEmpty(RecipesConfig.admobBannerId) || TextUtils.isEmpty(RecipesConfig.admobInterstitialId));
        }

        @Override
        public boolean shouldShowFanAd() {
            int type = com.cc.promote.config.PromoteConfig.getAdType(RecipesDayActivity.this);
            // All four conditions must hold: API level 11 or higher, a PromoteConfig ad type other
            // than 2, RecipesUtils.canShowFanAd, and a non-empty FAN banner id.
            return Build.VERSION.SDK_INT >= 11 && type != 2 && RecipesUtils.canShowFanAd(RecipesDayActivity.this) && !TextUtils.isEmpty(RecipesConfig.fanBannerId);
        }

        @Override
        public boolean isInterstitialEnabled() {
            if (RecipesUtils.canShowInterstitial(RecipesDayActivity.this)) {
            }
            return false;
        }

        @Override
        public boolean shouldShowAdmob() {
             return !TextUtils.isEmpty(RecipesConfig.fanNativeId) && super.shouldShowAdmob();
        }

        @Override
        public boolean isPromoteEnabled() {
            return true;
        }

        @Override
        public boolean shouldShowPromote() {
            return !TextUtils.isEmpty(RecipesConfig.fanInterstitialId) && super.shouldShowPromote();
        }

        @Override
        public boolean isCacheEnabled() {
            return true;
        }

        @Override
        public String getCountry(Context context) {
            return RecipesUtils.getCountry(context);
        }

        @Override
        public int getRefreshInterval() {
            return -1;
        }

        @Override
        public boolean isTestMode() {
            return false;
        }

        @Override
        public com.google.android.gms.ads.AdListener createAdListener(Context context) {
            // An anonymous listener that keeps the no-op callbacks inherited from AdListener.
            return new com.google.android.gms.ads.AdListener() {
            };
        }
    }

    /**
     * Inflates recipes_layout_ad_day once; each view getter looks up its child by id on every
     * call.
     */
    class AdViewHolder extends com.cc.promote.view.BaseNativeViewHolder {
        View rootView = null;

        public AdViewHolder() {
            // Hidden until showAdView runs, so an ad that never loads takes no space.
            rootView = LayoutInflater.from(RecipesDayActivity.this).inflate(R.layout.recipes_layout_ad_day, null);
            rootView.setVisibility(View.GONE);
        }

        @Override
        public ImageView getCoverImage() {
            return (ImageView) rootView.findViewById(R.id.cover_image);
        }

        @Override
        public ImageView getIconImage() {
            return (ImageView) rootView.findViewById(R.id.icon_image);
        }

        @Override
        public TextView getTitleView() {
            return (TextView) rootView.findViewById(R.id.title);
        }

        @Override
        public TextView getBodyView() {
            return (TextView) rootView.findViewById(R.id.body);
        }

        @Override
        public TextView getActionButton() {
            return (TextView) rootView.findViewById(R.id.btn_action);
        }

        @Override
        public void onAdStateChanged(byte state) {

        }

        @Override
        public View getFanNativeLayout() {
            return rootView.findViewById(R.id.fan_native_layout);
        }

        @Override
        public View getAdmobNativeLayout() {
            return rootView.findViewById(R.id.admob_native_layout);
        }

        @Override
        public void adjustCoverSize(int width, int height) {
            try {
                // A ratio up to 1.1 gives a cover 150 dp tall with the width scaled to match and
                // centered: 500x500 becomes 150x150 dp. Wider images span the screen: 1200x628 has
                // a ratio of about 1.91, so on a 1080 px screen the cover is 1080x565.
                float ratio = (float) width / height;
                if (ratio <= 1.1f) {
                    int size = com.cc.promote.utils.DensityUtils.dp2px(RecipesDayActivity.this, 150);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (ratio * size), size);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    getCoverImage().setLayoutParams(params);
                } else {
                    int screenWidth = RecipesDayActivity.this.getResources().getDisplayMetrics().widthPixels;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / ratio));
                    getCoverImage().setLayoutParams(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldShowAdChoices(boolean isFanAd) {
            return true;
        }

        @Override
        public View getRootView() {
            return rootView;
        }

        @Override
        public View getAdChoiceView() {
            return rootView.findViewById(R.id.adchoice);
        }

        @Override
        public void showAdView(byte adType) {
            // The icon is hidden for every ad type before the root view is made visible.
            ImageView iconImage = getIconImage();
            if (iconImage != null) {
                iconImage.setVisibility(View.GONE);
            }
            rootView.setVisibility(View.VISIBLE);
        }
    }
}
