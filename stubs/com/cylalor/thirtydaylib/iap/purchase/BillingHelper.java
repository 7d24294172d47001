// Stand-in for the in-app billing helper (Play billing v3 sample code) that talks to the store,
// com.cylalor.thirtydaylib.iap.purchase.BillingHelper. There is no store here, so billing always
// answers unpaid: setup succeeds, the inventory holds no purchases and a purchase flow ends
// cancelled. Only tests may make it paid, by filling ownedSkus.
package com.cylalor.thirtydaylib.iap.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    /** Hears the inventory query (the app's name for it). */
    public interface OnSetupListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    static final int RESPONSE_OK = 0;
    static final int USER_CANCELLED = -1005;

    /** The SKUs the store reports owned. Only tests fill it; no app code may. */
    static final List<String> ownedSkus = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus,
                                    final OnSetupListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                for (String sku : ownedSkus) {
                    inventory.addPurchase(new Purchase(sku));
                }
                listener.onQueryInventoryFinished(new BillingResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseListener listener) {
        finishPurchase(sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseListener listener) {
        finishPurchase(sku, listener);
    }

    private void finishPurchase(final String sku, final OnPurchaseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ownedSkus.contains(sku)) {
                    listener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Success"), new Purchase(sku));
                } else {
                    listener.onPurchaseFinished(new BillingResult(USER_CANCELLED, "User canceled."), null);
                }
            }
        });
    }

    /** No store screen is ever started, so there is no result to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        dispose();
    }

    /** Drops the answers not yet delivered. */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
