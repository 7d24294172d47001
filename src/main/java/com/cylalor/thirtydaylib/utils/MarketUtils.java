/*
 * Opens store or web links. A lazily created singleton offers openMarket, which pins the VIEW
 * intent to the com.android.vending package when isGooglePlayInstalled finds it, while the static
 * factories build intents for the caller to start. Every intent carries FLAG_ACTIVITY_NEW_TASK,
 * which lets it be started from a non-Activity context.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class MarketUtils {

    private static MarketUtils instance = null;

    private MarketUtils() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MarketUtils getInstance() {
        if (instance == null) {
            instance = new MarketUtils();
        }
        return instance;
    }

    public void openMarket(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isGooglePlayInstalled(context) == true) {
                intent.setPackage("com.android.vending");
            }
            // If no activity handles the intent, the exception is printed and nothing opens.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns true if the installed-package list contains com.android.vending, or else if
     * GoogleApiAvailability reports Play services as SUCCESS. Failures in either check are printed
     * and treated as not found.
     */
    public boolean isGooglePlayInstalled(Context context) {
        try {
            List<PackageInfo> installedPackages = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (installedPackages != null && installedPackages.size() > 0) {
                for (PackageInfo pi : installedPackages) {
                    if (!TextUtils.isEmpty(pi.packageName)) {
                        if (pi.packageName.equals("com.android.vending")) {
                            return true;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always pins the store package. The catch builds the same intent without a package; if
     * Uri.parse or Intent construction throws there again, the exception propagates.
     */
    public static Intent createMarketIntent(Context c, String url) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Same as createMarketIntent but without a package, so the system chooses any app that can
     * view the URL.
     */
    public static Intent createViewIntent(Context c, String url) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
