/*
 * Small UI and time helpers: a local-day comparison used by the day counter, dp-to-pixel
 * conversion, asset bitmap loading with one retry after running out of memory, and status-bar
 * styling.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zj.lib.guidetips.BitmapInputStream;

import java.io.InputStream;
import java.util.TimeZone;

public class UiUtils {


    private static long getDayIndex(long time) {
        // Local calendar day number: adds the default zone's offset at that instant to the UTC
        // milliseconds, then divides by one day's length.
        return (TimeZone.getDefault().getOffset(time) + time) / (86400 * 1000);
    }

    public static boolean isSameDay(long time1, long time2) {
        // Both conditions must hold: a gap under 24 hours and the same local day index. E.g. 23:00
        // and 01:00 the next morning are two hours apart but have different indices, so the result
        // is false.
        return ((time1 - time2) < DateUtils.DAY_IN_MILLIS &&
                (time1 - time2) > -1 * DateUtils.DAY_IN_MILLIS) &&
                getDayIndex(time1) == getDayIndex(time2);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest: 11 dp at density 1.5 gives 16.5 + 0.5, truncated to 17.
        return (int) (dp * density + 0.5f);
    }

    public static Bitmap loadAssetBitmap(Context ctx, String path) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = ctx.getAssets().open(path);
            // Returns null if decoding fails or gives a recycled bitmap. On OutOfMemoryError the
            // stream is closed, garbage collection is requested twice and the asset is decoded
            // once more; a second failure is only printed.
            bitmap = BitmapFactory.decodeStream(new BitmapInputStream(is));
            if (bitmap == null) {
                AdLogger.getInstance().log(ctx, "图片解析Exception: bitmap == null");
            }
        } catch (OutOfMemoryError e) {
            AdLogger.getInstance().log(ctx, "图片解析OutOfMemoryError:" + e.getMessage());

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            }

            System.gc();
            System.gc();

            try {
                is = ctx.getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(new BitmapInputStream(is));
                e.printStackTrace();
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                e.printStackTrace();
            }
        } catch (Exception e) {
            AdLogger.getInstance().log(ctx, "图片解析Exception:" + e.getMessage());

            e.printStackTrace();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (bitmap != null && bitmap.isRecycled()) {
            return null;
        }
        return bitmap;
    }

    /**
     * 设置全屏透明状态栏
     */
    @TargetApi(21)
    public static void setTransparentStatusBar(Activity activity) {
        // Below API 21 nothing changes. The layout flags let content draw under the status bar,
        // and the translucent flag is cleared so that the transparent color set next takes effect.
        if (Build.VERSION.SDK_INT >= 21) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            activity.getWindow().getDecorView().setSystemUiVisibility(option);
            setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the bits in the mask change; setAttributes then applies the updated flags to the
        // window.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
