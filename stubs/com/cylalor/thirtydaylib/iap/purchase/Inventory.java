// Stand-in for the in-app billing helper's inventory (Play billing v3 sample code),
// com.cylalor.thirtydaylib.iap.purchase.Inventory: the purchases the store reports owned.
package com.cylalor.thirtydaylib.iap.purchase;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
