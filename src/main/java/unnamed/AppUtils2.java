/*
 * Static helpers for the card views. They check whether a package is installed, remembering
 * results in the shared SelfSpreadManager.cache map. They also read screen width and convert dp to
 * pixels from the display metrics, build a gradient from a three-element JSON array, and open a
 * store link with a fallback to any handler. Failures in the package lookup, gradient parsing and
 * store launch are caught and end as false, null or a no-op.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cylalor.selfspread.SelfSpreadManager;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils2 {

    /**
     * An unknown package name makes getPackageInfo throw; that is swallowed, so info stays null
     * and the result is false.
     */
    public static boolean isAppInstalled(Context ctx, String pkg) {
        PackageInfo info = null;
        try {
            info = ctx.getPackageManager().getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {

        } catch (Error e) {

        }
        if (info == null) {
            Log.e("AppUtils", "No:" + pkg);
            return false;
        }
        return true;
    }

    /**
     * Memoizes isAppInstalled per package name; once an entry exists, the package manager is not
     * asked again for that name.
     */
    public static boolean isAppInstalledCached(final Context ctx, final String pkg, boolean clearCache) {
        // With clearCache true the method returns false at once, without reading or storing
        // anything.
        if(clearCache){
            return false;
        }
        else {
            if (SelfSpreadManager.cache.containsKey(pkg)) { // hit the cache
                return SelfSpreadManager.cache.get(pkg);
            }
            else {
                boolean result = isAppInstalled(ctx, pkg);
                SelfSpreadManager.cache.put(pkg, result); // Put in cache
                return result;
            }
        }
    }

    public static int getScreenWidth(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Expects an orientation number followed by two colour strings that Color.parseColor accepts.
     * For example [1, "#000000", "#FFFFFF"] gives a top-to-bottom gradient from black to white.
     * Orientation 0, or any number other than 1, gives left-to-right.
     */
    public static GradientDrawable createGradientDrawable(String jsonString) {
        GradientDrawable gradientDrawable = null;
        try {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Text that is not a JSON array, or an array of any other length, returns null; a
            // colour parseColor rejects throws, is caught below and also gives null.
            if (jsonArray != null && jsonArray.length() == 3) {
                GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                int orientationInt = jsonArray.optInt(0);
                if (orientationInt == 0) {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                } else if (orientationInt == 1) {
                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                }
                int[] colors = new int[2];
                String from = jsonArray.optString(1);
                String to = jsonArray.optString(2);
                colors[0] = Color.parseColor(from);
                colors[1] = Color.parseColor(to);
                gradientDrawable = new GradientDrawable(orientation, colors);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return gradientDrawable;
    }

    public static int dpToPx(Context ctx,float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5, giving
        // 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Does nothing for a null activity or an empty link. The first intent is pinned to the Play
     * Store package. If starting it throws, the same view intent is sent without a package so any
     * app that handles the link can open it.
     */
    public static void openInPlayStore(final Activity ctx, final String link) {
        if (ctx == null || TextUtils.isEmpty(link)) {

            return;
        }
        try {
            Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            uriIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uriIntent.setPackage("com.android.vending");
            ctx.startActivity(uriIntent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                uriIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(uriIntent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
