/*
 * Supplies an AlertDialog builder preset to the library's td_v7_alert_dialog_theme style, so
 * dialogs made from it share one theme.
 */
package com.cylalor.thirtydaylib.views;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.cylalor.thirtydaylib.R;

public class ThemedAlertDialog extends AlertDialog {

    protected ThemedAlertDialog() {
        super(null, 0);
    }

    public static class ThemedAlertDialogBuilder extends AlertDialog.Builder {
        public ThemedAlertDialogBuilder(Context context) {
            super(context, R.style.td_v7_alert_dialog_theme);
        }
    }
}
