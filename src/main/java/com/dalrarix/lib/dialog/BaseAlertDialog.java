/*
 * An AlertDialog whose nested Builder applies the library's lib_v7_alert_dialog_theme style to
 * every dialog built through it.
 */
package com.dalrarix.lib.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.dalrarix.lib.R;

public class BaseAlertDialog extends AlertDialog {

    protected BaseAlertDialog() {
        super(null, 0);
    }


    public static class Builder extends AlertDialog.Builder {
        public Builder(final Context context) {
            super(context, R.style.lib_v7_alert_dialog_theme);
        }
    }
}
