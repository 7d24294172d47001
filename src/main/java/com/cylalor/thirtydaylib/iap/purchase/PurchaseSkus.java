package com.cylalor.thirtydaylib.iap.purchase;

import java.util.Arrays;
import java.util.List;

/**
 * The meal-plan subscriptions whose purchases the inventory check looks up.
 */
public class PurchaseSkus {
    public static List<String> getSkus() {
        return Arrays.asList("abs2.recipe.monthly", "abs2.recipe.yearly");
    }
}
