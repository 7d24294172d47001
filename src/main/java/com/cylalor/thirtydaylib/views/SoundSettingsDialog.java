/*
 * Builds a dialog with three switches: sound (checked means sound disabled), voice guide and coach
 * tips. The constructor reads each stored setting, sets the switches, and only then attaches
 * listeners, so the initial values are neither written back nor logged. A toggle takes two paths:
 * onCheckedChanged stores the new value and notifies the SoundChangeListener, while onClick logs
 * analytics for user taps. Checking the sound switch locks the other two and gives a checked one
 * the guide tint through applyGuideStyle. Nothing appears until show is called.
 */
package com.cylalor.thirtydaylib.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zj.lib.tts.EventTracker;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.obrobex.firebase_analytics.AnalyticsHelper;

public class SoundSettingsDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private AlertDialog dialog;
    private SwitchCompat soundSwitch;
    private SwitchCompat voiceSwitch;
    private SwitchCompat coachTipSwitch;
    private Context context;

    private SoundChangeListener listener;

    public interface SoundChangeListener {
        void onSettingChanged();
    }

    public SoundSettingsDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_dialog_sound, null);
        soundSwitch = (SwitchCompat) view.findViewById(R.id.switch_sound);
        voiceSwitch = (SwitchCompat) view.findViewById(R.id.switch_voice);
        coachTipSwitch = (SwitchCompat) view.findViewById(R.id.switch_coach_tips);
        LinearLayout lyCoachTips = (LinearLayout) view.findViewById(R.id.ly_coach_tip);
        // The coach-tip row is hidden when the manager reports no exercises; its switch is still
        // set up and its stored value still loaded.
        if (!ThirtyDayManager.getInstance(context).hasExercises()){
            lyCoachTips.setVisibility(View.GONE);
        }

        boolean isMuted = EventTracker.isSoundDisabled(context);
        // Voice is stored as a muted flag, so the switch shows its negation.
        boolean isVoiceEnabled = !EventTracker.getInstance().isVoiceMuted(context.getApplicationContext());
        // Coach tips count as on when the preference has never been stored.
        boolean isCoachTipsEnabled = AppPrefs.getBoolean2(context, "enable_coach_tip", true);


        // Checked here means sound disabled, the opposite sense of the other two switches.
        soundSwitch.setChecked(isMuted);
        voiceSwitch.setChecked(isVoiceEnabled);
        coachTipSwitch.setChecked(isCoachTipsEnabled);

        // Click listeners fire only for taps and log analytics; the check listeners below fire for
        // any state change, including setChecked calls made after this point.
        soundSwitch.setOnClickListener(this);
        voiceSwitch.setOnClickListener(this);
        coachTipSwitch.setOnClickListener(this);

        soundSwitch.setOnCheckedChangeListener(this);
        voiceSwitch.setOnCheckedChangeListener(this);
        coachTipSwitch.setOnCheckedChangeListener(this);

        ColorStateList thumbIcon = context.getResources().getColorStateList(R.color.switch_sound_guide_button_click);
        ColorStateList trackDrawable = context.getResources().getColorStateList(R.color.switch_sound_guide_click);
        // The sound switch keeps the click tint; only the other two change style with mute.
        soundSwitch.setThumbTintList(thumbIcon);
        soundSwitch.setTrackTintList(trackDrawable);

        // Voice and coach-tip styling depends on the mute switch. It is reapplied whenever that
        // switch changes.
        applyGuideStyle(voiceSwitch, isMuted);
        applyGuideStyle(coachTipSwitch, isMuted);

        builder.setView(view);
        builder.setPositiveButton(R.string.td_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The dialog field is reached through the outer instance because the
                    // callback's parameter shadows it.
                    if (SoundSettingsDialog.this.dialog != null && SoundSettingsDialog.this.dialog.isShowing()) {
                        SoundSettingsDialog.this.dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog = builder.create();
    }

    public void show() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            // Logged on every call, even when the dialog was already showing.
            AnalyticsUtils.trackEvent(context, "声音弹窗", "显示", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Sound writes the mute flag and restyles the other two switches at once; each branch then
        // reaches the listener notification below.
        if (id == R.id.switch_sound) {
            EventTracker.setSoundDisabled(context, isChecked);
            applyGuideStyle(voiceSwitch, isChecked);
            applyGuideStyle(coachTipSwitch, isChecked);
        }else if (id == R.id.switch_voice) {
            EventTracker.getInstance().switchVoice(context.getApplicationContext(), isChecked);
        }else if (id == R.id.switch_coach_tips) {
            AppPrefs.putBoolean2(context, "enable_coach_tip", isChecked);
        }
        // The listener fires for every switch change and is not told which setting changed.
        if (listener != null) {
            listener.onSettingChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three switches get this listener, so the cast holds; the switch has already
        // toggled when onClick runs, so checked is the new state.
        SwitchCompat compat = (SwitchCompat) v;
        int id = v.getId();
        boolean checked = compat.isChecked();
        if (id == R.id.switch_sound) {
            AnalyticsHelper.logEvent(context, "action_sound", "mute");
            AnalyticsUtils.trackEvent(context, "声音弹窗", "sound", "" + checked);
        } else if (id == R.id.switch_coach_tips) {
            AnalyticsHelper.logEvent(context, "action_sound", "coach_tips");
            AnalyticsUtils.trackEvent(context, "声音弹窗", "coach", "" + checked);
        } else if (id == R.id.switch_voice) {
            AnalyticsHelper.logEvent(context, "action_sound", "voice_guide");
            AnalyticsUtils.trackEvent(context, "声音弹窗", "voice", "" + checked);
        }
    }

    public void setListener(SoundChangeListener listener) {
        this.listener = listener;
    }

    /**
     * While muted, the switch is made unclickable, and only a checked switch gets the guide
     * tint. An unchecked one keeps its current tint. While not muted, the switch is clickable
     * with the click tint.
     */
    private void applyGuideStyle(SwitchCompat switchView, boolean isMuted) {
        if (switchView != null) {
            if (isMuted) {
                if (switchView.isChecked()) {
                    ColorStateList thumbIcon2 = context.getResources().getColorStateList(R.color.switch_sound_guide_button);
                    ColorStateList trackDrawable2 = context.getResources().getColorStateList(R.color.switch_sound_guide);
                    switchView.setThumbTintList(thumbIcon2);
                    switchView.setTrackTintList(trackDrawable2);
                }
                switchView.setClickable(false);
            }else {
                ColorStateList thumbIcon = context.getResources().getColorStateList(R.color.switch_sound_guide_button_click);
                ColorStateList trackDrawable = context.getResources().getColorStateList(R.color.switch_sound_guide_click);
                switchView.setThumbTintList(thumbIcon);
                switchView.setTrackTintList(trackDrawable);
                switchView.setClickable(true);
            }
        }
    }
}
