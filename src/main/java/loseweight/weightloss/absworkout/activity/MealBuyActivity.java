/*
 * Shows a subscription offer screen with a monthly and a yearly plan, and styles every colour,
 * text and background from a JSON object stored by the static setter before the screen opens.
 * After the views are bound, initData wires the clicks and calls applyConfig. applyConfig styles
 * the views right away, then posts two runnables so the feature rows and the details text can be
 * placed using measured heights. Tapping either plan starts a purchase through a helper that the
 * activity keeps until it is destroyed. A completed purchase releases every ad manager and closes
 * the page, and destroying the activity clears the stored configuration.
 */
package loseweight.weightloss.absworkout.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper;
import com.cylalor.thirtydaylib.utils.FeatureFlags;
import com.obrobex.firebase_analytics.AnalyticsHelper;

import loseweight.weightloss.absworkout.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdmobBannerManager;
import unnamed.AppUtils;
import unnamed.BannerAdManager;
import unnamed.CardAdManager;
import unnamed.UiUtils;
import unnamed.FontManager;
import unnamed.FullScreenAdManager;
import unnamed.FullScreenAdManager2;
import unnamed.FullScreenAdManager3;
import unnamed.MealUtils;
import unnamed.SplashAdManager;
import unnamed.StartPageAdManager;
import unnamed.TabletBannerAdManager;

/**
 * Each action is logged under the key "meal_premium " plus mealCode, so every event from one
 * configuration shares a single analytics key.
 */
public class MealBuyActivity extends BaseActivity implements View.OnClickListener {
    // Appearance and texts of the page, set before the activity is started
    private static JSONObject config = null;

    public static void setConfig(JSONObject cf) {
        // The reference is stored as given, and applyConfig later reads it on the main thread,
        // including from posted runnables.
        config = cf;
    }

    private TextView saveText, cancelTipView, monthDesView, yearDesView, titleView;
    private LinearLayout monthButton, yearButton, contentLayout;
    private ImageView closeIcon;
    private TextView tipView, monthPriceView, yearPriceView;
    private ScrollView scrollView;
    private PurchaseHelper purchaseHelper;
    /**
     * Stays 0 unless the configuration has an integer "code"; it is sent with every analytics
     * event and with both purchase-intent flags.
     */
    private int mealCode = 0;

    @Override
    public String getPageName(){
        return "用户购买页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_premium;
    }

    @Override
    public void initViews() {
        // The views bound here are used by initData, applyConfig and its posted runnables, so
        // binding must come before those run.
        saveText = (TextView) findViewById(R.id.tv_save);
        cancelTipView = (TextView) findViewById(R.id.tv_cancel_tip);
        monthDesView = (TextView) findViewById(R.id.tv_sub_1_month_des);
        yearDesView = (TextView) findViewById(R.id.tv_sub_1_year_des);
        monthButton = (LinearLayout) findViewById(R.id.btn_sub_1_month);
        yearButton = (LinearLayout) findViewById(R.id.btn_sub_1_year);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        tipView = (TextView) findViewById(R.id.tv_tip);
        monthPriceView = (TextView) findViewById(R.id.tv_month_price);
        yearPriceView = (TextView) findViewById(R.id.tv_year_price);
        titleView = (TextView) findViewById(R.id.title_tv);
        contentLayout = (LinearLayout) findViewById(R.id.scroll_ll);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    @Override
    public void initData() {
        monthDesView.setOnClickListener(this);
        yearDesView.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        // Runs before the "in" event so the event carries the mealCode read from the
        // configuration, not the initial 0.
        applyConfig();

        AnalyticsHelper.logEvent(this, "meal_premium " + mealCode, "in");
    }

    /**
     * Each visual key is optional and falls back to a resource or hard-coded default; a key that
     * is present but malformed, such as a colour Color.parseColor rejects, throws. The catch at
     * the end then skips all later styling and the feature list.
     */
    private void applyConfig() {
        if (config == null) {
            // With an empty object every has() check fails, so all defaults apply.
            config = new JSONObject();
        }
        try {
            if (config.has("code")) {
                mealCode = config.getInt("code");
            }
            int backColor;
            int def_color = getResources().getColor(R.color.white);
            if (config.has("back_c")) {
                backColor = Color.parseColor(config.getString("back_c"));
            } else {
                backColor = def_color;
            }
            // Wrapping makes the cross icon tintable through DrawableCompat on older API levels;
            // "back_c" tints the close icon, not a page background.
            Drawable cross = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_cross));
            DrawableCompat.setTint(cross, backColor);
            closeIcon.setImageDrawable(cross);
            if (config.has("title_c")) {
                titleView.setTextColor(Color.parseColor(config.getString("title_c")));
            }
            if (config.has("title_t")) {
                titleView.setText(config.getString("title_t"));
            }
            int monthUpColor;
            int def_color1 = getResources().getColor(R.color.index_title_black);
            if (config.has("month_up_t_c")) {
                monthUpColor = Color.parseColor(config.getString("month_up_t_c"));
            } else {
                monthUpColor = def_color1;
            }
            monthPriceView.setTextColor(monthUpColor);
            int monthDownColor;
            int def_color2 = getResources().getColor(R.color.index_title_black);
            if (config.has("month_down_t_c")) {
                monthDownColor = Color.parseColor(config.getString("month_down_t_c"));
            } else {
                monthDownColor = def_color2;
            }
            monthDesView.setTextColor(monthDownColor);
            int yearUpColor;
            int def_color3 = getResources().getColor(R.color.index_title_black);
            if (config.has("year_up_t_c")) {
                yearUpColor = Color.parseColor(config.getString("year_up_t_c"));
            } else {
                yearUpColor = def_color3;
            }
            yearPriceView.setTextColor(yearUpColor);
            int yearDownColor;
            int def_color4 = getResources().getColor(R.color.index_title_black);
            if (config.has("year_down_t_c")) {
                yearDownColor = Color.parseColor(config.getString("year_down_t_c"));
            } else {
                yearDownColor = def_color4;
            }
            yearDesView.setTextColor(yearDownColor);

            // The default label is formatted with a fixed price. A custom label that contains %s
            // has every occurrence replaced by that same price, e.g. "Only %s a month" becomes
            // "Only $9.99 a month"; a label without %s is shown unchanged.
            String def_str = getString(R.string.buy_premium_btn_sub_1_month, "$9.99");
            if (config.has("month_up_t")) {
                def_str = config.getString("month_up_t");
                // An empty custom label skips the replacement and leaves the price view blank.
                if (!TextUtils.isEmpty(def_str)){
                    if (def_str.indexOf("%s") >= 0){
                        def_str = def_str.replace("%s", "$9.99");
                    }
                }
            }
            monthPriceView.setText(def_str);
            String def_str1 = getString(R.string.buy_premium_btn_sub_1_month_des);
            if (config.has("month_down_t")) {
                def_str1 = config.getString("month_down_t");
            }
            monthDesView.setText(def_str1);
            String def_str2 = getString(R.string.buy_premium_btn_sub_1_year, "$39.9");
            if (config.has("year_up_t")) {
                def_str2 = config.getString("year_up_t");
                if (!TextUtils.isEmpty(def_str2)){
                    // Same substitution as the monthly label, but with the fixed figure used for
                    // the yearly plan.
                    if (def_str2.indexOf("%s") >= 0){
                        def_str2 = def_str2.replace("%s", "$3.33");
                    }
                }
            }
            yearPriceView.setText(def_str2);
            String def_str3 = getString(R.string.buy_premium_btn_sub_1_year_des);
            if (config.has("year_down_t")) {
                def_str3 = config.getString("year_down_t");
            }
            yearDesView.setText(def_str3);

            // Each default background is built from a spec string in the same format the
            // configuration supplies, so a configured value simply replaces the default spec.
            GradientDrawable monthUpBg = MealUtils.createGradientDrawable("[0,'#FFFFFF','#FFFFFF']");
            if (config.has("month_up_b_c")) {
                monthUpBg = MealUtils.createGradientDrawable(config.getString("month_up_b_c"));
            }
            // The top block of each plan gets 10dp rounding on all four corners.
            monthUpBg.setCornerRadius(UiUtils.dpToPx(this, 10.0F));
            monthButton.setBackground(monthUpBg);
            GradientDrawable monthDownBg = MealUtils.createGradientDrawable("[0,'#FFDB6B','#FFDB6B']");
            if (config.has("month_down_b_c")) {
                monthDownBg = MealUtils.createGradientDrawable(config.getString("month_down_b_c"));
            }
            float radius = UiUtils.dpToPx(this, 10.0F);
            // GradientDrawable radii go in pairs for top-left, top-right, bottom-right and
            // bottom-left, so zeros in the first four slots round only the bottom corners of the
            // description strip under the plan block.
            monthDownBg.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
            monthDesView.setBackground(monthDownBg);
            GradientDrawable yearUpBg = MealUtils.createGradientDrawable("[0,'#FFFFFF','#FFFFFF']");
            if (config.has("year_up_b_c")) {
                yearUpBg = MealUtils.createGradientDrawable(config.getString("year_up_b_c"));
            }
            yearUpBg.setCornerRadius(UiUtils.dpToPx(this, 10.0F));
            yearButton.setBackground(yearUpBg);
            GradientDrawable yearDownBg = MealUtils.createGradientDrawable("[0,'#FFBC5E','#FFBC5E']");
            if (config.has("year_down_b_c")) {
                yearDownBg = MealUtils.createGradientDrawable(config.getString("year_down_b_c"));
            }
            yearDownBg.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
            yearDesView.setBackground(yearDownBg);

            String def_str4 = getString(R.string.tip_premium_cancel);
            if (config.has("bottom_t")) {
                def_str4 = config.getString("bottom_t");
            }
            cancelTipView.setText(def_str4);
            int cancelColor;
            int def_color5 = getResources().getColor(R.color.gray_9e);
            if (config.has("bottom_c")) {
                cancelColor = Color.parseColor(config.getString("bottom_c"));
            } else {
                cancelColor = def_color5;
            }
            cancelTipView.setTextColor(cancelColor);
            // The default badge text is the localized "save" word followed by a fixed percentage;
            // "save_t" replaces the whole string, number included.
            String def_str5 = getString(R.string.save) + " 66%";
            if (config.has("save_t")) {
                def_str5 = config.getString("save_t");
            }
            saveText.setText(def_str5);
            int saveColor;
            int def_color6 = getResources().getColor(R.color.white);
            if (config.has("save_c")) {
                saveColor = Color.parseColor(config.getString("save_c"));
            } else {
                saveColor = def_color6;
            }
            saveText.setTextColor(saveColor);
            int color8;
            int def_color8 = getResources().getColor(R.color.white);
            // The default instruction text is formatted with a single character built from a
            // Unicode code point, using toChars because the code point does not fit in one char.
            String def_value = getString(R.string.buy_premium_instruction,new String(Character.toChars(0x1F4AA)));
            if (config.has("item_details_c")) {
                color8 = Color.parseColor(config.getString("item_details_c"));
            } else {
                color8 = def_color8;
            }
            if (config.has("item_details_t")) {
                def_value = config.getString("item_details_t");
            }
            // Created in code and added to the list right away so it gets laid out and has a
            // measured height when the posted runnable runs.
            final TextView itemText = new TextView(this);

            itemText.setTextColor(color8);
            itemText.setText(def_value);
            itemText.setTextSize(14);
            itemText.setGravity(Gravity.CENTER);
            itemText.setTypeface(FontManager.getInstance().getRobotoTypeface());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins stay on itemText's params, which the inner runnable later reuses and
            // only changes in its top margin.
            params.leftMargin = UiUtils.dpToPx(this, 30.0F);
            params.rightMargin = UiUtils.dpToPx(this, 30.0F);
            itemText.setLayoutParams(params);
            contentLayout.addView(itemText);

            // Builds the feature list once the scroll view has been measured
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // onDestroy nulls the static configuration, so it may be null if the activity
                    // was destroyed before this runnable ran; an empty object then gives the
                    // defaults.
                    if (config == null) {
                        config = new JSONObject();
                    }
                    try {
                        // Captured as finals because the nested runnable below needs both heights
                        // to place the details text.
                        final int view_height = scrollView.getHeight();

                        final int item_height = itemText.getHeight();

                        int bg_color;
                        int def_color7 = Color.parseColor("#FED951");
                        if (config.has("item_hook_bg_c")) {
                            bg_color = Color.parseColor(config.getString("item_hook_bg_c"));
                        } else {
                            bg_color = def_color7;
                        }

                        int def_color8 = getResources().getColor(R.color.black);
                        int hook_color;
                        if (config.has("item_hook_c")) {
                            hook_color = Color.parseColor(config.getString("item_hook_c"));
                        } else {
                            hook_color = def_color8;
                        }

                        final int content_size;
                        if (config.has("item_text_s")) {
                            // Passed to setTextSize(int), which treats the value as sp, so the
                            // default 17 means 17sp.
                            content_size = config.getInt("item_text_s");
                        } else {
                            content_size = 17;
                        }

                        int def_color9 = getResources().getColor(R.color.white);
                        int content_size_color;
                        if (config.has("item_text_c")) {
                            content_size_color = Color.parseColor(config.getString("item_text_c"));
                        } else {
                            content_size_color = def_color9;
                        }

                        // Three default feature lines are used unless "item_text" is present,
                        // which then replaces the whole list.
                        JSONArray def_array = new JSONArray();
                        def_array.put(getString(R.string.buy_premium_content_1));
                        def_array.put(getString(R.string.buy_premium_content_2));
                        def_array.put(getString(R.string.iap_title));
                        JSONArray contentArray = def_array;
                        if (config.has("item_text")) {
                            contentArray = config.getJSONArray("item_text");
                        }
                        // One tinted tick drawable and one oval background are built once and set
                        // on every row.
                        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(MealBuyActivity.this, R.drawable.hook_only));
                        DrawableCompat.setTint(drawable, hook_color);
                        GradientDrawable itemBg = new GradientDrawable();
                        itemBg.setShape(GradientDrawable.OVAL);
                        itemBg.setColor(bg_color);

                        // This also removes itemText added earlier; it is added back by the inner
                        // runnable so it ends up below the rows.
                        contentLayout.removeAllViews();
                        for (int i = 0; i < contentArray.length(); i++) {
                            String content = contentArray.getString(i);
                            // Empty or blank entries produce no row, so a list of four strings
                            // with one empty shows three rows.
                            if (!TextUtils.isEmpty(content)) {
                                // Inflating with attachToRoot false returns the row itself, which
                                // is added manually after its layout params are replaced.
                                View itemView = LayoutInflater.from(MealBuyActivity.this).inflate(R.layout.item_premium_content, contentLayout, false);
                                ImageView hookImg = (ImageView) itemView.findViewById(R.id.hook_iv);
                                TextView contentTv = (TextView) itemView.findViewById(R.id.item_content_tv);
                                hookImg.setImageDrawable(drawable);
                                hookImg.setBackground(itemBg);
                                contentTv.setTextSize(content_size);
                                contentTv.setTextColor(content_size_color);
                                contentTv.setText(content);
                                LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                int len = view_height;
                                // Row spacing scales with the screen: a 1200px scroll view gives
                                // each row a 120px bottom margin.
                                itemParam.bottomMargin = len / 10;
                                itemView.setLayoutParams(itemParam);
                                contentLayout.addView(itemView);

                            }
                        }
                        // Re-adds the details text below the list, pushed towards the bottom of the page
                        contentLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (contentLayout != null && itemText != null) {
                                    int margin = UiUtils.dpToPx(MealBuyActivity.this, 12.0F);
                                    int h = contentLayout.getHeight();
                                    // The gap fills the rest of the scroll view height. With a
                                    // 1200px view, an 800px list and a 100px details text, mt is
                                    // 300 and becomes the top margin; if the list is taller, mt
                                    // goes negative and the 12dp minimum applies.
                                    int mt = view_height - h - item_height;
                                    final int topMargin = margin > mt ? margin : mt;

                                    // Reuses the params set when itemText was created, so only the
                                    // top margin changes and the side margins stay.
                                    LinearLayout.LayoutParams itemTextParams = (LinearLayout.LayoutParams) itemText.getLayoutParams();
                                    if (itemTextParams != null) {
                                        itemTextParams.topMargin = topMargin;
                                    }
                                    // Adds itemText back as the last child after the earlier
                                    // removeAllViews.
                                    contentLayout.addView(itemText);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        // A malformed list entry or colour here stops the rows from being built,
                        // but styling already applied above stays in place.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The helper exists only once a plan button has been tapped, so it is disposed only in
        // that case.
        if (purchaseHelper != null) {
            purchaseHelper.dispose();
        }
        super.onDestroy();
        // Cleared after the superclass call so the next launch without setConfig shows the
        // defaults.
        config = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 104 reach the helper, and only if a purchase has been
        // started; other results go just to the superclass.
        if (requestCode == 104) {
            if (purchaseHelper != null)
                purchaseHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setToolbar() {
        // The activity has no toolbar; the status bar is made transparent instead.
        AppUtils.makeStatusBarTransparent((Activity) this);
    }

    @Override
    public void onClick(View v) {
        // The plan block and its description strip share one case, so a tap on either starts the
        // same purchase.
        switch (v.getId()) {
            case R.id.btn_sub_1_year:
            case R.id.tv_sub_1_year_des:
                // The intent to buy is recorded through FeatureFlags and analytics before the
                // purchase flow starts, so the log entry is written even if setup later fails.
                FeatureFlags.logRecipeBuyYear(this, mealCode);
                AnalyticsHelper.logEvent(this, "meal_premium " + mealCode, "yearbutton");
                // Each tap replaces the stored helper with the one just returned, and onDestroy
                // and onActivityResult use the stored one.
                purchaseHelper = unnamed.PurchaseHelper.purchaseYearly(this, new PurchaseHelper.PurchaseListener() {

                    @Override
                    public void onSetupFailed() {

                    }

                    @Override
                    public void onPurchased() {
                        AnalyticsHelper.logEvent(MealBuyActivity.this, "meal_premium " + mealCode, "success:year");
                        releasePromoManagers(MealBuyActivity.this);
                        closePage();
                    }

                    @Override
                    public void onInventoryLoaded() {

                    }
                });
                break;
            case R.id.btn_sub_1_month:
            case R.id.tv_sub_1_month_des:
                FeatureFlags.logRecipeBuyMonth(this, mealCode);
                AnalyticsHelper.logEvent(this, "meal_premium " + mealCode, "monthbutton");
                purchaseHelper = unnamed.PurchaseHelper.purchaseMonthly(this, new PurchaseHelper.PurchaseListener() {

                    @Override
                    public void onSetupFailed() {

                    }

                    @Override
                    public void onPurchased() {
                        AnalyticsHelper.logEvent(MealBuyActivity.this, "meal_premium " + mealCode, "success:month");
                        releasePromoManagers(MealBuyActivity.this);
                        closePage();
                    }

                    @Override
                    public void onInventoryLoaded() {
                    }
                });
                break;
            // Closing logs its own event and uses the same slide-out animation as a completed
            // purchase.
            case R.id.iv_close:
                AnalyticsHelper.logEvent(this, "meal_premium " + mealCode, "close");
                closePage();
                break;
        }
    }

    // Releases the ad managers once the user has bought premium
    public static void releasePromoManagers(Activity activity) {
        // Static so any activity can drop the ads after a purchase. Catching Throwable means a
        // failure in one manager skips the rest but never crashes the purchase callback.
        try {
            AdmobBannerManager.getInstance().release(activity);
            // After release, the banner is also taken out of its parent view so it does not stay
            // on screen.
            AdmobBannerManager.getInstance().removeFromParent();
            FullScreenAdManager.getInstance().release(activity);
            BannerAdManager.getInstance().release(activity);
            // Banner and tablet banner are reset or hidden after release so no empty slot remains
            // visible.
            BannerAdManager.getInstance().reset();
            TabletBannerAdManager.getInstance().release(activity);
            TabletBannerAdManager.getInstance().hide();
            CardAdManager.getInstance().release(activity);
            CardAdManager.getInstance().hide();
            SplashAdManager.getInstance().release(activity);
            FullScreenAdManager2.getInstance().release(activity);
            FullScreenAdManager3.getInstance().release(activity);
            StartPageAdManager.getInstance().release(activity);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    private void closePage() {
        // overridePendingTransition has to come right after finish for the slide animation to
        // apply to this close.
        finish();
        overridePendingTransition(R.anim.td_slide_in_left,
                R.anim.td_slide_out_right);
    }
}
