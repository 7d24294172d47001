/*
 * Builds the rate prompt as an alert dialog with three buttons, logs a show event under the given
 * category first, and passes each button press to the LifecycleCallback. The callback may be null,
 * in which case a button press calls nothing.
 */
package com.dalrarix.lib;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalrarix.lib.callback.LifecycleCallback;
import com.dalrarix.lib.dialog.BaseAlertDialog;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

/**
 * The rate prompt. "Rate 5 stars" calls onShow (the store page is shown), "Feedback" calls
 * onCancel, "Later" calls onHide.
 */
public class RateUsDialog {

    /**
     * Sent as the label of the show event, so the places that open the prompt can be told apart.
     */
    private final String category;

    public RateUsDialog(String category) {
        this.category = category;
    }

    public void show(final Activity activity, final LifecycleCallback listener) {
        // The event is logged when show is called, not when a button is pressed.
        AnalyticsUtils.trackEvent(activity, "RateUsDialog", "show", category);
        new BaseAlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_five_stars, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button checks the listener itself, because show accepts null.
                        if (listener != null) {
                            listener.onShow();
                        }
                    }
                })
                .setNeutralButton(R.string.rate_feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onHide();
                        }
                    }
                })
                .show();
    }
}
