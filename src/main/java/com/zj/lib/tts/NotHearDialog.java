/*
 * Builds an alert dialog with two buttons whose presses go to click listeners the caller sets
 * before showing it. Both listeners are optional and receive a null view, because the press comes
 * from a dialog button rather than a View. The listeners live only in fields and are not saved. A
 * dialog that the fragment manager recreates after a configuration change therefore has none, and
 * its buttons do nothing.
 */
package com.zj.lib.tts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import loseweight.weightloss.absworkout.R;

/**
 * Asked after a test voice the user did not hear: get more engines from the store, or choose
 * another installed engine.
 */
public class NotHearDialog extends DialogFragment {

    private View.OnClickListener moreEnginesListener;
    private View.OnClickListener chooseEngineListener;

    public void setOnMoreEnginesClickListener(View.OnClickListener listener) {
        this.moreEnginesListener = listener;
    }

    public void setOnChooseEngineClickListener(View.OnClickListener listener) {
        this.chooseEngineListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ttslib_not_hear_title)
                .setPositiveButton(R.string.ttslib_more_engines, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (moreEnginesListener != null) {
                            moreEnginesListener.onClick(null);
                        }
                    }
                })
                .setNegativeButton(R.string.ttslib_choose_engine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (chooseEngineListener != null) {
                            chooseEngineListener.onClick(null);
                        }
                    }
                })
                .create();
    }

    /**
     * Shows the dialog through the fragment manager under a tag, which lets the caller find or
     * dismiss it later.
     */
    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
