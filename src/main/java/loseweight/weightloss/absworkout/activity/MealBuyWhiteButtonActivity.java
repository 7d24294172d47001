/*
 * Shows a subscription offer screen whose colors, texts, button gradients and feature list come
 * from a static JSON config set through setConfig before the activity starts. Every key that is
 * absent falls back to a resource or hard-coded default. initData wires the click listeners, then
 * applyConfig styles the views and builds the feature rows in two posted passes after layout, so
 * measured heights can position the details text. Each tap on a plan starts a purchase through a
 * helper kept in a field. A successful purchase logs an event, releases every ad manager and
 * closes the page, and onDestroy clears the shared config.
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
 * Implements OnClickListener itself, so one onClick handles both plan boxes, their description
 * strips and the close icon.
 */
public class MealBuyWhiteButtonActivity extends BaseActivity implements View.OnClickListener {
    private TextView saveText, cancelTip,
            monthDesc, yearDesc,
            titleText,tipText,
            monthPrice,
            yearPrice;
    private LinearLayout monthButton,yearButton,scrollContainer;
    private ScrollView scrollView;
    private View scrollWhiteView;

    /**
     * Holds the helper from the most recent plan tap; each tap replaces it, and onDestroy disposes
     * only the one held here.
     */
    private PurchaseHelper purchaseHelper;
    /**
     * Set from the config's "code" key in applyConfig and stays 0 without it; it is appended to
     * every analytics event name, e.g. "meal_premium_wb 0".
     */
    private int configCode = 0;
    private ImageView closeIcon;
    /**
     * Static so a caller can set it before the activity exists; all instances share it, and
     * onDestroy sets it to null, so a later launch uses every default unless setConfig is called
     * again.
     */
    private static JSONObject config;

    /**
     * Returns true only when the config is non-null and its "type" value equals "white_button"; a
     * missing key or a JSONException gives false.
     */
    public static boolean isWhiteButtonConfig(JSONObject config) {
        try {
            if (config == null || !config.has("type")) {
                return false;
            }
            return TextUtils.equals(config.getString("type"), "white_button");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Must be called before the activity starts, because applyConfig reads the field during
     * initData.
     */
    public static void setConfig(JSONObject prop) {
        config = prop;
    }

    @Override
    public String getPageName() {
        return "用户购买页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_premium_white_button;
    }

    @Override
    public void initViews() {
        saveText = (TextView)findViewById(R.id.tv_save);
        cancelTip = (TextView)findViewById(R.id.tv_cancel_tip);
        monthDesc = (TextView)findViewById(R.id.tv_sub_1_month_des);
        yearDesc = (TextView)findViewById(R.id.tv_sub_1_year_des);
        monthButton = (LinearLayout)findViewById(R.id.btn_sub_1_month);
        yearButton=  (LinearLayout)findViewById(R.id.btn_sub_1_year);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        tipText = (TextView) findViewById(R.id.tv_tip);
        monthPrice = (TextView) findViewById(R.id.tv_month_price);
        yearPrice = (TextView) findViewById(R.id.tv_year_price);
        // Overlay view whose visibility the second posted layout pass sets, depending on how much
        // room is left for the details text.
        scrollWhiteView = findViewById(R.id.scroll_white_v);
        titleText = findViewById(R.id.title_tv);
        scrollContainer = findViewById(R.id.scroll_ll);
        scrollView = findViewById(R.id.scrollView);
    }

    @Override
    public void initData() {
        monthDesc.setOnClickListener(this);
        yearDesc.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // applyConfig must run before the tracking call because it sets configCode from the "code"
        // key; in the other order the entry event would always carry 0.
        applyConfig();
        AnalyticsHelper.trackEvent(this, "meal_premium_wb " + configCode, "in");
    }

    private void applyConfig() {
        // A null config becomes an empty object, so every has() check below fails and every view
        // gets its default.
        if (config == null) {
            config = new JSONObject();
        }
        // A JSONException from a wrongly typed value, or any other exception such as an invalid
        // color string passed to Color.parseColor, ends the whole method. The views after that
        // point keep their layout styling and the feature rows are never built.
        try {
            if (config.has("code")) {
                configCode = config.getInt("code");
            }
            // close
            int closeColor = Color.parseColor("#c1c4c6");
            if (config.has("back_c")) {
                closeColor = Color.parseColor(config.getString("back_c"));
            }
            // The cross drawable is wrapped so DrawableCompat.setTint can apply the close color to
            // it.
            Drawable drawable   = DrawableCompat.wrap(ContextCompat.getDrawable(this,R.drawable.ic_cross));

            DrawableCompat.setTint(drawable, closeColor);
            closeIcon.setImageDrawable(drawable);
            // title
            if (config.has("title_c")) {
                titleText.setTextColor(Color.parseColor(config.getString("title_c")));
            }
            if (config.has("title_t")) {
                titleText.setText(config.getString("title_t"));
            }
            // subscriptions
            int defColor1 = getResources().getColor(R.color.index_title_black);
            // Each of the four price and description texts has its own color key, and all four
            // fall back to the same resource color.
            if (config.has("month_up_t_c")) {
                defColor1 = Color.parseColor(config.getString("month_up_t_c"));
            }
            monthPrice.setTextColor(defColor1);

            int defColor2 = getResources().getColor(R.color.index_title_black);
            if (config.has("month_down_t_c")) {
                defColor2 = Color.parseColor(config.getString("month_down_t_c"));
            }
            monthDesc.setTextColor(defColor2);


            int color1 = getResources().getColor(R.color.index_title_black);
            if (config.has("year_up_t_c")) {
                color1 = Color.parseColor(config.getString("year_up_t_c"));
            }
         yearPrice.setTextColor(color1);

            int color2 = getResources().getColor(R.color.index_title_black);
            if (config.has("year_down_t_c")) {
                color2 = Color.parseColor(config.getString("year_down_t_c"));
            }
            yearDesc.setTextColor(color2);

            // The default month label formats the string resource with "$9.99". A configured
            // "month_up_t" replaces it, and every "%s" in it becomes "$9.99", e.g. "%s per month"
            // gives "$9.99 per month"; an empty configured string is shown as empty.
            String tempen = getString(R.string.buy_premium_btn_sub_1_month,"$9.99");

            if(config.has("month_up_t")){
                tempen = config.getString("month_up_t");
                if(!TextUtils.isEmpty(tempen)){
                    int x = tempen.indexOf("%s");
                    if(x>=0)
                        tempen = tempen.replace("%s","$9.99");
                }
            }
            monthPrice.setText(tempen);

            tempen = getString(R.string.buy_premium_btn_sub_1_month_des);
            if(config.has("month_down_t")){
                tempen = config.getString("month_down_t");
            }
            monthDesc.setText(tempen);


         // The year label follows the same pattern, but the default formats the resource with
         // "$39.9", while each "%s" in a configured "year_up_t" is replaced with "$3.33".
         tempen = getString(R.string.buy_premium_btn_sub_1_year,"$39.9");

            if(config.has("year_up_t")){
                tempen = config.getString("year_up_t");
                if(!TextUtils.isEmpty(tempen)){
                    int x = tempen.indexOf("%s");
                    if(x>=0)
                        tempen = tempen.replace("%s","$3.33");
                }
            }
            yearPrice.setText(tempen);

            tempen = getString(R.string.buy_premium_btn_sub_1_year_des);
            if(config.has("year_down_t")){
                tempen = config.getString("year_down_t");
            }
            yearDesc.setText(tempen);


            // Each background key holds a string that is passed to
            // MealUtils.createGradientDrawable; the literal shown is used when the key is absent.
            String config2 = "[0,'#FFFFFF','#FFFFFF']";
            if (config.has("month_up_b_c")) {
                config2 = config.getString("month_up_b_c");
            }
            GradientDrawable btn1 = MealUtils.createGradientDrawable(config2);
         // The plan boxes get a 1dp border and 10dp rounding on all four corners.
         btn1.setStroke(UiUtils.dpToPx(this, 1.0F), getResources().getColor(R.color.recipes_day_fab_unchecked));
            btn1.setCornerRadius(UiUtils.dpToPx(this, 10.0F));
            monthButton.setBackground(btn1);



            String config3 = "[0,'#FFDB6B','#FFDB6B']";
            if (config.has("month_down_b_c")) {
                config3 = config.getString("month_down_b_c");
            }
            GradientDrawable btn2 = MealUtils.createGradientDrawable(config3);

            float right = UiUtils.dpToPx(this, 10.0F);
            // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so the description strip has square top corners and 10dp bottom
            // corners.
            float[] radiusBtn2 = new float[]{0, 0, 0, 0, right, right, right, right};
            btn2.setCornerRadii(radiusBtn2);
            monthDesc.setBackground(btn2);


            String config4 = "[0,'#FFFFFF','#FFFFFF']";
            if (config.has("year_up_b_c")) {
                config4 = config.getString("year_up_b_c");
            }
            GradientDrawable btn3 = MealUtils.createGradientDrawable(config4);
            btn3.setStroke(UiUtils.dpToPx(this, 1.0F), getResources().getColor(R.color.recipes_day_fab_unchecked));
            btn3.setCornerRadius(UiUtils.dpToPx(this, 10.0F));
            yearButton.setBackground(btn3);



            String config5 = "[0,'#FFBC5E','#FFBC5E']";
            if (config.has("year_down_b_c")) {
                config5 = config.getString("year_down_b_c");
            }
            GradientDrawable btn4 = MealUtils.createGradientDrawable(config5);
            float right1 = UiUtils.dpToPx(this, 10.0F);
            float[] radiusBtn4 =new float[]{0, 0, 0, 0, right1, right1, right1, right1};
            btn4.setCornerRadii(radiusBtn4);
            yearDesc.setBackground(btn4);



            String cancelText = getString(R.string.tip_premium_cancel);
                if (config.has("bottom_t")) {
                    cancelText = config.getString("bottom_t");
                }
            cancelTip.setText(cancelText);
            int color6 = getResources().getColor(R.color.gray_9b);
            if (config.has("bottom_c")) {
                color6 = Color.parseColor(config.getString("bottom_c"));
            }
            cancelTip.setTextColor(color6);



            // The default badge text is the localized save string followed by " 66%"; "save_t"
            // replaces the whole text, percentage included.
            String saveText1 = getString(R.string.save) + " 66%";
            if (config.has("save_t")) {
                saveText1 = config.getString("save_t");
            }
            saveText.setText(saveText1);
            int color7 = getResources().getColor(R.color.white);
            if (config.has("save_c")) {
                color7 = Color.parseColor(config.getString("save_c"));
            }
            saveText.setTextColor(color7);



            int defContentColor = getResources().getColor(R.color.gray_9b);
            // The instruction resource is formatted with one character built from a code point;
            // Character.toChars returns the surrogate pair that a code point above the 16-bit
            // range needs in a Java string.
            String defContent = getString(R.string.buy_premium_instruction,new String(Character.toChars(0x1F4AA)));
            int contentTextColor = defContentColor;
            if (config.has("item_details_c")) {
                contentTextColor = Color.parseColor(config.getString("item_details_c"));
            }
            String cTempnew = defContent;
            if (config.has("item_details_t")) {
                cTempnew = config.getString("item_details_t");
            }
            // The details text is added to the container now only so the first posted pass can
            // read its measured height; that pass removes it and adds it back after the feature
            // rows.
            final TextView item = new TextView(this);
            item.setTextColor(contentTextColor);
            item.setText(cTempnew);
            item.setTextSize(14);
            item.setGravity(Gravity.CENTER);
            item.setTypeface(FontManager.getInstance().getRobotoTypeface());
            // Sets 30dp side margins; the second posted pass later edits this same params object
            // in place to set the top and bottom margins.
            LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            temp.leftMargin = UiUtils.dpToPx(this,30);
            temp.rightMargin = UiUtils.dpToPx(this,30);
            item.setLayoutParams(temp);
            scrollContainer.addView(item);

            // Posted so it runs after layout, when scrollView and item report real heights instead
            // of 0.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // config is static and cleared in onDestroy, so it may already be null when
                    // this runs; replacing it with an empty object again makes every key fall back
                    // to its default.
                    if (config == null) {
                        config = new JSONObject();
                    }
                    try {
                        int scrollHeight = scrollView.getHeight();
                        int contentHeight = item.getHeight();

                        int color1 = Color.parseColor("#FED951");
                        int color2 = getResources().getColor(R.color.black);
                        int txtColor = getResources().getColor(R.color.td_md_text_black);
                        if (config.has("item_hook_bg_c")) {
                            color1 = Color.parseColor(config.getString("item_hook_bg_c"));
                        }

                        if (config.has("item_hook_c")) {
                            color2 = Color.parseColor(config.getString("item_hook_c"));
                        }

                        int txtSize = 17;
                        if (config.has("item_text_s")){
                            txtSize = config.getInt("item_text_s");
                        }

                        if (config.has("item_text_c")){
                            txtColor = Color.parseColor(config.getString("item_text_c"));
                        }

                        // Three resource strings form the default list; a configured "item_text"
                        // array replaces it entirely, and its entries are read with getString.
                        JSONArray itemText = new JSONArray();
                        itemText.put(getString(R.string.buy_premium_content_1));
                        itemText.put(getString(R.string.buy_premium_content_2));
                        itemText.put(getString(R.string.iap_title));

                        if (config.has("item_text")){
                            itemText = config.getJSONArray("item_text");
                        }
                        Drawable drawable   = DrawableCompat.wrap(ContextCompat.getDrawable(MealBuyWhiteButtonActivity.this,R.drawable.hook_only));
                        DrawableCompat.setTint(drawable,color2);
                        // One tinted hook drawable and one oval background are created here and
                        // set on every row.
                        Drawable drawableBg = new GradientDrawable();
                        ((GradientDrawable)drawableBg).setShape(GradientDrawable.OVAL);
                        ((GradientDrawable)drawableBg).setColor(color1);


                        // Clears the container, including the details text added earlier, so the
                        // rows come first and the text is appended after them.
                        scrollContainer.removeAllViews();
                        for (int i = 0;i< itemText.length();i++) {
                            String txt = itemText.getString(i);
                            // Empty entries are skipped, so they leave no blank row.
                            if (TextUtils.isEmpty(txt)) {
                                continue;
                            }
                            View itemView = LayoutInflater.from(MealBuyWhiteButtonActivity.this)
                                    .inflate(R.layout.item_premium_content, scrollContainer, false);
                             ImageView img = (ImageView) itemView.findViewById(R.id.hook_iv);
                            TextView textView = (TextView) itemView.findViewById(R.id.item_content_tv);
                            img.setImageDrawable(drawable);
                            img.setBackground(drawableBg);
                            // setTextSize with a plain number uses sp, so "item_text_s" is in sp,
                            // with a default of 17.
                            textView.setTextSize(txtSize);
                            textView.setTextColor(txtColor);
                            textView.setText(txt);
                            LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The gap below each row is a tenth of the scroll view height, e.g. a
                            // height of 1000px gives 100px.
                            temp.bottomMargin = scrollHeight/10;
                            itemView.setLayoutParams(temp);
                            scrollContainer.addView(itemView);

                        }
                            // Posted again so the container has been laid out with the new rows
                            // before its height is read.
                            scrollContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(scrollContainer != null && item != null) {
                                        // push the details text to the bottom; if there is too little room, keep a minimum gap and show the white overlay
                                        int min = UiUtils.dpToPx(MealBuyWhiteButtonActivity.this, 12);
                                        int bottomMargin = UiUtils.dpToPx(MealBuyWhiteButtonActivity.this,
                                                20);
                                        int cHeight = scrollContainer.getHeight();
                                        // This is the space left above the details text once the
                                        // rows and the text fill the scroll view. With a scroll
                                        // height of 1000, rows of 600 and text of 150, it is 250;
                                        // that is above the 12dp minimum, so the text sits 250px
                                        // lower, the overlay is hidden and there is no bottom
                                        // margin. Rows of 900 give -50, so the margin is clamped
                                        // to 12dp, the overlay shows and a 20dp bottom margin is
                                        // added.
                                        int topMargin = scrollHeight -  cHeight - contentHeight;
                                        if (min > topMargin) {
                                            topMargin = min;
                                            scrollWhiteView.setVisibility(View.VISIBLE);
                                        } else {
                                            scrollWhiteView.setVisibility(View.GONE);
                                            bottomMargin = 0;
                                        }
                                        LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams)item.getLayoutParams();
                                        if(temp!=null) {
                                            temp.topMargin = topMargin;
                                            temp.bottomMargin = bottomMargin;
                                        }
                                        // addView uses the item's own layout params, whose margins
                                        // were just changed in place.
                                        scrollContainer.addView(item);
                                    }
                                }
                            });


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes the helper from the last plan tap, if there was one, before the activity is
        // torn down.
        if (purchaseHelper != null) {
            purchaseHelper.dispose();
        }
        super.onDestroy();
        // Clearing the static config here means a later launch does not reuse this config unless
        // setConfig is called again.
        config = null;
    }

    @Override
    public void setToolbar() {
        AppUtils.setStatusBarStyle(this, true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 104 are forwarded, and only after a purchase has been
        // started.
        if (requestCode == 104) {
           if (purchaseHelper != null) {
               purchaseHelper.onActivityResult(requestCode, resultCode, data);
           }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Both the month box and its description strip start the same monthly purchase.
            case R.id.btn_sub_1_month:
            case R.id.tv_sub_1_month_des:
                // Logs the tap to two separate trackers before the purchase flow begins.
                FeatureFlags.logRecipeBuyMonth(this, configCode);
                AnalyticsHelper.trackEvent(this, "meal_premium_wb " + configCode, "monthbutton");
                // The returned helper is stored so onActivityResult can forward results to it and
                // onDestroy can dispose it. Setup failures and inventory loads are ignored, so the
                // page stays open in those cases.
                purchaseHelper = unnamed.PurchaseHelper.purchaseMonthly(this, new PurchaseHelper.PurchaseListener() {
                    @Override
                    public void onSetupFailed() {

                    }

                    @Override
                    public void onInventoryLoaded() {

                    }

                    @Override
                    public void onPurchased() {
                        // On success an event is logged, every ad manager is released and the page
                        // closes.
                        AnalyticsHelper.trackEvent(MealBuyWhiteButtonActivity.this, "meal_premium_wb " + configCode, "success:month");
                        releaseAds(MealBuyWhiteButtonActivity.this);
                        finishWithTransition();
                    }
                });
                break;
            case R.id.btn_sub_1_year:
            case R.id.tv_sub_1_year_des:
                FeatureFlags.logRecipeBuyYear(this, configCode);
                AnalyticsHelper.trackEvent(this, "meal_premium_wb " + configCode, "yearbutton");
                // Same flow as the monthly plan, with "yearbutton" and "success:year" events.
                purchaseHelper = unnamed.PurchaseHelper.purchaseYearly(this, new PurchaseHelper.PurchaseListener() {
                    @Override
                    public void onSetupFailed() {

                    }

                    @Override
                    public void onInventoryLoaded() {

                    }

                    @Override
                    public void onPurchased() {
                        AnalyticsHelper.trackEvent(MealBuyWhiteButtonActivity.this, "meal_premium_wb " + configCode, "success:year");
                        releaseAds(MealBuyWhiteButtonActivity.this);
                        finishWithTransition();
                    }
                });
                break;
            case R.id.iv_close:
                // Closing records a "close" event and finishes without starting a purchase.
                AnalyticsHelper.trackEvent(this, "meal_premium_wb " + configCode, "close");
                finishWithTransition();
                break;
        }
    }

    /**
     * Static, so it can be called with any activity. It releases each ad manager in turn, and one
     * Throwable catch covers the whole block, so a failure in one call skips every manager after
     * it and is only logged.
     */
    public static void releaseAds(Activity activity) {
        try {
            AdmobBannerManager.getInstance().release(activity);
            AdmobBannerManager.getInstance().removeFromParent();
            FullScreenAdManager.getInstance().release(activity);
            BannerAdManager.getInstance().release(activity);
            BannerAdManager.getInstance().reset();
            TabletBannerAdManager.getInstance().release(activity);
            TabletBannerAdManager.getInstance().hide();
            CardAdManager.getInstance().release(activity);
            CardAdManager.getInstance().hide();
            SplashAdManager.getInstance().release(activity);
            FullScreenAdManager2.getInstance().release(activity);
            FullScreenAdManager3.getInstance().release(activity);
            StartPageAdManager.getInstance().release(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    private void finishWithTransition(){
        // finish comes first, and overridePendingTransition then sets the slide animations used
        // for this close.
        finish();
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
    }

}
