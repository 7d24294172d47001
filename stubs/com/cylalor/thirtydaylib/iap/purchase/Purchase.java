// Stand-in for the in-app billing helper's purchase (Play billing v3 sample code),
// com.cylalor.thirtydaylib.iap.purchase.Purchase: one owned SKU.
package com.cylalor.thirtydaylib.iap.purchase;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
