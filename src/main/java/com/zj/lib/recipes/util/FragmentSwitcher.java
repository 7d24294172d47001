/*
 * Replaces the container's fragment under a tag. commitAllowingStateLoss lets this run after state
 * is saved, though the change may then be lost on restore.
 */
package com.zj.lib.recipes.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentSwitcher {
    public static void replaceFragment(FragmentManager manager, int containerId, Fragment fragment, String tag) {
        manager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }
}
