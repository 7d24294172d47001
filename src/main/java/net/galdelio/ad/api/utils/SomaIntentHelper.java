/*
 * Opens a URL by trying several targets in turn and stopping at the first that starts without
 * throwing. Store links go to the Play Store app, http links to launches pinned first to Chrome
 * and then to the WebView shell, and anything still unopened to an unpinned view intent.
 */
package net.galdelio.ad.api.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.c_2;

public class SomaIntentHelper {
    public static boolean openUrl(Context context, String url) {
        // Stays true unless the last, unpinned launch throws, so the method returns false only
        // when every attempt it made has failed.
        boolean result = true;
        boolean opened = false;
        Intent intent;
        // Store links go to the Play Store app first
        try {
            if (url.startsWith("market") || url.startsWith("https://play.google.com/store/apps/d") || url.startsWith("http://play.google.com/store/apps/d")) {
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                intent.setPackage("com.android.vending");
                intent.addFlags(268435456);
                context.startActivity(intent);
                opened = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Then a custom tab in Chrome, then in the Chromium WebView shell
        c_2 customTabsIntent;
        try {
            // A "market" URL fails this check, so after a failed store launch it goes straight to
            // the unpinned intent, while an https Play link still gets both pinned attempts.
            if (!opened && url.startsWith("http")) {
                customTabsIntent = new c_2.a_2().a();
                customTabsIntent.a.addFlags(268435456);
                customTabsIntent.a.setPackage("com.android.chrome");
                customTabsIntent.a(context, Uri.parse(url));
                opened = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (!opened && url.startsWith("http")) {
                customTabsIntent = new c_2.a_2().a();
                customTabsIntent.a.addFlags(268435456);
                customTabsIntent.a.setPackage("org.chromium.webview_shell");
                customTabsIntent.a(context, Uri.parse(url));
                opened = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Last resort: any app that handles the view intent
        if (!opened) {
            try {
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setData(Uri.parse(url));
                viewIntent.addFlags(268435456);
                context.startActivity(viewIntent);
            } catch (Throwable e) {
                e.printStackTrace();
                // opened is always false at this point, so this reports failure.
                result = opened;
            }
        }
        return result;
    }
}
