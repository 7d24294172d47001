package com.zj.lib.recipes.promote;

import android.content.Context;

import com.cc.promote.PromoteManager;

/**
 * Starts the cross-promotion SDK for the recipe ads, with the SDK's cache in the app's cache folder.
 */
public class PromoteHelper {

    public static void init(Context context) {
        PromoteManager.init(context, null, context.getCacheDir().getPath());
    }
}
