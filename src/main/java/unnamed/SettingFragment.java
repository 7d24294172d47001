/*
 * Builds and runs the app's settings screen: a list of setting rows rebuilt from stored
 * preferences on each resume, and one click handler that sends each row, by its string-resource
 * id, to a dialog, another activity, a TTS helper or Google Fit. Several actions (choosing a TTS
 * engine, testing a voice, resetting the app) end by relaunching StartActivity and killing the
 * process; the engine relaunch carries a "tag_from" extra that setupList reads to reopen the
 * engine chooser. Google Fit connect and disconnect share the googleApiClient field and a progress
 * dialog, which the connection callbacks or a background connect attempt of up to 60 seconds hide.
 * A version footer doubles as a tap target for a debug dialog that edits in-memory flags and a few
 * preferences.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.zj.lib.tts.EventTracker;
import com.zj.lib.tts.TtsManager;
import com.zj.lib.tts.TtsReadyState;
import com.cylalor.selfspread.SelfSpreadManager;
import com.cylalor.sevendays.recipe.SevenDaysRecipeManager;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.ExerciseListActivity;
import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.FeatureFlags;
import com.cylalor.thirtydaylib.utils.FeedbackUtils;
import com.cylalor.thirtydaylib.utils.LanguageUtils;
import com.cylalor.thirtydaylib.utils.MarketUtils;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.cylalor.thirtydaylib.views.SoundSettingsDialog;
import com.cylalor.thirtydaylib.views.ThemedAlertDialog;
import com.obrobex.firebase_analytics.AnalyticsHelper;
import com.obrobex.firebase_analytics.EventLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.DebugAdActivity;
import loseweight.weightloss.absworkout.activity.FitActivity;
import loseweight.weightloss.absworkout.activity.PrivacyPolicyActivity;
import loseweight.weightloss.absworkout.activity.SettingReminder;
import loseweight.weightloss.absworkout.activity.StartActivity;
import loseweight.weightloss.absworkout.activity.UnitActivity;
import loseweight.weightloss.absworkout.base.BaseFragment;
import loseweight.weightloss.absworkout.service.GoogleFitService;
import loseweight.weightloss.absworkout.utils.reminder.ReminderNotifier;

/**
 * The fragment is its own list click listener; setupList registers it, and onItemClick finds the
 * clicked row in settingItems by position.
 */
public class SettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView settingList;
    private SettingListAdapter adapter;
    /**
     * Row models shown by the adapter. The adapter is built over this same list object, so
     * buildSettingItems clears and refills it in place and then notifies the adapter, instead of
     * creating a new list.
     */
    private ArrayList<ReminderSettings> settingItems = new ArrayList<>();
    /**
     * Most recent Fit client built by connectGoogleFit or disconnectGoogleFit. Their connection
     * callbacks read this field rather than a local variable, so each call to either method
     * replaces it and later callbacks see the newest client.
     */
    private GoogleApiClient googleApiClient = null;
    /**
     * Time in milliseconds of the previous tap on the version footer. The next tap compares
     * against it to decide whether it continues a quick run.
     */
    private long lastClickTime;
    /**
     * Length of the current run of quick footer taps; a slow tap resets it to zero, and so does
     * opening the debug dialog.
     */
    private int debugTapCount;
    /**
     * Holds the dialog returned by builder.show() in showTipsDialog and showAbTestDialog; the tips
     * dialog's OK handler dismisses through this field.
     */
    private AlertDialog tipsDialog;
    /**
     * Value being edited in the tips dialog. It is loaded from the "tips_card_type" preference
     * when that dialog opens, changed by its plus and minus buttons, and written back by OK.
     */
    private int tipsDays = 0;
    /**
     * The single loading dialog tracked by showLoading and hideLoading; hideLoading sets it back
     * to null after dismissing it.
     */
    private ProgressDialog progressDialog;
    /**
     * Checked by hideLoading; while false, hideLoading leaves the dialog showing.
     */
    private boolean canDismissProgress = true;
    /**
     * Index passed to ReminderNotifier by the debug dialog's notification row. It is a field, so
     * it keeps counting across openings of the debug dialog, and it wraps from 6 back to 0.
     */
    int reminderIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initViews() {
        // The list id comes from the thirtydaylib resource class, while the layout id in
        // getLayoutId comes from this app's R.
        settingList = (ListView) findView(com.cylalor.thirtydaylib.R.id.setting_list);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment. The
     * reset-app restart and the Fit timeout thread post runnables here so they run on that thread;
     * handleMessage adds nothing to the default behaviour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void initData() {
        // Setup runs only while attached to an activity. hasCreated records that it ran and is
        // written into the saved state.
        if (getActivity() != null) {
            setupList();
            hasCreated = true;
        }
    }

    /**
     * Written into the saved state under the key "hasCreate".
     */
    private boolean hasCreated = false;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("hasCreate", hasCreated);
        super.onSaveInstanceState(outState);
    }


    /**
     * Rebuilds every row from current preferences and TTS state, in display order, then refreshes
     * the adapter. Each row's id is the string resource that onItemClick matches, so a new row
     * needs a matching branch there. The title may differ from the id: the reminder row below uses
     * id remind_tip with the set_reminder title. Rows of type 5 carry only a title and start each
     * group. onResume calls this, and so do several click handlers after they change a value.
     */
    private void buildSettingItems() {
        if (getActivity() == null) {
            return;
        }

        String str = getString(R.string.setting_workout);
        Log.e("--str==", str);

        // Clearing first keeps the repeated calls from onResume and the click handlers from
        // appending duplicate rows.
        settingItems.clear();
        ReminderSettings item1 = new ReminderSettings();
        item1.setType(5);
        item1.setId(R.string.setting_workout);
        item1.setTitle(getString(R.string.setting_workout));
        settingItems.add(item1);

        ReminderSettings item2 = new ReminderSettings();
        item2.setType(7);
        item2.setId(R.string.rest_time);
        item2.setTitle(getString(R.string.rest_time));
        item2.setIcon(R.drawable.icon_02);
        // The value text is the stored seconds followed by a space and the unit label, so a stored
        // 30 shows as "30" plus the seconds unit string.
        item2.setValue(ThirtyDayUtils.getMaxRestTime(getActivity()) + " " + getString(R.string.unit_secs));
        settingItems.add(item2);

        ReminderSettings item5 = new ReminderSettings();
        item5.setType(7);
        item5.setId(R.string.countdown_time);
        item5.setTitle(getString(R.string.countdown_time));
        item5.setIcon(R.drawable.icon_16);
        item5.setValue(ThirtyDayUtils.getMaxReadyTime(getActivity()) + " " + getString(R.string.unit_secs));
        settingItems.add(item5);

        ReminderSettings item8 = new ReminderSettings();
        item8.setType(0);
        // This id and its title and icon come from the thirtydaylib resources, and onItemClick
        // matches the same library constant.
        item8.setId(com.cylalor.thirtydaylib.R.string.td_sound_option);
        item8.setTitle(getString(com.cylalor.thirtydaylib.R.string.td_sound_option));
        item8.setIcon(com.cylalor.thirtydaylib.R.drawable.td_ic_voice_guide_gray);
        settingItems.add(item8);

        ReminderSettings item7 = new ReminderSettings();
        item7.setType(5);
        item7.setId(R.string.set_reminder);
        item7.setTitle(getString(R.string.set_reminder));
        settingItems.add(item7);

        ReminderSettings item0 = new ReminderSettings();
        item0.setType(0);
        // The click branch for this row tests remind_tip, not set_reminder. set_reminder is also
        // the id of the type 5 group title added just above.
        item0.setId(R.string.remind_tip);
        item0.setTitle(getString(R.string.set_reminder));
        item0.setIcon(R.drawable.icon_11);
        settingItems.add(item0);

        ReminderSettings ttsLabel = new ReminderSettings();
        ttsLabel.setType(5);
        ttsLabel.setId(R.string.tts_option);
        ttsLabel.setTitle(getString(R.string.tts_option));
        settingItems.add(ttsLabel);

        // Below API 14 the test, engine-selection and engine-download rows are left out, so their
        // click branches cannot be reached on those devices.
        if (Build.VERSION.SDK_INT >= 14) {
            ReminderSettings testVoice = new ReminderSettings();
            testVoice.setType(0);
            testVoice.setId(R.string.tts_test);
            testVoice.setTitle(getString(R.string.tts_test));
            testVoice.setIcon(R.drawable.icon_10);
            settingItems.add(testVoice);

            ReminderSettings selectTTSEngine = new ReminderSettings();
            selectTTSEngine.setType(0);
            selectTTSEngine.setId(R.string.select_tts);
            selectTTSEngine.setTitle(getString(R.string.select_tts));
            selectTTSEngine.setIcon(R.drawable.icon_06);
            selectTTSEngine.setDetail(TtsManager.getEngineLabel(getActivity()));
            settingItems.add(selectTTSEngine);

            ReminderSettings ttsEngines = new ReminderSettings();
            ttsEngines.setType(0);
            ttsEngines.setId(R.string.download_tts);
            ttsEngines.setTitle(getString(R.string.download_tts));
            ttsEngines.setIcon(R.drawable.icon_09);
            settingItems.add(ttsEngines);
        }

        ReminderSettings selectTTSVoiceLanguage = new ReminderSettings();
        selectTTSVoiceLanguage.setType(0);
        selectTTSVoiceLanguage.setId(R.string.tts_name);
        selectTTSVoiceLanguage.setTitle(getString(R.string.tts_name));
        selectTTSVoiceLanguage.setIcon(R.drawable.icon_12);
        // The stored voice language is a tag split on "-". For example, "fr" shows only the
        // language name, and "en-US" shows the language and country names joined by " - ". Both
        // names are given in the current UI locale. An empty value shows the default label
        // instead.
        String currentVoiceLanguage = TtsManager.getVoiceLanguage(getActivity());
        if (currentVoiceLanguage.equals("")) {
            selectTTSVoiceLanguage.setDetail(getString(R.string.default_text));
        } else {
            String[] currentVoiceLanguageArray = currentVoiceLanguage.split("-");
            Locale locale = getResources().getConfiguration().locale;
            if (currentVoiceLanguageArray.length == 1) {
                selectTTSVoiceLanguage.setDetail(new Locale(currentVoiceLanguageArray[0]).getDisplayLanguage(locale));
            } else if (currentVoiceLanguageArray.length > 1) {
                Locale currentLocale = new Locale(currentVoiceLanguageArray[0], currentVoiceLanguageArray[1]);
                selectTTSVoiceLanguage.setDetail(currentLocale.getDisplayLanguage(locale) + " - " + currentLocale.getDisplayCountry(locale));
            } else {
                // Reached when split yields no parts, for example a value made only of "-"
                // characters; the raw stored value is then shown.
                selectTTSVoiceLanguage.setDetail(currentVoiceLanguage);
            }

        }
        settingItems.add(selectTTSVoiceLanguage);

        ReminderSettings selectTTSData = new ReminderSettings();
        selectTTSData.setType(0);
        selectTTSData.setId(R.string.tts_data);
        selectTTSData.setTitle(getString(R.string.tts_data));
        selectTTSData.setIcon(R.drawable.icon_13);
        settingItems.add(selectTTSData);

        ReminderSettings deviceTTSSetting = new ReminderSettings();
        deviceTTSSetting.setType(0);
        deviceTTSSetting.setId(R.string.device_tts_setting);
        deviceTTSSetting.setTitle(getString(R.string.device_tts_setting));
        deviceTTSSetting.setIcon(R.drawable.icon_14);
        deviceTTSSetting.setShowArrow(false);
        settingItems.add(deviceTTSSetting);

        ReminderSettings moreLabel = new ReminderSettings();
        moreLabel.setType(5);
        moreLabel.setId(R.string.setting_general);
        moreLabel.setTitle(getString(R.string.setting_general));
        settingItems.add(moreLabel);

        // The Fit switch row is added only when the Play Store is installed. Its checked state
        // comes from the "google_fit_option" preference, which the connect and disconnect
        // callbacks write.
        if (MarketUtils.getInstance().isGooglePlayInstalled(getActivity().getApplicationContext())) {
            Log.i("fit_check", "hasGooglePlay");
            ReminderSettings fit = new ReminderSettings();
            fit.setType(2);
            fit.setId(com.zj.ui.resultpage.R.string.rp_syn_with_google_fit);
            fit.setTitle(getString(com.zj.ui.resultpage.R.string.rp_syn_with_google_fit));
            fit.setIcon(R.drawable.icon_15);
            fit.setChecked(AppPrefs.getBoolean2(getActivity(), "google_fit_option", false));
            settingItems.add(fit);
        }

        ReminderSettings healthData = new ReminderSettings();
        healthData.setType(0);
        healthData.setId(R.string.setting_fit_health_data);
        healthData.setTitle(getString(R.string.setting_fit_health_data));
        healthData.setIcon(R.drawable.icon_24);
        settingItems.add(healthData);

        ReminderSettings units = new ReminderSettings();
        units.setType(0);
        units.setId(R.string.set_units);
        units.setTitle(getString(R.string.set_units));
        units.setIcon(R.drawable.ic_metric);
        settingItems.add(units);

        ReminderSettings language = new ReminderSettings();
        language.setType(0);
        language.setId(R.string.language_txt);
        language.setTitle(getString(R.string.language_txt));
        language.setIcon(R.drawable.icon_17);
        language.setDetail(LanguageUtils.getLanguageName(getActivity()));
        settingItems.add(language);

        ReminderSettings reset_progress = new ReminderSettings();
        reset_progress.setType(0);
        reset_progress.setId(R.string.reset_progress);
        reset_progress.setTitle(getString(R.string.reset_progress));
        reset_progress.setIcon(R.drawable.icon_26);
        settingItems.add(reset_progress);

        ReminderSettings reset_app = new ReminderSettings();
        reset_app.setType(0);
        reset_app.setId(R.string.reset_app);
        reset_app.setTitle(getString(R.string.reset_app));
        reset_app.setIcon(R.drawable.ic_delete_48px);
        settingItems.add(reset_app);

        ReminderSettings supportUs = new ReminderSettings();
        supportUs.setType(5);
        supportUs.setId(R.string.set_support_us);
        supportUs.setTitle(getString(R.string.set_support_us));
        settingItems.add(supportUs);

        ReminderSettings rateUs = new ReminderSettings();
        rateUs.setType(0);
        rateUs.setId(R.string.rate_us);
        rateUs.setTitle(getString(R.string.rate_us));
        rateUs.setIcon(R.drawable.icon_21);
        settingItems.add(rateUs);

        ReminderSettings share = new ReminderSettings();
        share.setType(0);
        share.setId(R.string.share_with_friend);
        share.setTitle(getString(R.string.share_with_friend));
        share.setIcon(R.drawable.icon_23);
        share.setShowArrow(false);
        settingItems.add(share);

        ReminderSettings feedback = new ReminderSettings();
        feedback.setType(0);
        feedback.setId(R.string.feedback);
        feedback.setTitle(getString(R.string.feedback));
        feedback.setIcon(R.drawable.icon_22);
        settingItems.add(feedback);

        ReminderSettings policy = new ReminderSettings();
        policy.setType(0);
        policy.setId(R.string.privacy_policy);
        policy.setTitle(getString(R.string.privacy_policy));
        policy.setIcon(R.drawable.icon_policy);
        // The last row of the list turns off its divider.
        policy.setShowDivider(false);
        settingItems.add(policy);

        // The adapter is created in setupList, so this call needs setupList to have run first.
        adapter.notifyDataSetChanged();
    }

    /**
     * Wires the list once: it creates the adapter over settingItems, adds the version footer and
     * sets this fragment as the click listener. The rows themselves are filled in by
     * buildSettingItems. On older Android versions a footer must be added before setAdapter, and
     * this order satisfies that. When the activity was started by restartForTts, its intent
     * carries "tag_from" set to "tag_select_tts"; hints are then switched off and the engine
     * chooser opens at once. onDestroy switches hints back on.
     */
    private void setupList() {
        if (!isAdded()) {
            return;
        }

        String tag_from = getActivity().getIntent().getStringExtra("tag_from");
        if (TextUtils.equals(tag_from, "tag_select_tts")) {
            ThirtyDayManager.getInstance(getActivity()).showHints = false;
            selectTtsEngine();
        }
        adapter = new SettingListAdapter(getActivity(), settingItems);
        settingList.addFooterView(createVersionView());
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);
    }


    private void openReminderSettings() {
        if (getActivity() == null) {
            return;
        }
        Intent setting = new Intent();
        setting.setClass(getActivity(), SettingReminder.class);
        startActivity(setting);
    }

    /**
     * Shows the TTS engine chooser and queues a pendingAction on TtsManager. When TtsManager
     * reports the engine ready, the action speaks a test phrase and clears itself; when the phrase
     * completes, restartForTts relaunches the app. The isAdded check inside onReady is needed
     * because the action can fire after the fragment has detached.
     */
    private void selectTtsEngine() {
        if (!isAdded()) {
            return;
        }
        // 设置tts设置后直接重启
        EventLogger.logEvent(getActivity(), "Setting", "点击切换TTS引擎");
        TtsManager.getInstance(getActivity()).showEngineChooser(getActivity());
        TtsManager.getInstance(getActivity()).pendingAction = new TtsManager.PendingAction() {
            @Override
            public void onReady() {
                if (!isAdded()) {
                    return;
                }
                TtsManager.getInstance(getActivity()).speakTestText(getString(com.cylalor.thirtydaylib.R.string.td_test_result_tip), new TtsManager.TestCompleteCallback() {
                    @Override
                    public void onComplete() {
                        restartForTts();
                    }
                });
                // Clearing the pending action right after the test phrase starts makes it run at
                // most once. The restart happens later, in the completion callback.
                TtsManager.getInstance(getActivity()).pendingAction = null;
            }
        };
    }

    @Override
    public void onResume() {
        // Rebuilding on every resume picks up changes made in the activities opened from here,
        // such as units, reminders, language or a new TTS engine. It runs before super.onResume.
        buildSettingItems();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Switches back on the hints that setupList turned off for a TTS relaunch.
            ThirtyDayManager.getInstance(getActivity()).showHints = true;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() == null) {
            return;
        }
        // Request 2 passes the result to TtsManager. Request 3 is the Fit resolution started by
        // startResolutionForResult in connectGoogleFit, and RESULT_OK retries the connection. Any
        // other request code, or a cancelled resolution, does nothing here.
        if (requestCode == 2) {
            TtsManager.getInstance(getActivity()).onCheckTtsFinished(getActivity(), resultCode, data);
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                connectGoogleFit();
            }
        }
    }

    /**
     * Any earlier dialog is dismissed first, so at most one is tracked. The new dialog is
     * cancelable, so the user can close it if no callback ever hides it.
     */
    protected void showLoading() {
        hideLoading();
        if (getActivity() == null) {
            return;
        }
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
        progressDialog.setCancelable(true);
    }

    /**
     * Any exception from dismiss is caught and printed, so late connection callbacks that call
     * this cannot throw out of it.
     */
    protected void hideLoading() {
        try {
            if (canDismissProgress && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions at or past the row count are ignored, for example the version footer at
        // position settingItems.size(). Clicks that arrive after the fragment has detached are
        // ignored too.
        if (i >= settingItems.size() || !isAdded()) {
            return;
        }
        ReminderSettings item = settingItems.get(i);
        // The id is a string resource id, so the branches below compare it with R.string
        // constants; two of those constants come from library resource classes.
        int itemId = item.getId();
        if (itemId == R.string.rest_time) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "restSet");
            Resources resources = this.getActivity().getResources();
            // Rest time is limited to 5 to 180 seconds, and the picker starts at the stored value.
            // The listener saves the new value and rebuilds the rows so that it shows.
            showNumberPickerDialog(resources.getString(R.string.set_duration_tip) + " (5 ~ 180 " + resources.getString(R.string.unit_secs)
                            + ")", resources.getString(R.string.unit_secs), 5, 180, ThirtyDayUtils.getMaxRestTime(getActivity()),
                    new SetNumberDialog.OnNumberSetListener() {
                        @Override
                        public void onNumberSet(int number) {
                            // The picker listener can run after the fragment detaches, so it
                            // checks isAdded before touching the activity.
                            if (isAdded()) {
                                AnalyticsHelper.logEvent(getActivity(), "restSet", number + "");
                                ThirtyDayUtils.setMaxRestTime(getActivity(), number);
                                buildSettingItems();
                            }
                        }
                    });
        } else if (itemId == R.string.countdown_time) {

            AnalyticsHelper.logEvent(getActivity(), "setting_item", "CountdownTime");
            Resources resources = this.getActivity().getResources();
            // The countdown is limited to 10 to 15 seconds and starts from the stored ready time;
            // the flow is the same as for rest time above.
            showNumberPickerDialog(resources.getString(R.string.set_duration_tip) + " (10 ~ 15 "
                            + resources.getString(R.string.unit_secs) + ")", resources.getString(R.string.unit_secs), 10, 15,
                    ThirtyDayUtils.getMaxReadyTime(getActivity()),
                    new SetNumberDialog.OnNumberSetListener() {
                        @Override
                        public void onNumberSet(int number) {
                            if (isAdded()) {
                                AnalyticsHelper.logEvent(getActivity(), "CountdownTime", number + "");
                                ThirtyDayUtils.setMaxReadyTime(getActivity(), number);
                                buildSettingItems();
                            }
                        }
                    });
        } else if (itemId == com.cylalor.thirtydaylib.R.string.td_sound_option) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "soundOptions");

            SoundSettingsDialog settingsDialog = new SoundSettingsDialog(getActivity());
            settingsDialog.setListener(new SoundSettingsDialog.SoundChangeListener() {
                @Override
                public void onSettingChanged() {
                }
            });
            settingsDialog.show();

        }  else if (itemId == R.string.tts_test) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "testVoice");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击测试TTS引擎", "");
            // Speaks the test phrase; when it finishes, restartForTts relaunches the app with the
            // TTS tag.
            TtsManager.getInstance(getActivity()).speakTestText(getString(com.cylalor.thirtydaylib.R.string.td_test_result_tip), new TtsManager.TestCompleteCallback() {
                @Override
                public void onComplete() {
                    restartForTts();
                }
            });
        } else if (itemId == R.string.select_tts) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "selectTTSEngine");
            // Does not open the chooser directly. restartForTts relaunches with "tag_from" set to
            // "tag_select_tts", and setupList in the new process calls selectTtsEngine.
            restartForTts();
        } else if (itemId == R.string.download_tts) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "downloadTTSEngine");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击更多TTS引擎", "");
            TtsManager.openPlayStoreSearch(getActivity());
        } else if (itemId == R.string.tts_name) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "Voice Language");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击Voice Language", "");
            // When a voice is picked, a pending action is queued that speaks the test phrase once
            // the engine is ready and then restarts. The rows are rebuilt at once so the voice
            // language detail updates.
            TtsManager.getInstance(getActivity()).showVoiceChooser(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    TtsManager.getInstance(getActivity()).pendingAction = new TtsManager.PendingAction() {
                        @Override
                        public void onReady() {
                            // The activity is read once, so the null check and the final
                            // pendingAction reset use the same instance.
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                TtsManager.getInstance(getActivity()).speakTestText(getString(com.cylalor.thirtydaylib.R.string.td_test_result_tip),
                                        new TtsManager.TestCompleteCallback() {
                                            @Override
                                            public void onComplete() {
                                                restartForTts();
                                            }
                                        });
                                TtsManager.getInstance(activity).pendingAction = null;
                            }
                        }
                    };
                    buildSettingItems();
                }
            });
        } else if (itemId == R.string.tts_data) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击下载TTS数据");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击下载TTS数据", "");
            TtsManager.openTtsDataInstall(getActivity());
        } else if (itemId == R.string.device_tts_setting) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击系统TTS设置");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击系统TTS设置", "");
            TtsManager.openTtsSettings(getActivity());
        } else if (itemId == R.string.remind_tip) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击提醒设置");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击提醒设置", "");
            openReminderSettings();
        } else if (itemId == R.string.language_txt) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击Languages");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击Languages", "");
            AppUtils.showLanguageDialog(getActivity());
        } else if (itemId == R.string.screen_on) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击Keep the screen on");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击Keep the screen on", "");
            item.setChecked(!item.isChecked());
            AppPrefs.putBoolean2(getActivity(), "keep_screen_on", item.isChecked());
            buildSettingItems();

        } else if (itemId == R.string.rate_us) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击Rate usn");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击Rate us", "");
            // openMarket can throw ActivityNotFoundException when nothing on the device handles
            // the intent; it is caught and printed.
            try {
                MarketUtils.getInstance().openMarket(getActivity(),
                        "https://play.google.com/store/apps/details?id=absworkout.bellyfatworkout.waistworkout.abdominalworkout");
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (itemId == R.string.feedback) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击Feedback");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击Feedback", "");
            FeedbackUtils.sendFeedbackEmail(getActivity());
        } else if (itemId == R.string.privacy_policy) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "privacyPolicy");
            openPrivacyPolicy();
        } else if (itemId == com.zj.ui.resultpage.R.string.rp_syn_with_google_fit) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击GoogleFit");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击GoogleFit", "");
            // The loading dialog is shown for both directions. It is hidden by the connection
            // callbacks or by disconnectAfterTimeout.
            showLoading();

            // The row's current checked state picks the direction: unchecked starts a connect,
            // checked starts a disconnect. A connect proceeds only when Play Services report
            // SUCCESS; otherwise the loading dialog stays up until the user cancels it. Both
            // Exception and Error are caught, so a failure inside the Play Services check does not
            // end the click handler with a throw.
            if (!item.isChecked()) {
                try {
                    int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
                    if (available == ConnectionResult.SUCCESS) {
                        connectGoogleFit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            } else {
                disconnectGoogleFit();
            }
            // Rebuilds right away from the preference, which has not changed yet. The row flips
            // later, when a callback writes the preference and calls updateGoogleFitItem.
            buildSettingItems();
        } else if (itemId == R.string.setting_fit_health_data) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击health data");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击health data", "");
            Intent setting = new Intent(getActivity(), FitActivity.class);
            startActivity(setting);
        } else if (itemId == R.string.set_units) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击unit");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击unit", "");
            Intent setting = new Intent(getActivity(), UnitActivity.class);
            startActivity(setting);

        } else if (itemId == R.string.remove_ad) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击pro");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击pro", "");
            try {
                startActivity(MarketUtils.createMarketIntent(getActivity(), "https://play.google.com/store/apps/details?id=com.popularapp.thirtydayfitnesschallengepro"));
            } catch (Exception e) {
                e.printStackTrace();
                startActivity(MarketUtils.createViewIntent(getActivity(), "https://play.google.com/store/apps/details?id=com.popularapp.thirtydayfitnesschallengepro"));
            }
        } else if (itemId == R.string.setting_keep_in_cloud) {
            // this item has no action

        } else if (itemId == R.string.share_with_friend) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "点击Share with friends");

            AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击Share with friends", "");
            ThirtyDayUtils.shareText(getActivity(), getString(com.obrobex.vk.R.string.app_name), getString(com.obrobex.vk.R.string.app_name));
        } else if (itemId == R.string.reset_progress) {
            AnalyticsHelper.logEvent(getActivity(), "setting_item", "restartProgress");

            // Asks for confirmation. On yes, progress is reset, the current activity finishes and
            // LWIndexActivity starts; on no, nothing changes.
            new AlertDialog.Builder(getActivity()).setTitle(R.string.reset_progress)
                    .setPositiveButton(R.string.td_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!isAdded()) {
                                return;
                            }
                            AppUtils.resetAllProgress(getActivity());
                            getActivity().finish();
                            startActivity(new Intent(getActivity(), LWIndexActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.td_no, null)
                    .show();
        } else if (itemId == R.string.reset_app) {
            // The whole dialog setup sits in the try, so a failure while building or showing it is
            // printed instead of thrown.
            try {
                AnalyticsHelper.logEvent(getActivity(), "setting_item", "deleteAllData");

                AnalyticsUtils.trackEvent(getActivity(), "Setting", "点击Reset App", "");
                ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());
                builder.setMessage(getString(R.string.reset_app_tip));
                builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!isAdded()) {
                            return;
                        }
                        // The steps run in order: preferences are cleared, then the language,
                        // event tracker and ThirtyDayManager are set up again from the cleared
                        // state. The database file is deleted next, and the two managers are
                        // initialised again just before the restart is scheduled.
                        PrefsHelper.clearAll(getActivity());
                        LanguageUtils.applyLanguage(getActivity(), AppPrefs.getIntValue(getActivity(), "langage_index", -1));
                        EventTracker.getInstance().init(getActivity().getApplicationContext());
                        ThirtyDayManager.getInstance(getActivity().getApplicationContext()).clearCache();
                        ThirtyDayManager.getInstance(getActivity().getApplicationContext()).loadCategories();
                        getActivity().deleteDatabase("thirtydayfit.db");
                        SelfSpreadManager.init(getActivity());
                        SevenDaysRecipeManager.init(getActivity());

                        // The restart runs 500 ms later on handler. It resets runtime state,
                        // starts StartActivity with "isNewUser" set to true and ends the process;
                        // any exception in these steps is caught and printed.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppUtils.resetRuntimeState();
                                    Intent intent = new Intent(getActivity(), StartActivity.class);
                                    intent.putExtra("isNewUser", true);
                                    startActivity(intent);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), null);
                AlertDialog deleteDialog = builder.create();
                deleteDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Starts StartActivity with "tag_from" set to "tag_select_tts" and TAG_TAB set to 3, then
     * kills the process and exits. The app comes back in a fresh process, where setupList reads
     * the tag. Control never returns to this fragment after this call.
     */
    private void restartForTts() {
        Intent intent = new Intent(getActivity(), StartActivity.class);
        intent.putExtra("tag_from", "tag_select_tts");
        intent.putExtra("TAG_TAB", 3);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Shows SetNumberDialog with the given range and start value. DialogFragment.show commits a
     * fragment transaction, which throws IllegalStateException after the activity has saved its
     * state; that case is caught and printed.
     */
    private void showNumberPickerDialog(String title, String unit, int minValue, int maxValue, final int curValue, SetNumberDialog.OnNumberSetListener onNumberSetListener) {
        try {
            if (isAdded()) {
                SetNumberDialog numberDialogFragment = new SetNumberDialog();
                numberDialogFragment.setParams(title, unit, minValue, maxValue, curValue);
                numberDialogFragment.setOnNumberSetListener(onNumberSetListener);
                numberDialogFragment.show(getActivity().getSupportFragmentManager(), "DialogFragment");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void openPrivacyPolicy() {
        if (getActivity() == null) {
            return;
        }

        startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
    }

    /**
     * The footer text is "Version " followed by the package versionName and then the optional
     * "version" entry from assets/config.properties. A missing or unreadable file only prints the
     * IOException and leaves the suffix empty. A failure looking up the package info keeps the
     * plain "Version " text and logs the exception. The layout params -1 and -2 are MATCH_PARENT
     * width and WRAP_CONTENT height.
     */
    private View createVersionView() {
        if (getActivity() == null) {
            return null;
        }
        TextView tvVersion = new TextView(getActivity());
        tvVersion.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        tvVersion.setTextColor(getResources().getColor(R.color.red));
        tvVersion.setText("Version ");
        try {
            Properties property = new Properties();
            InputStream configStream = null;
            try {
                configStream = getActivity().getAssets().open("config.properties");
                property.load(configStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (configStream != null) {
                    try {
                        configStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            String onlineUpdateVer = "";
            if (property.containsKey("version")) {
                onlineUpdateVer = property.getProperty("version");
            }
            tvVersion.setText("Version " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + onlineUpdateVer);
        } catch (Exception e) {
            AnalyticsUtils.logException(getActivity(), "MainActivity2", e, false);
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // nine quick taps on the version text open the debug dialog
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: the first tap of a run only records its time. Each later tap within 500
                // ms of the previous one adds 1, so the counter reaches 9 on the tenth tap, the
                // dialog opens and the count restarts at 0. A gap of 500 ms or more resets the
                // count to 0.
                long curTime = System.currentTimeMillis();
                if (curTime - lastClickTime < 500) {
                    debugTapCount++;
                    if (debugTapCount == 9) {
                        showDebugDialog();
                        debugTapCount = 0;
                    }
                } else {
                    debugTapCount = 0;
                }
                lastClickTime = curTime;
            }
        });
        tvVersion.setGravity(Gravity.CENTER);
        return tvVersion;
    }

    /**
     * Builds the debug dialog from dialog_debug and wires each row to a tool or a flag. The dialog
     * is not cancelable, so btnClose is the way to close it.
     */
    private void showDebugDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog debugDialog = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity()).create();

        View debugView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_debug, null);
        LinearLayout lyDebug = (LinearLayout) debugView.findViewById(R.id.ly_debug);
        SwitchCompat switchDebug = (SwitchCompat) debugView.findViewById(R.id.switch_debug);
        LinearLayout lyAllExercise = (LinearLayout) debugView.findViewById(R.id.ly_all_exercise);
        LinearLayout lyNotification = (LinearLayout) debugView.findViewById(R.id.ly_notification);
        LinearLayout lyDoExercise = (LinearLayout) debugView.findViewById(R.id.ly_do_exercise);
        LinearLayout lyAdSwitch = (LinearLayout) debugView.findViewById(R.id.ly_ad_switch);
        LinearLayout lyAbTest = (LinearLayout) debugView.findViewById(R.id.ly_abtest);
        LinearLayout lyTips = (LinearLayout) debugView.findViewById(R.id.ly_tips_days);
        lyAbTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }
                showAbTestDialog();
            }
        });

        lyTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }
                showTipsDialog();
            }
        });

        Button btnClose = (Button) debugView.findViewById(R.id.btn_close);

        // The switch is set before its listener is attached, so this initial setChecked does not
        // fire onCheckedChanged.
        switchDebug.setChecked(AppConfig.debugMode);
        lyDebug.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the row flips the flag and then sets the switch to match. That change
                // fires the switch listener below, which also updates the TTS and constants flags.
                AppConfig.debugMode = !AppConfig.debugMode;
                switchDebug.setChecked(AppConfig.debugMode);
            }
        });

        switchDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps three static flags in step: AppConfig.debugMode, the enabled field of
                // TtsReadyState and AppConstants.isDebug. This code only sets them in memory.
                AppConfig.debugMode = isChecked;
                TtsReadyState.getInstance().enabled = isChecked;
                AppConstants.isDebug = isChecked;
            }
        });

        lyAllExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), ExerciseListActivity.class);
                    startActivity(intent);
                }
            }
        });

        lyNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Each tap shows the reminder for the current index and then advances it, so
                    // successive taps pass 0, 1, ..., 6 and then 0 again.
                    ReminderNotifier reminderNotifier = new ReminderNotifier(getActivity());
                    reminderNotifier.showTipReminder(reminderIndex);
                    reminderIndex++;
                    if (reminderIndex >= 7) {
                        reminderIndex = 0;
                    }
                }

            }
        });


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debugDialog != null && debugDialog.isShowing()) {
                    debugDialog.dismiss();
                }
            }
        });
        lyDoExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Collects the distinct action ids from two assets and starts
                    // BLDoActionActivity with one 20-second step per id.
                    ArrayList<ActionStep> actionSteps = new ArrayList<>();

                    HashMap<Integer, Integer> map = new HashMap<>();

                    String actionStr = ThirtyDayUtils.readAsset(getActivity(), "td_body/beginner1");
                    try {
                        // The regex captures the text after "actionId": up to the next comma, and
                        // spaces are stripped before parsing; for example "actionId": 12, gives
                        // 12. A capture that is not an integer throws and ends the scan of that
                        // asset, keeping the ids already found.
                        String rule = "\"actionId\":(.*?),";
                        Pattern pattern = Pattern.compile(rule);
                        Matcher matcher = pattern.matcher(actionStr);
                        while (matcher.find()) {
                            String actionId = matcher.group(1);
                            if (actionId != null) {
                                actionId = actionId.replace(" ", "");
                                int aId = Integer.parseInt(actionId);
                                // Using the id as a map key keeps ids that appear in both assets,
                                // or several times, to a single step.
                                map.put(aId, aId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String actionStr2 = ThirtyDayUtils.readAsset(getActivity(), "td_body/beginner2");
                    try {
                        String rule = "\"actionId\":(.*?),";
                        Pattern pattern2 = Pattern.compile(rule);
                        Matcher matcher2 = pattern2.matcher(actionStr2);
                        while (matcher2.find()) {
                            String actionId = matcher2.group(1);
                            if (actionId != null) {
                                actionId = actionId.replace(" ", "");
                                int aId = Integer.parseInt(actionId);
                                map.put(aId, aId);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                    // Step order follows the HashMap's key iteration, not the order of the ids in
                    // the assets.
                    for (int key : map.keySet()) {
                        ActionStep sharedActionStep = new ActionStep();
                        sharedActionStep.actionId = key;
                        sharedActionStep.duration = 20;
                        actionSteps.add(sharedActionStep);
                    }


                    Intent intent = new Intent(getActivity(), BLDoActionActivity.class);
                    intent.putExtra(BLDoActionActivity.EXTRA_LIST, actionSteps);
                    getActivity().startActivity(intent);
                }
            }
        });
        lyAdSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The four banner and card ad managers are released before DebugAdActivity
                    // opens.
                    BannerAdManager.getInstance().release(getActivity());
                    TabletBannerAdManager.getInstance().release(getActivity());
                    AdmobBannerManager.getInstance().release(getActivity());
                    CardAdManager.getInstance().release(getActivity());

                    Intent intent = new Intent(getActivity(), DebugAdActivity.class);
                    startActivity(intent);
                }
            }
        });
        debugDialog.setCancelable(false);
        debugDialog.setView(debugView);
        debugDialog.show();

    }

    /**
     * Lets the stored "tips_card_type" value be stepped between 0 and the last tip index; OK
     * writes it and sets "tips_card_time" to 100. For example, with 10 tip names the range is 0 to
     * 9.
     */
    private void showTipsDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("设置Tips日期");
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tips, null);
        builder.setView(mView);
        tipsDays = AppPrefs.getIntValue(getActivity(), "tips_card_type", 0);
        TextView tvDays = (TextView) mView.findViewById(R.id.tv_days);
        Button btnAdd = (Button) mView.findViewById(R.id.bt_days_add);
        Button btnDelete = (Button) mView.findViewById(R.id.bt_days_delete);
        String[] tipsArr = ExerciseTipsLoader.loadTips(getActivity()).names;
        // A stored -1 is displayed as the last index, while tipsDays itself keeps -1 until a
        // button changes it.
        if (tipsDays == -1) {
            tvDays.setText("" + (tipsArr.length - 1));
        } else {
            tvDays.setText("" + tipsDays);
        }
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // The upper bound is tipsArr.length - 1. A press at the bound shows a toast and
                // leaves the value unchanged.
                if (tipsDays >= tipsArr.length - 1) {
                    Toast.makeText(getActivity(), "超过Tips上限", Toast.LENGTH_SHORT).show();
                } else {
                    tipsDays = tipsDays + 1;
                    tvDays.setText("" + tipsDays);
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // The lower bound is 0. A press that would go below it shows a toast instead.
                if (tipsDays - 1 < 0) {
                    Toast.makeText(getActivity(), "不能小于0", Toast.LENGTH_SHORT).show();
                } else {
                    tipsDays = tipsDays - 1;
                    tvDays.setText("" + tipsDays);
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() == null) {
                    return;
                }
                // The preference is written with an apply-style put, and the time preference is
                // set to the fixed value 100L.
                AppPrefs.putIntApply(getActivity(), "tips_card_type", tipsDays);
                AppPrefs.putLong2(getActivity(), "tips_card_time", 100L);
                if (tipsDialog != null) {
                    tipsDialog.dismiss();
                }
            }
        });
        tipsDialog = builder.show();
    }

    /**
     * A/B test dialog: each button writes a fixed value into a static FeatureFlags field and
     * refreshes that field's label. Nothing in this dialog writes the values to preferences.
     */
    private void showAbTestDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("设置A/B Test");
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_abtest, null);
        builder.setView(mView);
        TextView tvMeal = (TextView) mView.findViewById(R.id.tv_meal);
        Button tvMeal1 = (Button) mView.findViewById(R.id.tv_meal_1);
        Button tvMeal2 = (Button) mView.findViewById(R.id.tv_meal_2);

        TextView tvMealBuy = (TextView) mView.findViewById(R.id.tv_meal_buy);
        Button tvMealBuy1 = (Button) mView.findViewById(R.id.tv_meal_buy_1);
        Button tvMealBuy2 = (Button) mView.findViewById(R.id.tv_meal_buy_2);
        Button tvMealBuy3 = (Button) mView.findViewById(R.id.tv_meal_buy_3);

        TextView tvAds = (TextView) mView.findViewById(R.id.ads);
        Button tvAds1 = (Button) mView.findViewById(R.id.ads1);
        Button tvAds2 = (Button) mView.findViewById(R.id.ads2);

        TextView tvReportBanner = (TextView) mView.findViewById(R.id.tv_ReportBanner);
        Button tvReportBanner1 = (Button) mView.findViewById(R.id.tv_ReportBanner_1);
        Button tvReportBanner2 = (Button) mView.findViewById(R.id.tv_ReportBanner_2);

        TextView tvNewSplash = (TextView) mView.findViewById(R.id.newsplash);
        Button tvnewsplash1 = (Button) mView.findViewById(R.id.newsplash1);
        Button tvnewsplash2 = (Button) mView.findViewById(R.id.newsplash2);
        // The labels show each flag's value at the moment the dialog opens.
        tvMeal.setText("recipeShow:" + FeatureFlags.srecipeShow);
        tvMealBuy.setText("recipeBuy:" + FeatureFlags.buyConfigMode);
        tvAds.setText("exitAds:" + FeatureFlags.exitVideoAdsShow);
        tvReportBanner.setText("ReportBanner:" + FeatureFlags.reportBannerMode);
        tvNewSplash.setText("newSplash:" + FeatureFlags.newSplashShow);

        tvMeal1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureFlags.srecipeShow = 1;
                tvMeal.setText("recipeShow:" + FeatureFlags.srecipeShow);

            }
        });

        tvMeal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureFlags.srecipeShow = 2;
                tvMeal.setText("recipeShow:" + FeatureFlags.srecipeShow);

            }
        });

        tvMealBuy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureFlags.buyConfigMode = 1;
                tvMealBuy.setText("recipeBuy:" + FeatureFlags.buyConfigMode);

            }
        });
        tvMealBuy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureFlags.buyConfigMode = 2;
                tvMealBuy.setText("recipeBuy:" + FeatureFlags.buyConfigMode);

            }
        });
        tvMealBuy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureFlags.buyConfigMode = 3;
                tvMealBuy.setText("recipeBuy:" + FeatureFlags.buyConfigMode);

            }
        });


        tvAds1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureFlags.exitVideoAdsShow = 1;
                tvAds.setText("exitAds:" + FeatureFlags.exitVideoAdsShow);
            }
        });
        tvAds2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureFlags.exitVideoAdsShow = 2;
                tvAds.setText("exitAds:" + FeatureFlags.exitVideoAdsShow);
            }
        });

        tvReportBanner1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureFlags.reportBannerMode = 1;
                tvReportBanner.setText("ReportBanner:" + FeatureFlags.reportBannerMode);
            }
        });

        tvReportBanner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureFlags.reportBannerMode = 2;
                tvReportBanner.setText("ReportBanner:" + FeatureFlags.reportBannerMode);
            }
        });

        tvnewsplash1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureFlags.newSplashShow = 1;
                tvNewSplash.setText("newSplash:" + FeatureFlags.newSplashShow);

            }
        });

        tvnewsplash2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureFlags.newSplashShow = 2;
                tvNewSplash.setText("newSplash:" + FeatureFlags.newSplashShow);
            }
        });

        tipsDialog = builder.show();

    }

    /**
     * Builds a client with the Sessions and History APIs and the activity-write and body-write
     * scopes, registers the callbacks and stores the client in googleApiClient. It then hands the
     * client to disconnectAfterTimeout, whose background blockingConnect starts the connection.
     * The field must be assigned before that call because onConnected reads googleApiClient rather
     * than a local variable.
     */
    private void connectGoogleFit() {
        if (getActivity() == null) {
            return;
        }

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        builder.addApi(Fitness.SESSIONS_API);
        builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
        builder.addApi(Fitness.HISTORY_API);
        builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnected(Bundle bundle) {
                if (getActivity() != null) {
                    // A successful connection is used only to confirm authorisation. The authed
                    // and option preferences are set true, the client disconnects, the row
                    // updates, loading hides, a toast reports success and GoogleFitService is
                    // started.
                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        AppPrefs.putBoolean2(getActivity(), "google_fit_authed", true);
                        googleApiClient.disconnect();
                        AppPrefs.putBoolean2(getActivity(), "google_fit_option", true);
                        updateGoogleFitItem(true);

                        hideLoading();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.connect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                        AnalyticsUtils.trackEvent(getActivity(), "SettingActivity", "fit", "success");

                        AnalyticsHelper.logEvent(getActivity(), "setting_item", "fit_success");
                        Intent intent = new Intent(getActivity(), GoogleFitService.class);
                        getActivity().startService(intent);
                    }
                } else if (googleApiClient != null) {
                    googleApiClient.disconnect();
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                hideLoading();
            }
        });
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (getActivity() != null) {
                    // A failure with a resolution marks Fit as not authed and starts the
                    // resolution screen with request code 3; onActivityResult uses that code to
                    // reconnect on RESULT_OK. A failure without a resolution logs the failure,
                    // shows a toast and hides loading.
                    if (connectionResult.hasResolution()) {
                        AppPrefs.putBoolean2(getActivity(), "google_fit_authed", false);
                        try {
                            connectionResult.startResolutionForResult(getActivity(), 3);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AnalyticsHelper.logEvent(getActivity(), "setting_item", "fit_fail");

                        AnalyticsUtils.trackEvent(getActivity(), "SettingActivity", "fit", "fail");
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.connect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                }
            }
        });
        googleApiClient = builder.build();

        disconnectAfterTimeout(googleApiClient);
    }

    /**
     * Takes one of two paths. When "has_drive_auth" is true, both Fit preferences are cleared
     * locally and no client is built. Otherwise a Config API client connects and calls disableFit,
     * and the preferences are cleared only when the returned status succeeds.
     */
    private void disconnectGoogleFit() {
        if (getActivity() == null) {
            return;
        }
        try {
            if (PrefsHelper.getBoolean(getActivity(), "has_drive_auth", false)) {
                hideLoading();
                AppPrefs.putBoolean2(getActivity(), "google_fit_authed", false);
                AppPrefs.putBoolean2(getActivity(), "google_fit_option", false);
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                updateGoogleFitItem(false);
            } else {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
                builder.addApi(Fitness.CONFIG_API);
                builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        try {
                            // disableFit is called from onConnected using the field, so the
                            // assignment of googleApiClient further down must happen before the
                            // connection starts. The result callback hides loading and disconnects
                            // the client on every path, including a detached fragment.
                            Fitness.ConfigApi.disableFit(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    hideLoading();
                                    if (getActivity() == null) {
                                        googleApiClient.disconnect();
                                        return;
                                    }
                                    if (status.isSuccess()) {
                                        AppPrefs.putBoolean2(getActivity(), "google_fit_authed", false);
                                        AppPrefs.putBoolean2(getActivity(), "google_fit_option", false);
                                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                                        updateGoogleFitItem(false);
                                    } else {
                                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                                    }
                                    googleApiClient.disconnect();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        hideLoading();
                    }
                });
                builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (getActivity() != null) {
                            // A failure with a resolution is treated as disconnected: both flags
                            // are set false through PrefsHelper, the row updates and the success
                            // toast shows. The loading dialog is then hidden by
                            // disconnectAfterTimeout once blockingConnect returns.
                            if (connectionResult != null && connectionResult.hasResolution()) {
                                PrefsHelper.setBoolean(getActivity(), "google_fit_authed", false);
                                PrefsHelper.setBoolean(getActivity(), "google_fit_option", false);
                                updateGoogleFitItem(false);
                                Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                                hideLoading();
                            }
                        }
                    }
                });
                googleApiClient = builder.build();

                disconnectAfterTimeout(googleApiClient);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects the client on a new thread with blockingConnect, which returns on success, on
     * failure or after 60 seconds. Whichever comes first, hideLoading is then posted to handler,
     * so the loading dialog is closed even if no callback hides it. The callbacks registered on
     * the client also run as the connection resolves.
     */
    private void disconnectAfterTimeout(final GoogleApiClient client) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.blockingConnect(60L, TimeUnit.SECONDS);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        }).start();
    }

    /**
     * Linear search by string-resource id that returns the first matching row, or null when no row
     * has that id, such as the Fit row when it was not added.
     */
    private ReminderSettings findItemById(int id) {
        if (settingItems != null) {
            for (ReminderSettings item : settingItems) {
                if (item.getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Sets the row and then rebuilds. buildSettingItems replaces every row and reads the Fit
     * checked state from "google_fit_option", so the callers in this file write a Fit preference
     * before calling this.
     */
    private void updateGoogleFitItem(boolean on) {
        ReminderSettings item = findItemById(com.zj.ui.resultpage.R.string.rp_syn_with_google_fit);
        if (item != null) {
            item.setChecked(on);
            buildSettingItems();
        }
    }

}
