/*
 * Runs in-app subscription purchases for two SKUs on top of BillingHelper and reports outcomes
 * through PurchaseListener. Construction sets up a BillingHelper; when setup succeeds, it queries
 * inventory for PurchaseSkus.getSkus(), records which SKU is owned through
 * unnamed.PurchaseHelper.setIabType and fires onInventoryLoaded. startPurchase swaps in a freshly
 * set up helper and launches the purchase flow, whose outcome arrives in onPurchaseFinished via
 * results passed to onActivityResult. The billingHelper field is the shared state: dispose and
 * updateSubscribeState null it, after which callbacks and forwarded results do nothing. Many
 * failure paths end in updateSubscribeState.
 */
package com.cylalor.thirtydaylib.iap.purchase;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.utils.DebugLogger;
import com.obrobex.firebase_analytics.AnalyticsHelper;

public class PurchaseHelper implements BillingHelper.OnSetupListener, BillingHelper.OnSetupFinishedListener,
        BillingHelper.OnPurchaseListener {
    /**
     * When true, updateSubscribeState never consults the activity filter and only disposes the
     * helper.
     */
    private boolean skipCheck = false;

    /**
     * Every callback below is guarded by a listener null check, so a listener set after an event
     * never hears of it.
     */
    public interface PurchaseListener{
        //校验是否订阅结束
        void onInventoryLoaded();

        /**
         * 购买成功
         */
        void onPurchased();

        /**
         * 初始化购买失败
         */
        void onSetupFailed();
    }
    /**
     * Set once the activity filter accepts, which stops later filter runs; it is reset only by
     * setupBillingHelper, which only the constructors call.
     */
    private boolean subscribeFlag = false;
    private  BillingHelper billingHelper;
    private Activity activity;
    private PurchaseListener listener;

    public PurchaseHelper(Activity activity) {
        this.activity = activity;
        setupBillingHelper();
    }

    public PurchaseHelper(Activity activity, boolean skipCheck) {
        this.activity = activity;
        this.skipCheck = skipCheck;
        setupBillingHelper();
    }

    /**
     * Passes this object as the setup listener, so a successful setup continues in onSetupFinished
     * below with the inventory query.
     */
    private void setupBillingHelper() {
        subscribeFlag = false;
        DebugLogger.log("MyIabHelper" + "IabHelper init");
        AnalyticsHelper.logEvent(activity,"IabHelper","init");
        billingHelper = new BillingHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.startSetup(this);
    }

    public void setListener(PurchaseListener listener){
        this.listener = listener;
    }

    /**
     * Without Play Services the attempt ends in updateSubscribeState and no listener method is
     * called.
     */
    public void startPurchase(final String sku) {
        AnalyticsHelper.logEvent(activity,"IabHelper购买","startPurchase");
        DebugLogger.log("MyIabHelper" + "IabHelper startPurchase");
        this.sku = sku;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            AnalyticsHelper.logEvent(activity,"IabHelper购买","no GooglePlayService");
            DebugLogger.log("MyIabHelper" + " GooglePlayServicesAvailable " + false);
            updateSubscribeState(activity);
        } else {
            try {
                // Any existing helper, including the one from construction, is released and
                // replaced; purchase only runs after this new helper's setup succeeds.
                if(billingHelper != null) {
                    billingHelper.release();
                    billingHelper = null;
                }
                billingHelper = new BillingHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
                billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        AnalyticsHelper.logEvent(activity,"IabHelper购买","startPurchase onIabSetupFinished");
                        // On failure the listener hears onSetupFailed before updateSubscribeState
                        // disposes the new helper.
                        if(result.isFailure()){
                            AnalyticsHelper.logEvent(activity,"IabHelper购买","startPurchase onIabSetupFinished result isFailure");
                            DebugLogger.log("MyIabHelper" + "startPurchase onIabSetupFinished result isFailure");
                            if(listener != null){
                                listener.onSetupFailed();
                            }
                            updateSubscribeState(activity);
                        } else {
                            AnalyticsHelper.logEvent(activity,"IabHelper购买","startPurchase onIabSetupFinished result success");
                            purchase(sku);
                        }
                    }
                });
            }catch (Exception e){
                // Exceptions from release, construction or starting setup end the attempt through
                // updateSubscribeState.
                AnalyticsHelper.logEvent(activity,"IabHelper购买","startPurchase Exception " + e.toString());
                DebugLogger.log("Exception " + e.toString());
                e.printStackTrace();
                updateSubscribeState(activity);
            }
        }
    }

    private String sku;

    /**
     * Empty or unlisted SKUs are dropped after logging, without updateSubscribeState;
     * "abs2.recipe.weekly", for example, fails isValidSubscribeSku and returns.
     */
    private void purchase(String sku){
        DebugLogger.log("MyIabHelper" + "IabHelper purchase");
        if (TextUtils.isEmpty(sku)) {
            AnalyticsHelper.logEvent(activity,"IabHelper购买","purchase sku empty");
            DebugLogger.log("MyIabHelper" + " purchase Empty(mSku)");
            return;
        }
        if (!isValidSubscribeSku(sku)) {
            AnalyticsHelper.logEvent(activity,"IabHelper购买","purchase sku incorrect");
            DebugLogger.log("MyIabHelper" + " purchase !isSubscribeSku(mSku)");
            return;
        }
        // The helper is null if dispose ran before this call; then nothing is launched and no
        // state update follows.
        if (billingHelper == null){
            AnalyticsHelper.logEvent(activity,"IabHelper购买","purchase mHelper is null");
            DebugLogger.log("MyIabHelper" + " purchase mHelper == null");
        } else {
            try {
                if(isSubscribeSku2(sku)){
                    DebugLogger.log("MyIabHelper" +" purchase sku");
                    // The purchase outcome is delivered to onPurchaseFinished on this object.
                    billingHelper.launchSubscriptionPurchaseFlow(activity, sku,  104, this);
                }else {
                    DebugLogger.log("MyIabHelper" +" purchase Nosku");
                    billingHelper.launchPurchaseFlow(activity, sku,  104 , this);
                }
            }catch (Exception e){
                AnalyticsHelper.logEvent(activity,"IabHelper购买","purchase Exception = "+e.toString());
                DebugLogger.log("Exception = "+e.toString());
                e.printStackTrace();
                updateSubscribeState(activity);
            }
        }
    }

    /**
     * Handles only the setup started by the constructor; the setup in startPurchase uses its own
     * anonymous listener.
     */
    @Override
    public void onSetupFinished(BillingResult result) {
        DebugLogger.log("MyIabHelper" +"onIabSetupFinished purchase");
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            AnalyticsHelper.logEvent(activity,"IabHelper购买","onIabSetupFinished result false");
            DebugLogger.log("Problem setting up in-app billing: " + result);
            updateSubscribeState(activity);
        } else {
            if (billingHelper == null) {
                AnalyticsHelper.logEvent(activity,"IabHelper购买","onIabSetupFinished mHelper == null");
                DebugLogger.log("onIabSetupFinished mHelper == null");
                updateSubscribeState(activity);
            } else {
                try {
                    // Results arrive in onQueryInventoryFinished on this object.
                    billingHelper.queryInventoryAsync(true, null, PurchaseSkus.getSkus(), this);
                }catch (Exception e){
                    AnalyticsHelper.logEvent(activity,"IabHelper购买","onIabSetupFinished Exception " + e.toString());
                    DebugLogger.log("Error querying inventory. Another async operation in progress." );
                    updateSubscribeState(activity);
                }
            }
        }
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        DebugLogger.log("MyIabHelper" + "onIabSetupFinished onQueryInventoryFinished");
        AnalyticsHelper.logEvent(activity,"IabHelper查询","onQueryInventoryFinished");
        // If the helper was disposed before the query returned, the result is ignored and the
        // listener gets no callback.
        if (billingHelper == null){
            AnalyticsHelper.logEvent(activity,"IabHelper查询","mHelper == null");
            DebugLogger.log("onQueryInventoryFinished mHelper == null");
        } else {
            // A failed query returns without notifying the listener or changing the stored type.
            if (result.isFailure()) {
                AnalyticsHelper.logEvent(activity,"IabHelper查询","result failure");
                DebugLogger.log("Failed to query inventory: " + result);
                return;
            }else {
                boolean isMonthly = false;
                boolean isYearly = false;
                Purchase monthly = inventory.getPurchase("abs2.recipe.monthly");
                Purchase yearly = inventory.getPurchase("abs2.recipe.yearly");
                // Monthly wins: with both purchases present, setIabType gets isMonthly true and
                // isYearly false; with neither, both are false.
                if (monthly != null ) {
                    isMonthly = true;
                    AnalyticsHelper.logEvent(activity,"IabHelper查询","setSubscribeType SUBSCRIBE_TYPE_MONTHLY");
                    DebugLogger.log("setSubscribeType "+ "SUBSCRIBE_TYPE_MONTHLY");

                } else   {
                    if(yearly != null) {
                        isYearly = true;
                        AnalyticsHelper.logEvent(activity,"IabHelper查询","setSubscribeType SUBSCRIBE_TYPE_YEARLY_FREE_7");
                        DebugLogger.log("setSubscribeType "+ "SUBSCRIBE_TYPE_YEARLY");
                    }
                }
                unnamed.PurchaseHelper.setIabType(activity, isMonthly, isYearly);
                if(listener != null){
                    listener.onInventoryLoaded();
                }
            }
        }
    }

    /**
     * Passes the hosting Activity's results to handleActivityResult; once dispose has nulled the
     * helper, they are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent imData){
        if(billingHelper != null) {
            billingHelper.handleActivityResult(requestCode, resultCode, imData);
        }
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase info) {
        DebugLogger.log("MyIabHelper" +"onIabSetupFinished onIabPurchaseFinished");
        AnalyticsHelper.logEvent(activity,"IabHelper购买结束","购买结束");
        // A null result is treated as a failure and goes to updateSubscribeState.
        if (result == null ){
            AnalyticsHelper.logEvent(activity,"IabHelper购买结束","result == null");
            updateSubscribeState(activity);
            DebugLogger.log("onIabPurchaseFinished result == null");
        }else {
            DebugLogger.log("MyIabHelper" +" onIabPurchaseFinished "+result.getResponse()+" "+result.getMessage());
            if (info == null){
                // Response -1005 is logged as a user cancel and, unlike other codes, skips
                // updateSubscribeState, so the helper is not disposed.
                if(result.getResponse() == -1005){
                    AnalyticsHelper.logEvent(activity,"IabHelper购买结束","用户取消");
                    DebugLogger.log("onIabPurchaseFinished 用户取消");
                }else {
                    AnalyticsHelper.logEvent(activity,"IabHelper购买结束","info == null");
                    updateSubscribeState(activity);
                    DebugLogger.log("onIabPurchaseFinished info == null");
                }
            } else {
                if (result.isSuccess()) {
                    AnalyticsHelper.logEvent(activity,"IabHelper购买结束","result success");
                    DebugLogger.log("result isSuccess");
                    if(listener != null){
                        listener.onPurchased();
                    }
                    // Disposal follows onPurchased, so the listener runs while the helper still
                    // exists.
                    dispose();
                    // Example: "abs2.recipe.yearly" maps to 3 and upgradeIabType(activity, 3)
                    // runs; an unknown SKU maps to -1 and no upgrade happens.
                    int iabType = SubscribeSkuType.getSkuType(info.getSku());
                    AnalyticsHelper.logEvent(activity,"IabHelper购买结束","purchaseType = "+iabType);
                    if(iabType != - 1) {
                        DebugLogger.log("result isSuccess purchaseType = " + iabType);
                        unnamed.PurchaseHelper.upgradeIabType(activity, iabType);
                    }
                }
                else {
                    if(result.getResponse() == -1005){
                        AnalyticsHelper.logEvent(activity,"IabHelper购买结束","用户取消");
                        DebugLogger.log("onIabPurchaseFinished 用户取消");
                    }else {
                        updateSubscribeState(activity);
                        AnalyticsHelper.logEvent(activity,"IabHelper购买结束","result false "+result.getMessage());
                        DebugLogger.log("onIabPurchaseFinished result false "+result.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Exceptions from disposal are swallowed and the field is nulled regardless, so later calls
     * see no helper.
     */
    public void dispose(){
        if(billingHelper != null) {
            try {
                billingHelper.dispose();
            }catch (Exception e){
                e.printStackTrace();
            }
            billingHelper = null;
        }
    }

    /**
     * The filter runs only when skipCheck is false, no earlier call was accepted and the filter
     * exists; the helper is disposed in every case.
     */
    public void updateSubscribeState(Activity activity){
        if(!skipCheck && !subscribeFlag) {
            if (ThirtyDayManager.getInstance(activity).activityFilter != null) {
                if (ThirtyDayManager.getInstance(activity).activityFilter.accept(activity)) {
                    subscribeFlag = true;
                }
            }
        }
        dispose();
    }

    /**
     * Exact match on the two SKU strings; sku must be non-null, which purchase ensures with its
     * empty check first.
     */
    private boolean isSubscribeSku2(String sku) {
        if( sku.equals("abs2.recipe.monthly")|| sku.equals("abs2.recipe.yearly")){
            return  true;
        }
        return  false;
    }

    private boolean isValidSubscribeSku(String sku) {
        if( sku.equals("abs2.recipe.monthly")|| sku.equals("abs2.recipe.yearly")){
            return  true;
        }
        return  false;
    }

}
