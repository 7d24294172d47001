/*
 * Returns a new 30-day plan grid fragment on each call.
 */
package com.zj.lib.recipes.fragment;

import android.support.v4.app.Fragment;

public class RecipesFragmentFactory {
    public static Fragment create() {
        return new Recipes30DaysFragment();
    }
}
