/*
 * Static helpers that start subscription purchases through the library's PurchaseHelper and keep
 * the purchase level as the integer iab_type in AppPrefs: 0 for none, 2 for monthly, 3 for yearly.
 * When DebugFlags.debug is set no store call is made: checkPurchase returns at once and a purchase
 * is recorded directly.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.cylalor.thirtydaylib.utils.AppPrefs;

public class PurchaseHelper {

    public static void checkPurchase(Activity activity) {
        if (DebugFlags.debug) {
            return;
        }

        // The helper disposes itself once the inventory has loaded; the purchase and setup-failure
        // callbacks do nothing here.
        final com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper helper = new com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper(activity, true);
        helper.setListener(new com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper.PurchaseListener() {
            @Override
            public void onPurchased() {

            }

            @Override
            public void onSetupFailed() {

            }

            @Override
            public void onInventoryLoaded() {
                if (helper != null) {
                    helper.dispose();
                }
            }
        });
    }

    public static com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper purchaseMonthly(Activity activity, com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper.PurchaseListener listener) {
        return  purchase(activity, listener, "abs2.recipe.monthly", 2);
    }

    public static com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper purchaseYearly(Activity activity, com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper.PurchaseListener listener) {
        return  purchase(activity, listener, "abs2.recipe.yearly", 3);
    }

    /**
     * In debug the listener gets onSetupFailed, the level is raised to iabType and null is
     * returned; otherwise the returned helper has already started buying the sku.
     */
    private static com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper purchase(Activity activity, com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper.PurchaseListener listener, String sku, int iabType) {
        if (DebugFlags.debug) {
            if (listener != null) {
                listener.onSetupFailed();
            }
            PurchaseHelper.upgradeIabType(activity, iabType);
            return null;
        }

        com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper helper = new com.cylalor.thirtydaylib.iap.purchase.PurchaseHelper(activity);
        helper.setListener(listener);
        helper.startPurchase(sku);
        return helper;
    }

    /**
     * Only raises the stored level: with 3 stored, a call with 2 leaves 3.
     */
    public static void upgradeIabType(Context context, int newType) {
        int oldType = AppPrefs.getInt2(context, "iab_type", 0);
        if (newType > oldType) {

            AppPrefs.putInt2(context, "iab_type", newType);
        }
    }

    /**
     * Overwrites the level, yearly winning over monthly: both true gives 3, neither gives 0.
     */
    public static void setIabType(Context context, boolean monthly, boolean yearly) {
        int iabType = yearly ? 3 : (monthly ? 2 : 0);
        AppPrefs.putInt2(context, "iab_type", iabType);


    }

    /**
     * Any stored level of 1 or more counts as purchased.
     */
    public static boolean hasPurchased(Context context) {
        int type = AppPrefs.getInt2(context, "iab_type", 0);
        return type >= 1;
    }

    public static boolean isYearly(Context context) {
        int type = AppPrefs.getInt2(context, "iab_type", 0);
        return type >= 2;
    }

}
