/*
 * Shows toasts through one shared Toast whose text is replaced on reuse, and hides it from a timer
 * on a static Handler, so each call restarts the hide delay.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {
    public static boolean enabled = true;
    private static Toast toast;
    /**
     * Built when the class loads, so that thread needs a Looper.
     */
    private static Handler handler = new Handler();
    private static Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            ToastUtils.toast.cancel();
        }
    };

    public static void show(Context context, CharSequence msg) {
        if (enabled) {
            ToastUtils.showToast(context, msg, 0);
        }
    }

    private static void showToast(Context c, CharSequence msg, int duration) {
        // Removing the pending cancel gives the new text its full delay.
        handler.removeCallbacks(cancelRunnable);
        switch (duration) {
            case 0:
                duration = 1000;
                break;
            case 1:
                duration = 3000;
                break;
        }
        if (toast != null) {
            toast.setText(msg);
        } else {
            toast = Toast.makeText(c, msg, duration);
        }
        handler.postDelayed(cancelRunnable, duration);
        toast.show();
    }

}
