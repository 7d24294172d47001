/*
 * Shows a purchase screen offering a monthly and a yearly plan, styled from a static JSON config
 * that is set before launch. initViews binds the views. initData then wires click handling and
 * calls applyConfig, which colors and labels each view from optional config keys, falling back to
 * resource defaults. applyConfig also lays out a feature list in two posted passes, once view
 * sizes are known. onClick keeps selectedPlan and the highlight of the two plan rows in step, and
 * the start button begins a purchase whose helper receives results for request code 104. Each user
 * action is logged to analytics under an event name carrying the config's code.
 */
package loseweight.weightloss.absworkout.activity;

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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import unnamed.AppUtils;
import unnamed.UiUtils;
import unnamed.FontManager;
import unnamed.MealUtils;

/**
 * Implements the click listener itself, so onClick must dispatch on the view id for the four views
 * registered in initData.
 */
public class MealBuyWhiteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it must be set through setConfig before the activity starts. It is read in
     * initData via applyConfig and again in a posted runnable.
     */
    private static JSONObject config;
    /**
     * Plan identifiers compared against selectedPlan and logged as the number after
     * "startButton:".
     */
    private final int monthPlan = 1;
    private final int yearPlan = 2;
    /**
     * Starts at yearPlan to match applyConfig, which gives the year row the selected background
     * and text color on first display.
     */
    private int selectedPlan = 2;
    private RelativeLayout monthLayout;
    private RelativeLayout yearLayout;
    private LinearLayout startLayout;
    private ImageView backImage;
    private TextView monthText;
    private TextView yearText;
    private ImageView yearHookImage;
    private LinearLayout scrollContentLayout;
    private View scrollWhiteView;
    /**
     * Set in applyConfig and reused by onClick on every toggle, so onClick depends on applyConfig
     * having reached these assignments.
     */
    private int unselectedTextColor;
    private int selectedTextColor;
    /**
     * The two row backgrounds are shared instances; onClick swaps them between the month and year
     * rows instead of building new drawables.
     */
    private GradientDrawable unselectedBg;
    private GradientDrawable selectedBg;
    private TextView titleText;
    private ImageView yearHookBgImage;
    private ImageView monthHookImage;
    private TextView yearDetailsText;
    private ImageView monthHookBgImage;
    private TextView monthDetailsText;
    /**
     * Stays null until the start button is pressed, which is why onActivityResult and onDestroy
     * check it before use.
     */
    private PurchaseHelper purchaseHelper;
    private TextView startButtonText;
    private ScrollView scrollView;
    /**
     * Copied from the config's "code" value in applyConfig; stays 0 when the key is absent, so
     * events then read "meal_premium_white 0".
     */
    private int code = 0;

    /**
     * Returns true only when config is non-null, has a "type" key, and that value equals "white";
     * any JSONException while reading it also yields false.
     */
    public static boolean isWhiteType(JSONObject config) {
        if (config != null && config.has("type")) {
            try {
                return TextUtils.equals(config.getString("type"), "white");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Must be called before the activity starts, because applyConfig reads this field during
     * initData; a null config makes every style fall back to its default.
     */
    public static void setConfig(JSONObject config) {
        MealBuyWhiteActivity.config = config;
    }

    @Override
    public String getPageName() {
        // Fixed page name returned for the base activity.
        return "用户购买页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_premium_white;
    }

    @Override
    public void initViews() {
        monthLayout = findViewById(R.id.month_rl);
        yearLayout = findViewById(R.id.year_rl);
        startLayout = findViewById(R.id.start_ll);
        backImage = findViewById(R.id.ic_back);
        yearText = findViewById(R.id.year_tv);
        monthText = findViewById(R.id.month_tv);
        yearHookImage = findViewById(R.id.image_year_hook);
        monthHookImage = findViewById(R.id.image_month_hook);
        scrollWhiteView = findViewById(R.id.scroll_white_v);
        titleText = findViewById(R.id.title_tv);
        yearDetailsText = findViewById(R.id.year_details_tv);
        startButtonText = findViewById(R.id.start_button_tv);
        yearHookBgImage = findViewById(R.id.image_year_hook_bg);
        monthHookBgImage = findViewById(R.id.image_month_hook_bg);
        scrollContentLayout = findViewById(R.id.scroll_ll);
        scrollView = findViewById(R.id.scrollView);
        monthDetailsText = findViewById(R.id.month_details_tv);
    }

    @Override
    public void initData() {
        // Listeners are set before applyConfig so the rows respond even if styling stops partway
        // on a bad config value.
        monthLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        applyConfig();
        // Logged after applyConfig, which reads "code".
        AnalyticsHelper.logEvent(this, "meal_premium_white " + code, "in");
    }

    @Override
    protected void onDestroy() {
        // Disposes the helper created by the last start-button press; nothing happens when no
        // purchase was attempted.
        if (purchaseHelper != null) {
            purchaseHelper.dispose();
        }
        super.onDestroy();
        // Clearing the static config means the next launch shows defaults unless setConfig is
        // called again; the posted runnable in applyConfig guards against this null.
        config = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 104 is forwarded to the purchase helper; other results go no further
        // than the base class.
        if (requestCode == 104) {
            if (purchaseHelper != null) {
                purchaseHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 应用数据
     */
    private void applyConfig() {
        // An empty object lets every has() check below fail quietly, so each value takes its
        // default.
        if (config == null) {
            config = new JSONObject();
        }
        // Any bad value stops all later steps in this block, including the posted list layout if
        // the failure comes before it. A color string Color.parseColor rejects is caught by the
        // generic Exception branch; a non-integer "code" is caught as JSONException.
        try {
            if (config.has("code")) {
                code = config.getInt("code");
            }
            int ic_back_color = Color.parseColor("#c1c4c6");
            if (config.has("back_c")) {
                ic_back_color = Color.parseColor(config.getString("back_c"));
            }
            // The back icon drawable is wrapped before tinting so the tint applies to the wrapper
            // returned by DrawableCompat.
            Drawable drawable_back = ContextCompat.getDrawable(this, R.drawable.td_btn_back);
            drawable_back = DrawableCompat.wrap(drawable_back);
            DrawableCompat.setTint(drawable_back, ic_back_color);
            backImage.setImageDrawable(drawable_back);

            if (config.has("title_c")) {
                titleText.setTextColor(Color.parseColor(config.getString("title_c")));
            }
            if (config.has("title_t")) {
                titleText.setText(config.getString("title_t"));
            }

            int unbutton_c = getResources().getColor(R.color.gray_4a);
            if (config.has("unbutton_c")) {
                unbutton_c = Color.parseColor(config.getString("unbutton_c"));
            }
            // The month row gets the unselected outline (1dp stroke) and the year row the selected
            // one (2dp stroke), matching the initial selectedPlan of yearPlan.
            unselectedBg = new GradientDrawable();
            unselectedBg.setCornerRadius(UiUtils.dpToPx(this, 29.0F));
            unselectedBg.setStroke(UiUtils.dpToPx(this, 1.0F), unbutton_c);
            monthLayout.setBackground(unselectedBg);

            int clickbutton_c = getResources().getColor(R.color.orange_food);
            if (config.has("clickbutton_c")) {
                clickbutton_c = Color.parseColor(config.getString("clickbutton_c"));
            }
            selectedBg = new GradientDrawable();
            selectedBg.setCornerRadius(UiUtils.dpToPx(this, 29.0F));
            selectedBg.setStroke(UiUtils.dpToPx(this, 2.0F), clickbutton_c);
            yearLayout.setBackground(selectedBg);
            // Text colors default to the matching outline colors, so a config that sets only
            // "unbutton_c" and "clickbutton_c" still gives the text matching colors.
            unselectedTextColor = unbutton_c;
            if (config.has("untext_c")) {
                unselectedTextColor = Color.parseColor(config.getString("untext_c"));
            }
            monthText.setTextColor(unselectedTextColor);
            selectedTextColor = clickbutton_c;
            if (config.has("clicktext_c")) {
                selectedTextColor = Color.parseColor(config.getString("clicktext_c"));
            }
            yearText.setTextColor(selectedTextColor);
            int manHook = getResources().getColor(R.color.white);
            if (config.has("clickhook_c")) {
                manHook = Color.parseColor(config.getString("clickhook_c"));
            }
            // One tinted drawable instance is shared by both hook images, so they always show the
            // same check color.
            Drawable hook_only_big = ContextCompat.getDrawable(this, R.drawable.hook_only_big);
            hook_only_big = DrawableCompat.wrap(hook_only_big);
            DrawableCompat.setTint(hook_only_big, manHook);
            yearHookImage.setImageDrawable(hook_only_big);
            monthHookImage.setImageDrawable(hook_only_big);

            int clickhookbg_c = getResources().getColor(R.color.orange_food);
            if (config.has("clickhookbg_c")) {
                clickhookbg_c = Color.parseColor(config.getString("clickhookbg_c"));
            }
            // The hook background is shared the same way; onClick shows one pair of hook images
            // and hides the other instead of changing drawables.
            Drawable orange_hook_bg = ContextCompat.getDrawable(this, R.drawable.orange_hook_bg);
            orange_hook_bg = DrawableCompat.wrap(orange_hook_bg);
            DrawableCompat.setTint(orange_hook_bg, clickhookbg_c);
            yearHookBgImage.setImageDrawable(orange_hook_bg);
            monthHookBgImage.setImageDrawable(orange_hook_bg);

            if (config.has("month_t")) {
                monthText.setText(config.getString("month_t"));
            }
            if (config.has("month_d_t")) {
                monthDetailsText.setText(config.getString("month_d_t"));
            }
            if (config.has("year_t")) {
                yearText.setText(config.getString("year_t"));
            }
            if (config.has("year_d_t")) {
                yearDetailsText.setText(config.getString("year_d_t"));
            }
            if (config.has("year_d_c")) {
                yearDetailsText.setTextColor(Color.parseColor(config.getString("year_d_c")));
            }
            if (config.has("start_t")) {
                startButtonText.setText(config.getString("start_t"));
            }
            if (config.has("start_c")) {
                startButtonText.setTextColor(Color.parseColor(config.getString("start_c")));
            }

            // The default uses the same string format that a "start_b_c" value must follow, since
            // both go through MealUtils.createGradientDrawable.
            GradientDrawable start_b_c = MealUtils.createGradientDrawable("[0,'#FFB44F','#FF8558']");
            if (config.has("start_b_c")) {
                start_b_c = MealUtils.createGradientDrawable(config.getString("start_b_c"));
            }
            // The corner radius is set after choosing the drawable so it applies whether the
            // default or the configured gradient is used.
            start_b_c.setCornerRadius(UiUtils.dpToPx(this, 28.0F));
            startLayout.setBackground(start_b_c);

            int item_details_c = getResources().getColor(R.color.gray_9b);
            String text = getString(R.string.buy_premium_white_content);
            if (config.has("item_details_c")) {
                item_details_c = Color.parseColor(config.getString("item_details_c"));
            }
            if (config.has("item_details_t")) {
                text = config.getString("item_details_t");
            }
            // The details text is added here once so it is measured. The posted runnable reads its
            // height, removes it with the other children, and adds it back last with computed
            // margins.
            final TextView itemText = new TextView(this);
            itemText.setTextColor(item_details_c);
            itemText.setText(text);
            itemText.setTextSize(14);
            itemText.setGravity(Gravity.CENTER);
            itemText.setTypeface(FontManager.getInstance().getRobotoTypeface());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = UiUtils.dpToPx(this, 40.0F);
            params.rightMargin = UiUtils.dpToPx(this, 40.0F);
            itemText.setLayoutParams(params);
            scrollContentLayout.addView(itemText);
            // Posting defers this work until the scroll view has been laid out, because getHeight
            // returns real sizes only after layout.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because config is static and onDestroy may have cleared it
                    // before this runnable ran.
                    if (config == null) {
                        config = new JSONObject();
                    }
                    try {
                        int scrollViewH = scrollView.getHeight();
                        int bottomH = itemText.getHeight();
                        int item_hook_bg_c = getResources().getColor(R.color.orange_food);
                        int item_hook_c = getResources().getColor(R.color.white);
                        int item_text_c = getResources().getColor(R.color.td_md_text_black);
                        int item_text_s = 16;
                        // The three default rows come from string resources; a config "item_text"
                        // array replaces them entirely rather than adding to them.
                        JSONArray item_text = new JSONArray();
                        item_text.put(getString(R.string.buy_premium_content_1));
                        item_text.put(getString(R.string.buy_premium_content_2));
                        item_text.put(getString(R.string.iap_title));
                        if (config.has("item_hook_bg_c")) {
                            item_hook_bg_c = Color.parseColor(config.getString("item_hook_bg_c"));
                        }
                        if (config.has("item_hook_c")) {
                            item_hook_c = Color.parseColor(config.getString("item_hook_c"));
                        }
                        if (config.has("item_text_s")) {
                            item_text_s = config.getInt("item_text_s");
                        }
                        if (config.has("item_text_c")) {
                            item_text_c = Color.parseColor(config.getString("item_text_c"));
                        }
                        if (config.has("item_text")) {
                            item_text = config.getJSONArray("item_text");
                        }
                        // One tinted check and one oval background are shared by every row, so all
                        // rows use the same colors.
                        final Drawable hookDrawable = DrawableCompat.wrap(
                                ContextCompat.getDrawable(MealBuyWhiteActivity.this, R.drawable.hook_only_big));
                        DrawableCompat.setTint(hookDrawable, item_hook_c);
                        final GradientDrawable hookBgDrawable = new GradientDrawable();
                        hookBgDrawable.setShape(GradientDrawable.OVAL);
                        hookBgDrawable.setColor(item_hook_bg_c);
                        // Removes the details text added earlier as well; it is added back in the
                        // next posted pass.
                        scrollContentLayout.removeAllViews();
                        for (int i = 0; i < item_text.length(); i++) {
                            String str = item_text.getString(i);
                            // Empty entries are skipped, so they take no row and no spacing.
                            if (TextUtils.isEmpty(str)) {
                                continue;
                            }
                            final View view = LayoutInflater.from(MealBuyWhiteActivity.this)
                                    .inflate(R.layout.item_premium_content, scrollContentLayout, false);
                            ImageView hookImg = view.findViewById(R.id.hook_iv);
                            TextView itemContent = view.findViewById(R.id.item_content_tv);
                            hookImg.setImageDrawable(hookDrawable);
                            hookImg.setBackground(hookBgDrawable);
                            itemContent.setTextSize(item_text_s);
                            itemContent.setTextColor(item_text_c);
                            itemContent.setText(str);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Spacing scales with the scroll view height; for example, a 1200px
                            // scroll view gives each row a 100px bottom margin.
                            params.bottomMargin = scrollViewH / 12;
                            view.setLayoutParams(params);
                            scrollContentLayout.addView(view);
                        }
                        // A second post waits for the newly added rows to be laid out so
                        // scrollContentLayout.getHeight reflects them.
                        scrollContentLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (scrollContentLayout != null && itemText != null) {
                                    // Place the details text in the space left below the items;
                                    // if too little is left, show the white overlay and use a fixed gap
                                    int topDistance = UiUtils.dpToPx(MealBuyWhiteActivity.this, 20.0F);
                                    int disDistance = UiUtils.dpToPx(MealBuyWhiteActivity.this, 12.0F);
                                    int contentH = scrollContentLayout.getHeight();
                                    // The free space left below the rows. For example, with
                                    // scrollViewH 1200, contentH 900 and bottomH 100, topMargin is
                                    // 200, which pushes the details text to the bottom. With
                                    // contentH 1150 it is -50. At 3x density that is below the
                                    // 36px minimum gap, so topMargin becomes 36, bottomMargin
                                    // becomes 60, and the white overlay is shown.
                                    int topMargin = scrollViewH - contentH - bottomH;
                                    int bottomMargin = 0;
                                    if (disDistance > topMargin) {
                                        topMargin = disDistance;
                                        bottomMargin = topDistance;
                                        scrollWhiteView.setVisibility(View.VISIBLE);
                                    } else {
                                        scrollWhiteView.setVisibility(View.GONE);
                                    }
                                    // The margins are changed on the view's existing LayoutParams
                                    // before addView, so the re-added view uses them.
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                            itemText.getLayoutParams();
                                    if (params != null) {
                                        params.topMargin = topMargin;
                                        params.bottomMargin = bottomMargin;
                                    }
                                    scrollContentLayout.addView(itemText);
                                }
                            }
                        });
                    } catch (JSONException e) {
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
    public void setToolbar() {
        AppUtils.setStatusBarStyle(this, true);
    }

    @Override
    public void onClick(View view) {
        // Month and year taps restyle both rows each time, so repeated taps on the same row leave
        // the same state.
        int res = view.getId();
        if (res == R.id.month_rl) {
            selectedPlan = monthPlan;
            monthLayout.setBackground(selectedBg);
            yearLayout.setBackground(unselectedBg);
            yearHookImage.setVisibility(View.GONE);
            yearHookBgImage.setVisibility(View.GONE);
            monthHookImage.setVisibility(View.VISIBLE);
            monthHookBgImage.setVisibility(View.VISIBLE);
            yearText.setTextColor(unselectedTextColor);
            monthText.setTextColor(selectedTextColor);
            // Only the month details text follows the selection color; the year details text keeps
            // the color set from "year_d_c" or the layout.
            monthDetailsText.setTextColor(selectedTextColor);
            AnalyticsHelper.logEvent(this, "meal_premium_white " + code, "monthbutton");
        } else if (res == R.id.year_rl) {
            selectedPlan = yearPlan;
            monthLayout.setBackground(unselectedBg);
            yearLayout.setBackground(selectedBg);
            yearHookImage.setVisibility(View.VISIBLE);
            yearHookBgImage.setVisibility(View.VISIBLE);
            monthHookImage.setVisibility(View.GONE);
            monthHookBgImage.setVisibility(View.GONE);
            yearText.setTextColor(selectedTextColor);
            monthText.setTextColor(unselectedTextColor);
            monthDetailsText.setTextColor(unselectedTextColor);
            AnalyticsHelper.logEvent(this, "meal_premium_white " + code, "yearbutton");
        } else if (res == R.id.ic_back) {
            AnalyticsHelper.logEvent(this, "meal_premium_white " + code, "back");
            // Leaves the screen with the same slide animation used after a successful purchase.
            finishWithAnimation();
        } else if (res == R.id.start_ll) {
            // Only onPurchased acts; setup failure and inventory loading leave the screen as it
            // is.
            PurchaseHelper.PurchaseListener listener = new PurchaseHelper.PurchaseListener() {
                @Override
                public void onSetupFailed() {

                }

                @Override
                public void onPurchased() {
                    // Starts as "year" so the event still has a label if selectedPlan holds
                    // neither plan value.
                    String type = "year";
                    if (selectedPlan == monthPlan) {
                        type = "month";
                    } else if (selectedPlan == yearPlan) {
                        type = "year";
                    }
                    AnalyticsHelper.logEvent(MealBuyWhiteActivity.this,
                            "meal_premium_white " + code, "success:" + type);
                    MealBuyActivity.releasePromoManagers(MealBuyWhiteActivity.this);
                    // Runs after the success event is logged and promo managers are released, so
                    // both happen before the screen closes.
                    finishWithAnimation();
                }

                @Override
                public void onInventoryLoaded() {

                }
            };
            // Logged before the purchase call, so the attempt is recorded even if the purchase
            // never completes.
            AnalyticsHelper.logEvent(this, "meal_premium_white " + code, "startButton:" + selectedPlan);
            if (selectedPlan == monthPlan) {
                FeatureFlags.logRecipeBuyMonth(this, code);
                // The returned helper is stored so onActivityResult can forward request code 104
                // to it and onDestroy can dispose it.
                purchaseHelper = unnamed.PurchaseHelper.purchaseMonthly(this, listener);
            } else if (selectedPlan == yearPlan) {
                FeatureFlags.logRecipeBuyYear(this, code);
                purchaseHelper = unnamed.PurchaseHelper.purchaseYearly(this, listener);
            }
        }
    }

    private void finishWithAnimation() {
        // overridePendingTransition is called right after finish so the slide animation replaces
        // the default exit transition.
        finish();
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
    }
}
