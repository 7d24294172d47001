/*
 * Builds and launches a feedback email. Each entry point gathers an optional crash.log attachment
 * from the storage path, an app-version string and a device summary (model, OS release, screen
 * size, locale, time zone), then sends an ACTION_SEND_MULTIPLE intent with a fixed recipient and a
 * subject formatted from string resources. The intent is first pinned to a detected mail app
 * package; if no activity handles it, an identical intent without a package is retried, and a
 * second failure is only logged. shouldAttachCrashLog decides whether attachments are gathered and
 * added, and it returns true.
 */
package com.cylalor.thirtydaylib.utils;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.cylalor.thirtydaylib.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class FeedbackUtils {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void sendFeedbackEmail(final Context context) {

        // Named ignore but used as the attach flag: when true, the crash log is looked up and the
        // stream extra is added to the intent.
        boolean ignore = shouldAttachCrashLog(context);

        final ArrayList<Uri> uris = new ArrayList<>();
        if (ignore) {
            try {

                String path = com.cylalor.thirtydaylib.utils.StorageUtils
                        .getStoragePath(context);

                // The log is expected directly under the path from StorageUtils; for example, path
                // "/x" gives "/x/crash.log". If the file is absent, uris stays empty.
                File f = new File(path + "/" + "crash.log");

                if (f != null && f.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri u = FileProvider.getUriForFile(context, "loseweight.weightloss.absworkout.fileprovider", f);
                        uris.add(u);
                    } else {
                        Uri u = Uri.fromFile(f);
                        uris.add(u);
                    }
                }
            } catch (Exception e) {
                AnalyticsUtils.logException(context, "FeedbackUtils-1", e, false);
                e.printStackTrace();
            }
        }

        // Stays empty if the package lookup fails, so the body then reads "(App , Model ...".
        String appversion = "";
        try {
            Properties properties = new Properties();
            InputStream in = null;
            // A missing or unreadable config.properties only leaves properties empty; the
            // IOException is caught here so the version lookup below still runs.
            try {
                in = context.getAssets().open("config.properties");
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Optional suffix from the asset. For example, versionName "1.2" with version=beta
            // gives "v1.2beta"; without the key the result is "v1.2".
            String debugVersion = properties.containsKey("version") ? properties
                    .getProperty("version") : "";
            appversion = "v"
                    + context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName
                    + debugVersion;
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticsUtils.logException(context, "EmailUtils-1", e, false);
            e.printStackTrace();
        }

        StringBuffer sb = new StringBuffer();
        sb.append("\n\n");
        sb.append(context.getString(R.string.td_feedback_mail_text));
        sb.append("(App " + appversion);
        sb.append(", Model " + Build.MODEL);
        sb.append(", OS v" + Build.VERSION.RELEASE);
        sb.append(", Screen ");
        sb.append(context.getResources().getDisplayMetrics().widthPixels + "x"
                + context.getResources().getDisplayMetrics().heightPixels);
        sb.append(", ");
        // Formatted as language, " _ ", country, for example "en _ US"; country is empty for
        // locales without one.
        Locale l = context.getResources().getConfiguration().locale;
        sb.append(l.getLanguage() + " _ " + l.getCountry());
        sb.append(", ");
        // Short, non-daylight display name of the device's default time zone.
        sb.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        sb.append(")");

        System.out.println(sb.toString());

        // The title resource is used as a format string, with the app name as its one argument.
        String str = String.format(
                context.getString(R.string.td_feedback_email_title),
                context.getString(R.string.app_name));

        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            // ACTION_SEND_MULTIPLE expects the attachments as an ArrayList of Uri under
            // EXTRA_STREAM, which the generic type accommodates.
            emailIntent.setType("application/octet-stream");
            String aEmailList[] = { "support@mail.example" };
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    aEmailList);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, str);
            emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            // The stream extra is added whenever the flag is set, even if no crash log was found
            // and the list is empty.
            if (ignore) {
                emailIntent.putParcelableArrayListExtra(
                        android.content.Intent.EXTRA_STREAM, uris);
            }

            // Pins the intent to com.google.android.gm when AppInstallChecker reports it,
            // otherwise to com.android.email. If neither is reported, no package is set and the
            // system picks a handler.
            if (AppInstallChecker.getInstance().isGmailInstalled(context)) {
                emailIntent.setPackage("com.google.android.gm");
            } else if (AppInstallChecker.getInstance().isEmailAppInstalled(context)) {
                emailIntent.setPackage("com.android.email");
            }
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            AnalyticsUtils.logException(context, "EmailUtils-2", e, false);
            try {
                e.printStackTrace();
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("application/octet-stream");
                String aEmailList[] = { "support@mail.example" };
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        aEmailList);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, str);
                emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                if (ignore) {
                    emailIntent.putParcelableArrayListExtra(
                            android.content.Intent.EXTRA_STREAM, uris);
                }
                context.startActivity(emailIntent);
            } catch (ActivityNotFoundException e1) {
                AnalyticsUtils.logException(context, "EmailUtils-3", e1, false);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Same flow as sendFeedbackEmail, except the caller's message leads the body and the version
     * omits the config.properties suffix.
     */
    public static void sendFeedbackEmailWithMessage(final Context context, String message) {
        boolean ignore = shouldAttachCrashLog(context);

        final ArrayList<Uri> uris = new ArrayList<>();
        // Crash-log lookup is identical to sendFeedbackEmail, including the API 24 content-URI
        // branch.
        if (ignore) {
            try {
                String path = com.cylalor.thirtydaylib.utils.StorageUtils
                        .getStoragePath(context);

                File f = new File(path + "/" + "crash.log");

                if (f != null && f.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri u = FileProvider.getUriForFile(context, "loseweight.weightloss.absworkout.fileprovider", f);
                        uris.add(u);
                    } else {
                        Uri u = Uri.fromFile(f);
                        uris.add(u);
                    }
                }
            } catch (Exception e) {
                AnalyticsUtils.logException(context, "FeedbackUtils-1", e, false);
                e.printStackTrace();
            }
        }

        String appversion = "";
        try {
            appversion = "v"
                    + context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticsUtils.logException(context, "EmailUtils-1", e, false);
            e.printStackTrace();
        }

        StringBuffer sb = new StringBuffer();
        // The user's text comes first, followed by a blank line and the device summary.
        sb.append(message);
        sb.append("\n\n");
        sb.append(context.getString(R.string.td_feedback_mail_text));
        sb.append("(App " + appversion);
        sb.append(", Model " + Build.MODEL);
        sb.append(", OS v" + Build.VERSION.RELEASE);
        sb.append(", Screen ");
        sb.append(context.getResources().getDisplayMetrics().widthPixels + "x"
                + context.getResources().getDisplayMetrics().heightPixels);
        sb.append(", ");
        Locale l = context.getResources().getConfiguration().locale;
        sb.append(l.getLanguage() + " _ " + l.getCountry());
        sb.append(", ");
        sb.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        sb.append(", ");
        // Appends fixed text and separators after the time zone, closing the summary with "):".
        sb.append("engine " + " " + " / " + " ");
        sb.append(", ");
        sb.append(", ");
        sb.append("):");

        System.out.println(sb.toString());

        String str = String.format(
                context.getString(R.string.td_feedback_email_title),
                context.getString(R.string.app_name));

        try {
            Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("application/octet-stream");
            String aEmailList[] = { "support@mail.example" };
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    aEmailList);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, str);
            emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            if (ignore) {
                emailIntent.putParcelableArrayListExtra(
                        android.content.Intent.EXTRA_STREAM, uris);
            }

            if (AppInstallChecker.getInstance().isGmailInstalled(context)) {
                emailIntent.setPackage("com.google.android.gm");
            } else if (AppInstallChecker.getInstance().isEmailAppInstalled(context)) {
                emailIntent.setPackage("com.android.email");
            }
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            AnalyticsUtils.logException(context, "EmailUtils-2", e, false);
            try {
                e.printStackTrace();
                Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("application/octet-stream");
                String aEmailList[] = { "support@mail.example" };
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        aEmailList);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, str);
                emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                if (ignore) {
                    emailIntent.putParcelableArrayListExtra(
                            android.content.Intent.EXTRA_STREAM, uris);
                }
                context.startActivity(emailIntent);
            } catch (ActivityNotFoundException e1) {
                AnalyticsUtils.logException(context, "EmailUtils-3", e1, false);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Gate for both senders' attachment handling; returning true means the crash log is looked up
     * and the stream extra is always added.
     */
    public static boolean shouldAttachCrashLog(Context context) {

        return true;
    }
}
