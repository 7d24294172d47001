// Stand-in for the recipes library's house-ad callback com.zj.lib.recipes.promote.ad.AdCallback.
package com.zj.lib.recipes.promote.ad;

public interface AdCallback {
    void onAdFinished();
}
