/*
 * Tells whether a package is installed by asking PackageManager for its info: a found package
 * gives true, and NameNotFoundException gives false. One shared instance is created lazily under a
 * lock.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the mail apps the feedback e-mail prefers are installed.
 */
public class AppInstallChecker {

    private static AppInstallChecker instance;

    public static synchronized AppInstallChecker getInstance() {
        if (instance == null) {
            instance = new AppInstallChecker();
        }
        return instance;
    }

    public boolean isGmailInstalled(Context context) {
        return isInstalled(context, "com.google.android.gm");
    }

    public boolean isEmailAppInstalled(Context context) {
        return isInstalled(context, "com.android.email");
    }

    /**
     * Flags 0 asks only for the basic package info, and the returned info is not used.
     */
    private boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
