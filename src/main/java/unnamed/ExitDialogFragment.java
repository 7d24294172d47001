/*
 * Shows an exit dialog with a quote that is also spoken through text-to-speech unless speech is
 * disabled. pickQuote puts the quote in a static field ahead of time, and onCreateView shows
 * whatever that field holds, falling back to the first quote. Buttons report to an ExitListener,
 * and each tap and each display logs an action_back_window analytics event. The show and dismiss
 * overrides skip calls when the dialog is already in the wanted state and swallow exceptions from
 * the base class.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zj.lib.tts.EventTracker;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.obrobex.firebase_analytics.AnalyticsHelper;

public class ExitDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateView to 80% of the screen width and 70% of its height, then applied to the
     * root layout.
     */
    private int dialogWidth, dialogHeight;

    public ExitListener listener;

    /**
     * Returns this so the listener can be set in the same expression that creates the dialog.
     */
    public ExitDialogFragment setListener(ExitListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * In debug builds pickQuote uses this instead of a random index. The show(...) override advances
     * it and wraps it to 0 at 6, the number of entries in quoteIds.
     */
    public static int debugQuoteIndex = 0;

    /**
     * Order matters: pickQuote and debugQuoteIndex address quotes by position.
     */
    private static int[] quoteIds = {
            R.string.quit_text_1,
            R.string.quit_text_2,
            R.string.quit_text_3,
            R.string.quit_text_4,
            R.string.quit_text_5,
            R.string.quit_text_6,
    };

    /**
     * Draws a random index with bound 6, or 7 for English, so only English can reach the extra
     * literal quote at index 6. Indexes 0 to 5 pick from quoteIds, 6 picks the literal, anything
     * else falls back to the first quote. In debug builds debugQuoteIndex replaces the random
     * index, and since show wraps it below 6, the literal is not reached that way.
     */
    public static void pickQuote(Context context) {
        int len = quoteIds.length;
        boolean isEnglish = ThirtyDayUtils.isEnglish(context);
        // one extra slot for the English-only quote
        int index = ThirtyDayUtils.randomInt(!isEnglish ? len : len + 1);
        if (AppConstants.isDebug) {
            index = debugQuoteIndex;
        }
        if (quoteIds.length > index && index >= 0) {
            currentQuote = context.getString(quoteIds[index]);
        } else if (index == quoteIds.length) {
            currentQuote = "It's now or never!";
        } else {
            currentQuote = context.getString(quoteIds[0]);
        }
    }

    /**
     * Shared by every instance and kept across dialogs until the next pickQuote.
     */
    private static String currentQuote = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Covers the case where pickQuote was never called.
        if (TextUtils.isEmpty(currentQuote)) {
            currentQuote = getString(quoteIds[0]);
        }
        String quote = currentQuote;

        if (!EventTracker.getInstance().isTtsDisabled(getActivity())) {
            EventTracker.getInstance().init(getActivity());
            EventTracker.getInstance().speak(getContext(), quote, true);
        }

        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        // Example: a 1080 by 1920 screen gives an 864 by 1344 dialog.
        dialogWidth = widthPixels * 8 / 10;
        dialogHeight = heightPixels * 70 / 100;

        int resId = R.layout.dialog_exercise_exit;
        View v = LayoutInflater.from(getActivity())
                .inflate(resId, container);

        final RelativeLayout statusLayout = (RelativeLayout)
                v.findViewById(R.id.ly_root);

        TextView tvTip = v.findViewById(R.id.tv_tip);
        tvTip.setText(quote);

        ImageView ivBg = v.findViewById(R.id.iv_bg);

        View iv_quit = v.findViewById(R.id.iv_close);
        iv_quit.setOnClickListener(this);

        final TextView btnQuit = (TextView) v.findViewById(R.id.btn_quit);
        final TextView btnContinue = (TextView) v.findViewById(R.id.btn_continue);
        final TextView btnSnooze = (TextView) v.findViewById(R.id.btn_snooze);
        btnSnooze.setOnClickListener(this);

        btnQuit.setText(getString(R.string.quit));
        btnContinue.setText(getString(R.string.continue_text));
        btnQuit.setBackgroundResource(R.drawable.btn_bg_exit_red);

        btnContinue.setBackgroundResource(R.drawable.btn_bg_exit_gray);
        // Posted so the margins and snooze styling run once the buttons are attached; the runnable
        // returns early if a needed reference is gone.
        btnContinue.post(new Runnable() {
            @Override
            public void run() {

                if (inflater == null || inflater.getContext() == null || btnContinue == null || btnSnooze == null) {
                    return;
                }

                LinearLayout.LayoutParams continueParams = (LinearLayout.LayoutParams) btnContinue.getLayoutParams();
                if (continueParams != null) {
                    // Gaps of 12 dp above continue, and 26 dp above and 38 dp below snooze,
                    // converted to pixels for this display.
                    continueParams.topMargin = ThirtyDayUtils.dpToPx(inflater.getContext(), 12f);
                    btnContinue.setLayoutParams(continueParams);
                }

                LinearLayout.LayoutParams snoozeParams = (LinearLayout.LayoutParams) btnSnooze.getLayoutParams();
                if (snoozeParams != null) {
                    snoozeParams.topMargin = ThirtyDayUtils.dpToPx(inflater.getContext(), 26f);
                    snoozeParams.bottomMargin = ThirtyDayUtils.dpToPx(inflater.getContext(), 38f);
                    btnSnooze.setLayoutParams(snoozeParams);
                }

                btnSnooze.setTextColor(Color.WHITE);
                btnSnooze.setAllCaps(true);

                if (btnContinue.getPaint() != null) {
                    btnSnooze.getPaint().setFakeBoldText(true);
                    btnSnooze.getPaint().setUnderlineText(true);
                }

                btnSnooze.setCompoundDrawablePadding(ThirtyDayUtils.dpToPx(inflater.getContext(), 6f));
                // Puts the arrow drawable on the end side of the snooze text.
                btnSnooze.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.td_arrow_white, 0);
            }
        });

        btnQuit.setOnClickListener(this);
        btnContinue.setOnClickListener(this);

        // Catches Throwable so that a failure while loading the background image, even an Error,
        // leaves the dialog without that image instead of ending it.
        try {
            ivBg.setImageResource(R.drawable.bg_exit_dialog);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Sizes the root to the fractions computed above; its layout params must already exist
        // from inflation.
        statusLayout.getLayoutParams().width = dialogWidth;
        statusLayout.getLayoutParams().height = dialogHeight;

        setupViews(v);

        ensureAdded();

        //给dialog设置背景色为完全透明
        getDialog().getWindow().setBackgroundDrawableResource(R.color.no_color);

        // Removes the window title so only the layout shows.
        getDialog().getWindow()
                .requestFeature(Window.FEATURE_NO_TITLE);

        if (inflater != null && inflater.getContext() != null) {
            AnalyticsHelper.logEvent(inflater.getContext(), "action_back_window", "show");
        }

        return v;
    }

    public void ensureAdded() {
        if (!isAdded()) {
        }
    }

    private void setupViews(View root) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener hears of every dismissal, whatever caused it, before the base class handles
        // it.
        if (listener != null) {
            listener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Debug builds step through the quotes one per show, wrapping from 5 back to 0.
        if (AppConstants.isDebug) {
            debugQuoteIndex++;
            if (debugQuoteIndex >= 6) {
                debugQuoteIndex = 0;
            }
        }
        if (manager != null) {
            // Shows only when no dialog exists yet or it is hidden, so repeated calls while
            // visible do nothing.
            if (getDialog() == null || !getDialog().isShowing()) {
                try {
                    super.show(manager, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Delegates to dismissAllowingStateLoss().
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            // Dismisses only a visible dialog; any exception from the base class is printed and
            // swallowed.
            if (getDialog() != null && getDialog().isShowing()) {
                super.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicks are ignored once the fragment is detached. Close and continue go to dismiss(). Quit and
     * snooze only notify the listener and leave the dialog to the listener.
     */
    @Override
    public void onClick(View view) {
        if (!isAdded()) {
            return;
        }

        // Each branch first logs its button name under action_back_window when the view has a
        // context.
        int id = view.getId();
        if (id == R.id.iv_close) {
            if (view != null && view.getContext() != null) {
                AnalyticsHelper.logEvent(view.getContext(), "action_back_window", "close");
            }
            dismiss();
        } else if (id == R.id.btn_quit) {
            if (view != null && view.getContext() != null) {
                AnalyticsHelper.logEvent(view.getContext(), "action_back_window", "quit");
            }
            if (listener != null) {
                listener.onQuit();
            }
        } else if (id == R.id.btn_snooze) {
            if (view != null && view.getContext() != null) {
                AnalyticsHelper.logEvent(view.getContext(), "action_back_window", "snooze");
            }
            if (listener != null) {
                listener.onSnooze();
            }
        } else if (id == R.id.btn_continue) {
            if (view != null && view.getContext() != null) {
                AnalyticsHelper.logEvent(view.getContext(), "action_back_window", "continue");
            }
            dismiss();
        }
    }

    /**
     * onDismissed comes from onDismiss for every dismissal; onQuit and onSnooze come only from
     * their buttons.
     */
    public static interface ExitListener {
        void onQuit();

        void onSnooze();

        void onDismissed();
    }

}
