/*
 * Maps the monthly SKU to 2 and the yearly SKU to 3; any other value, null included, gives -1.
 */
package com.cylalor.thirtydaylib.iap.purchase;

public class SubscribeSkuType {
    public static int getSkuType(String sku){
        if("abs2.recipe.monthly".equals(sku)){
            return 2;
        } else if("abs2.recipe.yearly".equals(sku)){
            return 3;
        } else {
            return -1;
        }
    }
}
