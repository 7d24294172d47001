/*
 * Builds the settings screen as one flat list of SettingItem rows (section headers, switches and
 * clickable rows) and acts on taps by matching each row's string-resource id. The `items` list is
 * shared with SettingAdapter. loadSettingItems clears and refills it from stored preferences and
 * helper state, and it runs on every resume and after each toggle. Changing the TTS engine,
 * changing the app language and resetting the app each launch a fresh screen and then kill the
 * current process, so the change starts from a clean state. Google Fit connect and disconnect
 * build a GoogleApiClient, connect it on a background thread with a 60-second limit, and update
 * preferences and the switch from the client's callbacks. Nine quick taps on the version footer
 * open a debug dialog with test actions.
 */
package loseweight.weightloss.absworkout.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.zj.lib.recipes.RecipesConfig;
import com.zj.lib.tts.SynthesizeAllTtsSoundsService;
import com.zj.lib.tts.TtsHelper;
import com.zj.lib.tts.TtsPlayer;
import com.zj.lib.tts.TtsSettings;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.AllExerciseActivity;
import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import com.cylalor.thirtydaylib.activity.MediaPermissionActivity;
import com.cylalor.thirtydaylib.config.AdSwitches;
import com.cylalor.thirtydaylib.data.UserSession;
import com.cylalor.thirtydaylib.model.LevelInfo;
import com.cylalor.thirtydaylib.util.AssetUtils;
import com.cylalor.thirtydaylib.util.DayTitleUtils;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.FeedbackEmailer;
import com.cylalor.thirtydaylib.util.GooglePlayUtils;
import com.cylalor.thirtydaylib.util.LayoutUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.ShareUtils;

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
import loseweight.weightloss.absworkout.adapter.SettingAdapter;
import loseweight.weightloss.absworkout.ads.CalendarAdManager;
import loseweight.weightloss.absworkout.ads.WeightCharAdManager;
import loseweight.weightloss.absworkout.common.AppConstants;
import loseweight.weightloss.absworkout.config.TtsDataProvider;
import loseweight.weightloss.absworkout.debug.AdSwitchHelper;
import loseweight.weightloss.absworkout.model.SettingItem;
import loseweight.weightloss.absworkout.service.GoogleFitService;
import loseweight.weightloss.absworkout.utils.DensityUtils;
import loseweight.weightloss.absworkout.utils.SpUtils;
import loseweight.weightloss.absworkout.utils.reminder.ReminderNotifier;
import loseweight.weightloss.absworkout.views.ThemedAlertDialog;

/**
 * Rows are found by their string-resource id instead of their position, so the order in
 * loadSettingItems can change without breaking the dispatch in onItemClick.
 */
public class SettingActivity extends MediaPermissionActivity implements AdapterView.OnItemClickListener {
    /**
     * The same list instance goes to the adapter, so it is only cleared and refilled, never
     * reassigned. Row positions in the ListView equal indexes here, and the footer sits just past
     * the last index.
     */
    private ArrayList<SettingItem> items = new ArrayList<>();
    private ListView settingList;
    private SettingAdapter adapter;
    /**
     * Holds at most one dialog at a time, because showLoading hides any earlier one before it
     * shows a new one.
     */
    private ProgressDialog loadingDialog;

    /**
     * A new client replaces this field on each connect or disconnect attempt. The connection
     * callbacks read the field itself rather than a captured copy.
     */
    private GoogleApiClient googleApiClient = null;
    /**
     * Decides whether hideLoading and the language dialog dismiss their dialogs. This class sets
     * it only where it is declared.
     */
    private boolean dismissOnClose = true;
    /**
     * Starts at 1000 and is set to 101 after the TTS engine or the voice language changes, and
     * after a reset.
     */
    private int pendingResultCode = 1000;

    /**
     * Time and running count used by the footer's rapid-tap detector.
     */
    private long lastTapTime;
    private int tapCount;

    private AlertDialog tipsDialog;
    /**
     * Working value for the tips dialog. It is loaded from the "tips_card_type" preference each
     * time that dialog opens.
     */
    private int tipsCount = 0;

    /**
     * The extra key and value that the select-TTS action puts on the relaunch intent. setupAdapter
     * compares them to decide whether to start the engine chooser at once.
     */
    private String fromExtraKey = "tag_from";
    private String selectTtsValue = "tag_select_tts";
    private boolean selectingTts = false;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the activity, which is the main thread. It is used to post the delayed restart after
     * a reset and to return to that thread after a blocking connect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * Saved under "hasCreate" and restored from it, then set to true once the first creation
     * finishes.
     */
    private boolean hasCreated = false;

    /**
     * Order matters here: the TTS helper is attached before setupAdapter, which may call into it
     * to choose an engine, and initViews must run first because setupAdapter uses the list view.
     * Rows are only filled later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        TtsHelper.getInstance(this).attach(this);

        if (savedInstanceState != null) {
            hasCreated = savedInstanceState.getBoolean("hasCreate");
        }
        initViews();
        setupAdapter();

        hasCreated = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("hasCreate", hasCreated);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPageTitle() {
        return "设置页面";
    }


    /**
     * Must run before setupAdapter, which adds the footer and the adapter to this view.
     */
    private void initViews() {
        settingList = findViewById(R.id.setting_list);
    }

    /**
     * Rebuilds every row from current preferences and helper state, so switches always show stored
     * values and not in-memory flips. Three groups are optional: the coach tip row, the three
     * API-14 TTS rows and the Google Fit switch. The list therefore holds between 18 rows (none of
     * the optional ones) and 23 rows (all of them). The adapter must already exist; onResume
     * guarantees this because onCreate builds it first.
     */
    private void loadSettingItems() {
        Log.e("--str==", getString(R.string.setting_workout));
        // Clearing first keeps repeated calls (resume, toggles, Fit callbacks) from stacking
        // duplicate rows.
        items.clear();

        // item types: 5 = section header, 2 = switch, 0 = clickable row

        // Workout
        SettingItem workout = new SettingItem();
        workout.setType(5);
        workout.setId(R.string.setting_workout);
        workout.setTitle(getString(R.string.setting_workout));
        items.add(workout);

        SettingItem sound = new SettingItem();
        sound.setType(2);
        sound.setId(R.string.sound);
        sound.setTitle(getString(R.string.sound));
        sound.setIcon(R.drawable.td_ic_sound_gray);
        // The switch state comes from the stored sound preference each time the list is rebuilt.
        sound.setChecked(PrefUtils.isSoundOn(this));
        items.add(sound);

        SettingItem voiceGuide = new SettingItem();
        voiceGuide.setType(2);
        voiceGuide.setId(R.string.td_voice_guide);
        voiceGuide.setTitle(getString(R.string.td_voice_guide));
        voiceGuide.setIcon(R.drawable.td_ic_voice_guide_gray);
        // The switch is on when the player reports the voice as not muted, the inverse of the
        // stored flag.
        voiceGuide.setChecked(!TtsPlayer.getInstance().isVoiceMuted(getApplicationContext()));
        voiceGuide.setShowDivider(false);
        items.add(voiceGuide);

        // td coach tip
        if (ThirtyDayManager.getInstance(this).hasExercises()) {
            SettingItem tdCoachTip = new SettingItem();
            tdCoachTip.setType(2);
            tdCoachTip.setId(R.string.td_coach_tips);
            tdCoachTip.setTitle(getString(R.string.td_coach_tips));
            tdCoachTip.setIcon(R.drawable.td_ic_coach_tip_gray);
            // Defaults to on when the "enable_coach_tip" preference has never been written.
            tdCoachTip.setChecked(PrefUtils.getBoolean(this, "enable_coach_tip", true));
            tdCoachTip.setShowDivider(false);
            items.add(tdCoachTip);
        }

        // TTS setting
        SettingItem tts = new SettingItem();
        tts.setType(5);
        tts.setId(R.string.tts_option);
        tts.setTitle(getString(R.string.tts_option));
        items.add(tts);

        // The test, select and download engine rows appear only on API level 14 or higher. Below
        // that, the TTS header is followed directly by the voice language row.
        if (Build.VERSION.SDK_INT >= 14) {
            SettingItem test = new SettingItem();
            test.setType(0);
            test.setId(R.string.tts_test);
            test.setTitle(getString(R.string.tts_test));
            test.setIcon(R.drawable.icon_10);
            items.add(test);

            SettingItem select = new SettingItem();
            select.setType(0);
            select.setId(R.string.select_tts);
            select.setTitle(getString(R.string.select_tts));
            select.setIcon(R.drawable.icon_06);
            // The detail text is the engine name stored under the helper's per-context key, or the
            // given default when none is stored.
            String selectPackage = PrefUtils.getString(this, TtsHelper.getEngineNameKey(this), "");
            select.setDetail(selectPackage);
            items.add(select);

            SettingItem download = new SettingItem();
            download.setType(0);
            download.setId(R.string.download_tts);
            download.setTitle(getString(R.string.download_tts));
            download.setIcon(R.drawable.icon_09);
            items.add(download);
        }

        SettingItem language = new SettingItem();
        language.setType(0);
        language.setId(R.string.tts_name);
        language.setTitle(getString(R.string.tts_name));
        language.setIcon(R.drawable.icon_12);
        // Turns the stored voice tag into a readable label in the current UI locale. For example,
        // "en" gives one part and shows "English", while "en-US" gives two parts and shows
        // "English - United States"; parts after the second are ignored.
        String ttsAcce = TtsHelper.getVoiceLanguage(this);
        if (ttsAcce.equals("")) {
            language.setDetail(getString(R.string.default_text));
        } else {
            // String.split drops trailing empty strings, so a tag made only of hyphens, such as
            // "-", yields zero parts and reaches the last branch, which shows the raw tag.
            String[] names = ttsAcce.split("-");
            // Names are shown in the app's current locale rather than in the voice's own language.
            Locale cLocale = getResources().getConfiguration().locale;
            if (names.length == 1) {
                Locale locale = new Locale(names[0]);
                language.setDetail(locale.getDisplayLanguage(cLocale));
            } else if (names.length > 1) {
                Locale locale = new Locale(names[0], names[1]);
                language.setDetail(
                        locale.getDisplayLanguage(cLocale) + " - " + locale.getDisplayCountry(cLocale));
            } else {
                language.setDetail(ttsAcce);
            }
        }

        items.add(language);

        SettingItem data = new SettingItem();
        data.setType(0);
        data.setId(R.string.tts_data);
        data.setTitle(getString(R.string.tts_data));
        data.setIcon(R.drawable.icon_13);
        items.add(data);

        SettingItem sys = new SettingItem();
        sys.setType(0);
        sys.setId(R.string.device_tts_setting);
        sys.setTitle(getString(R.string.device_tts_setting));
        sys.setIcon(R.drawable.icon_14);
        sys.setShowDivider(false);
        items.add(sys);


        // general
        SettingItem general = new SettingItem();
        general.setType(5);
        general.setId(R.string.setting_general);
        general.setTitle(getString(R.string.setting_general));
        items.add(general);

        // The Google Fit switch is added only when Google Play is present. It is checked from
        // "google_fit_option", which defaults to off.
        if (GooglePlayUtils.getInstance().hasGooglePlay(getApplicationContext())) {
            Log.i("robin", "hasGooglePlay");

            SettingItem googleFit = new SettingItem();
            googleFit.setType(2);
            googleFit.setId(R.string.syn_with_google_fit);
            googleFit.setTitle(getString(R.string.syn_with_google_fit));
            googleFit.setIcon(R.drawable.icon_15);
            googleFit.setChecked(PrefUtils.getBoolean(this, "google_fit_option", false));
            items.add(googleFit);
        }

        // The health data row is added whether or not Google Play is present.
        SettingItem googleFitApp = new SettingItem();
        googleFitApp.setType(0);
        googleFitApp.setId(R.string.setting_fit_health_data);
        googleFitApp.setTitle(getString(R.string.setting_fit_health_data));
        googleFitApp.setIcon(R.drawable.icon_24);
        items.add(googleFitApp);

        SettingItem reminder = new SettingItem();
        reminder.setType(0);
        reminder.setId(R.string.remind_tip);
        reminder.setTitle(getString(R.string.remind_tip));
        reminder.setIcon(R.drawable.icon_11);
        items.add(reminder);

        // This row opens the units screen.
        SettingItem changelog = new SettingItem();
        changelog.setType(0);
        changelog.setId(R.string.set_units);
        changelog.setTitle(getString(R.string.set_units));
        changelog.setIcon(R.drawable.ic_metric);
        items.add(changelog);

        SettingItem language1 = new SettingItem();
        language1.setType(0);
        language1.setId(R.string.language_txt);
        language1.setTitle(getString(R.string.language_txt));
        language1.setIcon(R.drawable.icon_17);
        // The detail shows the app language name that LayoutUtils currently reports.
        language1.setDetail(LayoutUtils.getLanguageName(this));
        items.add(language1);

        SettingItem reset = new SettingItem();
        reset.setType(0);
        reset.setId(R.string.reset_app);
        reset.setTitle(getString(R.string.reset_app));
        reset.setIcon(R.drawable.ic_delete_48px);
        items.add(reset);

        // support us
        SettingItem supportUs = new SettingItem();
        supportUs.setType(5);
        supportUs.setId(R.string.set_support_us);
        supportUs.setTitle(getString(R.string.set_support_us));
        items.add(supportUs);

        SettingItem rate = new SettingItem();
        rate.setType(0);
        rate.setId(R.string.rate_us);
        rate.setTitle(getString(R.string.rate_us));
        rate.setIcon(R.drawable.icon_21);
        items.add(rate);

        SettingItem rec = new SettingItem();
        rec.setType(0);
        rec.setId(R.string.share_with_friend);
        rec.setTitle(getString(R.string.share_with_friend));
        rec.setIcon(R.drawable.icon_23);
        rec.setShowDivider(false);
        items.add(rec);

        SettingItem feedback = new SettingItem();
        feedback.setType(0);
        feedback.setId(R.string.feedback);
        feedback.setTitle(getString(R.string.feedback));
        feedback.setIcon(R.drawable.icon_22);
        items.add(feedback);

        SettingItem privacy = new SettingItem();
        privacy.setType(0);
        privacy.setId(R.string.privacy_policy);
        privacy.setTitle(getString(R.string.privacy_policy));
        privacy.setIcon(R.drawable.icon_policy);
        items.add(privacy);

        // Required because the list was changed in place, so the adapter must be told to redraw.
        adapter.notifyDataSetChanged();

    }

    /**
     * If the screen was launched with the select-TTS extra, which the select_tts branch sets
     * before it restarts the process, the manager's useLocalData flag is turned off and the engine
     * chooser starts before the list exists. The footer is added before setAdapter, because older
     * ListView versions reject footers added after an adapter is set.
     */
    private void setupAdapter() {
        if (TextUtils.equals(getIntent().getStringExtra(fromExtraKey), selectTtsValue)) {
            // Stays off while this screen lives; onDestroy sets it back to true.
            ThirtyDayManager.getInstance(this).useLocalData = false;
            selectingTts = true;
            switchTtsEngine();
        }

        // The adapter starts out empty and is filled by the first onResume.
        adapter = new SettingAdapter(this, items);
        settingList.addFooterView(createVersionFooter());
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);
    }

    private void openReminderSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingReminder.class);
        startActivity(intent);
    }


    /**
     * Rebuilding on each resume picks up changes made in other screens, such as units, reminders,
     * system TTS settings or the engine chooser.
     */
    @Override
    public void onResume() {
        loadSettingItems();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Sets the flag back to true on every destroy, whether or not setupAdapter turned it off.
        ThirtyDayManager.getInstance(this).useLocalData = true;
        super.onDestroy();
    }

    /**
     * Request code 2 is passed to the TTS helper along with the result and data. Request code 3
     * matches the code passed to startResolutionForResult in connectGoogleFit, and a RESULT_OK
     * answer starts a new connection attempt. Other codes get no handling here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            TtsHelper.getInstance(this).onActivityResult(this, resultCode, data);
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                connectGoogleFit();
            }
        }
    }

    /**
     * Installs the data provider, starts the settings singleton, and asks the helper to let the
     * user pick an engine. The ready listener speaks the test sentence once and then clears
     * itself, so later ready events from the helper do not speak it again.
     */
    private void switchTtsEngine() {
        EventTracker.logEvent(this, "Setting", "点击切换TTS引擎", "");
        TtsSettings.getInstance().setProvider(new TtsDataProvider());
        TtsSettings.getInstance().init(getApplicationContext(), false);
        TtsHelper.getInstance(this).chooseEngine(this);
        TtsHelper.getInstance(this).readyListener = new TtsHelper.OnReadyListener() {
            @Override
            public void onReady() {
                TtsHelper.getInstance(SettingActivity.this)
                        .speak(UserSession.getInstance().ttsTestText);
                TtsHelper.getInstance(SettingActivity.this).readyListener = null;
            }
        };
        pendingResultCode = 101;
    }

    /**
     * Back always opens the index screen and finishes this one. The key event is still passed on
     * to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackToIndex();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Hiding first means a repeat call never leaves an earlier dialog without a reference. The
     * dialog can be cancelled, so the user can leave it while a connect blocks for up to 60
     * seconds.
     */
    protected void showLoading() {
        hideLoading();
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        loadingDialog.setCancelable(true);
    }

    /**
     * The field is cleared only when a showing dialog is dismissed. Exceptions from dismiss, such
     * as those thrown when the window is already gone, are printed and not rethrown.
     */
    protected void hideLoading() {
        try {
            if (dismissOnClose) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bounds check filters out the footer. For example, with 23 rows the footer sits at
     * position 23, which equals items.size(), so the method returns without acting.
     */
    @SuppressLint("NewApi")
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Context me = this;

        if (position >= items.size()) {
            return;
        }

        final SettingItem item = items.get(position);
        // This value is the row's string-resource id, which each branch below compares against.
        int type = item.getId();

        // Each toggle follows the same order: flip the row, store the new value, then rebuild. The
        // rebuild reads the stored value back, so the preference decides what the switch shows.
        if (type == R.string.sound) {
            EventTracker.logEvent(me, "Setting", "点击Countdown with audio", "");
            item.setChecked(!item.isChecked());
            PrefUtils.setSoundOn(this, item.isChecked());
            loadSettingItems();
        } else if (type == R.string.td_voice_guide) {
            EventTracker.logEvent(me, "Setting", "点击Exercise with audio", "");
            item.setChecked(!item.isChecked());
            // The rebuild that follows reads the player's muted flag again, so the in-memory flip
            // above only matters until that rebuild replaces the row.
            TtsPlayer.getInstance().toggleVoice(getApplicationContext(), true);
            loadSettingItems();
        } else if (type == R.string.td_coach_tips) {
            item.setChecked(!item.isChecked());
            PrefUtils.putBoolean(me, "enable_coach_tip", item.isChecked());
            loadSettingItems();
        } else if (type == R.string.tts_test) {
            EventTracker.logEvent(me, "Setting", "点击测试TTS引擎", "");
            TtsHelper.getInstance(this)
                    .speak(UserSession.getInstance().ttsTestText);

        } else if (type == R.string.select_tts) {
            // The synthesis service is stopped before the relaunch. This screen is then started
            // again with the select-TTS extra, and the process is killed. Because the intent
            // reaches the system before the process dies, the new instance runs in a fresh
            // process, where setupAdapter sees the extra and calls switchTtsEngine.
            DensityUtils.clear();
            stopService(new Intent(SettingActivity.this, SynthesizeAllTtsSoundsService.class));

            // reopen this screen in a new process so the engine chooser starts fresh
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra(fromExtraKey, selectTtsValue);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);

        } else if (type == R.string.download_tts) {
            EventTracker.logEvent(me, "Setting", "点击更多TTS引擎", "");
            TtsHelper.openMoreEngines(this);
        } else if (type == R.string.tts_name) {
            EventTracker.logEvent(me, "Setting", "点击Voice Language", "");
            // After the user picks a voice language, a one-shot ready listener speaks the test
            // sentence once the engine is ready. The list is rebuilt so the language detail shows
            // the new choice.
            TtsHelper.getInstance(this)
                    .showLanguageDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            TtsHelper.getInstance(SettingActivity.this)
                                    .readyListener =
                                    new TtsHelper.OnReadyListener() {
                                        @Override
                                        public void onReady() {
                                            TtsHelper.getInstance(SettingActivity.this)
                                                    .speak(UserSession.getInstance().ttsTestText);
                                            TtsHelper.getInstance(SettingActivity.this).readyListener = null;

                                        }
                                    };
                            loadSettingItems();
                            pendingResultCode = 101;
                        }
                    });
        } else if (type == R.string.tts_data) {
            EventTracker.logEvent(me, "Setting", "点击下载TTS数据", "");
            TtsHelper.installTtsData(this);
        } else if (type == R.string.device_tts_setting) {
            EventTracker.logEvent(me, "Setting", "点击系统TTS设置", "");
            TtsHelper.openSystemTtsSettings(this);
        }
        else if (type == R.string.remind_tip) {
            EventTracker.logEvent(me, "Setting", "点击提醒设置", "");
            openReminderSettings();
        }
        else if (type == R.string.language_txt) {
            EventTracker.logEvent(me, "Setting", "点击Languages", "");
            // When no language index is stored, -1 is passed as the selected index. The same
            // "langage_index" key is read again in the reset branch.
            int currentLanguageIndex =
                    PrefUtils.getInt(me, "langage_index", -1);
            try {

                ThemedAlertDialog.Builder builder = new ThemedAlertDialog.Builder(this);
                builder.a(LayoutUtils.languageNames, currentLanguageIndex,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The order matters. The new language is applied first, then the
                                // day titles are recomputed, the synthesis service is stopped and
                                // the TTS player released. Next the manager's cache is cleared and
                                // its categories, titles and action data are reloaded under the
                                // new locale. Finally the recipes locale is updated,
                                // AppConstants.initialized is cleared, and the app restarts at the
                                // index screen in a fresh process.
                                Locale locale = LayoutUtils.setLanguage(SettingActivity.this, which);
                                try {
                                    if (dismissOnClose) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ThirtyDayManager.getInstance(SettingActivity.this).dayTitles = DayTitleUtils.getDayTitles(SettingActivity.this);

                                stopService(new Intent(SettingActivity.this, SynthesizeAllTtsSoundsService.class));

                                TtsPlayer.getInstance().release(SettingActivity.this.getApplicationContext());

                                ThirtyDayManager.getInstance(getApplicationContext()).clearCache();

                                ThirtyDayManager.getInstance(SettingActivity.this.getApplicationContext()).loadCategories();
                                ThirtyDayManager.getInstance(SettingActivity.this.getApplicationContext()).dayTitles = DayTitleUtils.getDayTitles(SettingActivity.this.getApplicationContext());
                                ThirtyDayManager.getInstance(SettingActivity.this.getApplicationContext()).getActionInfos();

                                RecipesConfig.updateLocale(SettingActivity.this, locale);
                                AppConstants.initialized = false;

                                DensityUtils.clear();

                                // restart the app so the new language is applied everywhere
                                Intent intent = new Intent(SettingActivity.this, LWIndexActivity.class);
                                startActivity(intent);

                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }).c();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (type == R.string.screen_on) {
            EventTracker.logEvent(me, "Setting", "点击Keep the screen on", "");
            item.setChecked(!item.isChecked());
            PrefUtils.putBoolean(this, "keep_screen_on", item.isChecked());
            loadSettingItems();
        }
        else if (type == R.string.rate_us) {
            // If no activity can open the store link, the exception is printed and nothing is
            // shown to the user.
            EventTracker.logEvent(me, "Setting", "点击Rate us", "");

            try {
                GooglePlayUtils.getInstance()
                        .openUrl(this, "https://play.google.com/store/apps/details?id=com.example.app");
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (type == R.string.feedback) {
            EventTracker.logEvent(me, "Setting", "点击Feedback", "");
            FeedbackEmailer.sendFeedback(this);
        } else if (type == R.string.privacy_policy) {
            // Unlike the other navigation rows, this one also finishes the settings screen.
            openPrivacyPolicy();
        } else if (type == R.string.syn_with_google_fit) {
            EventTracker.logEvent(me, "Setting", "点击GoogleFit", "");
            // The loading dialog appears first. The switch state before the tap decides the
            // action: an unchecked switch starts a connect, but only when Play services report
            // SUCCESS; a checked switch starts a disconnect.
            showLoading();
            if (!item.isChecked()) {
                try {
                    int status =
                            GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                    if (status == ConnectionResult.SUCCESS) {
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
            // This rebuild still reads the old preference, so the switch keeps its old state until
            // a connection callback calls setGoogleFitOption.
            loadSettingItems();
        } else if (type == R.string.setting_fit_health_data) {
            EventTracker.logEvent(me, "Setting", "点击health data", "");
            startActivity(new Intent(this, FitActivity.class));
        } else if (type == R.string.set_units) {
            EventTracker.logEvent(me, "Setting", "点击unit", "");
            startActivity(new Intent(this, UnitActivity.class));
        } else if (type == R.string.remove_ad) {
            EventTracker.logEvent(me, "Setting", "点击pro", "");
            try {
                startActivity(GooglePlayUtils.getPlayStoreIntent(this,
                        "https://play.google.com/store/apps/details?id=com.example.app.pro"));
            } catch (Exception e) {
                e.printStackTrace();
                startActivity(GooglePlayUtils.getBrowserIntent(this,
                        "https://play.google.com/store/apps/details?id=com.example.app.pro"));
            }
        } else if (type ==
                R.string.setting_keep_in_cloud) {
            requestMediaPermission(getString(R.string.permission_explained_text_keep_data_needs_media));
        }
        else if (type == R.string.share_with_friend) {
            EventTracker.logEvent(me, "Setting", "点击Share with friends", "");
            ShareUtils.getInstance()
                    .shareApp(this, getString(R.string.app_name));
        } else if (type == R.string.reset_app) {
            // On confirm, stored preferences are cleared, the language is applied again from the
            // stored index, and the TTS player is released. The manager cache is then cleared and
            // its categories reloaded, and the database and recipe data are deleted. Only after
            // that is the restart posted on the handler.
            try {
                EventTracker.logEvent(me, "Setting", "点击Reset App", "");
                ThemedAlertDialog.Builder builder = new ThemedAlertDialog.Builder(this);
                builder.b(getString(R.string.reset_app_tip));

                builder.a(getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {

                                SpUtils.clearAll(SettingActivity.this);

                                LayoutUtils.setLanguage(SettingActivity.this,
                                        PrefUtils.getInt(SettingActivity.this, "langage_index", -1));

                                TtsPlayer.getInstance().release(getApplicationContext());

                                ThirtyDayManager.getInstance(getApplicationContext()).clearCache();
                                ThirtyDayManager.getInstance(getApplicationContext()).loadCategories();

                                pendingResultCode = 101;

                                deleteDatabase("thirtydayfit.db");

                                RecipesConfig.clearData(SettingActivity.this);

                                // The restart runs 500 ms later from the handler, after this click
                                // handler has returned. It launches the index screen with
                                // "isNewUser" set and then kills the process.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            DensityUtils.clear();
                                            Intent intent = new Intent(SettingActivity.this, LWIndexActivity.class);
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


                builder.b(
                        getString(R.string.cancel), null);

                builder.b().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setupToolbar() {
        c().a(getString(R.string.setting));
        c().a(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * The media-permission and setup callbacks from the base class take no action on this screen.
     */
    @Override
    protected void onMediaPermissionGranted() {

    }

    @Override
    protected void onMediaPermissionDenied() {

    }

    @Override
    public void onStartSetup() {

    }

    @Override
    public void onRestoreSetup() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBackToIndex();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always starts a new index screen rather than only finishing, so leaving settings lands on
     * the index screen even when it is not underneath.
     */
    private void goBackToIndex() {
        Intent intent = new Intent(this, LWIndexActivity.class);
        startActivity(intent);
        finish();
    }

    private void openPrivacyPolicy() {
        Intent policy = new Intent(SettingActivity.this,
                PrivacyPolicyActivity.class);
        startActivity(policy);
        finish();

    }

    /**
     * Builds a centred red footer that reads "Version " plus the package versionName plus an
     * optional suffix. The suffix is the "version" property from the config.properties asset. For
     * example, versionName "1.2.0" with version "b" gives "Version 1.2.0b". A missing file only
     * prints the IOException, and the suffix stays empty.
     */
    private View createVersionFooter() {
        TextView versionText = new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        versionText.setLayoutParams(params);
        versionText.setTextColor(getResources().getColor(R.color.red));
        versionText.setText("Version ");
        try {
            Properties config = new Properties();
            InputStream configStream = null;
            // The stream is closed in finally, so it is released whether or not loading succeeds.
            try {
                configStream = getAssets().open("config.properties");
                config.load(configStream);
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
            String suffix = "";
            if (config.containsKey("version")) {
                suffix = config.getProperty("version");
            }
            // If the package lookup throws, the text stays "Version " and the exception is logged
            // to the tracker.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + suffix;

            versionText.setText("Version "+ version);
        } catch (Exception e) {
            EventTracker.logException(this, "MainActivity2", e, false);
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // nine quick taps on the version text open the debug dialog
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                // A tap counts only if it comes within 500 ms of the previous one; a slow tap
                // clears the count. A fresh run needs ten quick taps, because the first one only
                // records the time.
                if (currentTime - lastTapTime < 500) {
                    tapCount++;
                    if (tapCount == 9) {
                        showDebugDialog();
                        tapCount = 0;
                    }
                } else {
                    tapCount = 0;
                }
                lastTapTime = currentTime;
            }
        });
        versionText.setGravity(Gravity.CENTER);
        return versionText;
    }

    /**
     * Cycles from 0 to 6 across taps on the notification row. The eighth tap shows index 0 again.
     */
    int reminderIndex = 0;
    /**
     * Builds the debug dialog from a custom layout and wires one action to each row. It cannot be
     * cancelled by the user, so only the Close button dismisses it.
     */
    private void showDebugDialog() {
        final AlertDialog dialog = new ThemedAlertDialog.Builder(this).b();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_debug, null);
        LinearLayout lyDebug = view.findViewById(R.id.ly_debug);
        final SwitchCompat debugSwitch = view.findViewById(R.id.switch_debug);
        LinearLayout lyAllExercise = view.findViewById(R.id.ly_all_exercise);
        LinearLayout lyNotification = view.findViewById(R.id.ly_notification);
        LinearLayout lyDoExercise = view.findViewById(R.id.ly_do_exercise);
        LinearLayout lyAdSwitch = view.findViewById(R.id.ly_ad_switch);
        LinearLayout lyTips = view.findViewById(R.id.ly_tips_days);
        Button btnClose = view.findViewById(R.id.btn_close);
        debugSwitch.setChecked(AdSwitches.debug);
        // Tapping the row flips the ad debug flag and sets the switch to match. When that changes
        // the switch's state, its change listener runs and copies the value into the TTS and
        // AppConstants debug flags too.
        lyDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdSwitches.debug = !AdSwitches.debug;
                debugSwitch.setChecked(AdSwitches.debug);
            }
        });
        // Keeps three debug flags in step: the ad switches, the TTS settings and the app
        // constants.
        debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AdSwitches.debug = isChecked;
                TtsSettings.getInstance().debug = isChecked;
                AppConstants.debug = isChecked;
            }
        });
        lyAllExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AllExerciseActivity.class);
                startActivity(intent);
            }
        });
        lyNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the test notification for the current index, then moves to the next,
                // wrapping back to 0 after 6.
                ReminderNotifier reminder = new ReminderNotifier(SettingActivity.this);
                reminder.showNotification(reminderIndex);
                reminderIndex++;
                if (reminderIndex >= 7) {
                    reminderIndex = 0;
                }
            }
        });

        lyTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipsDialog();
            }
        });

        lyDoExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every actionId in the beginner1.json asset and starts the exercise
                // player with each one set to 20. The pattern takes the text between `"actionId":`
                // and the next comma. For example, `"actionId": 12,` captures " 12", which becomes
                // 12 once the space is stripped. A value followed by a closing brace instead of a
                // comma is not matched.
                ArrayList<LevelInfo> infos = new ArrayList<>();

                HashMap<Integer,Integer> actionIds = new HashMap<>();
                String json = AssetUtils.readText(SettingActivity.this, "td_body/beginner1.json");
                try {
                    Pattern pattern = Pattern.compile("\"actionId\":(.*?),");
                    Matcher matcher = pattern.matcher(json);
                    while (matcher.find()) {
                        String sub = matcher.group(1);
                        if (sub != null) {
                            sub = sub.replace(" ", "");
                            int actionId = Integer.parseInt(sub);
                            // The map drops repeated ids. The list below follows the map's key
                            // order, not the order in the file.
                            actionIds.put(actionId, actionId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (Integer actionId : actionIds.keySet()) {
                    LevelInfo levelInfo = new LevelInfo();
                    levelInfo.actionId = actionId;
                    levelInfo.time = 20;
                    infos.add(levelInfo);
                }


                Intent intent = new Intent(SettingActivity.this, BLDoActionActivity.class);
                intent.putExtra(BLDoActionActivity.listExtraKey, infos);
                startActivity(intent);
            }
        });

        lyAdSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached ads in both managers are cleared before the new ad switch settings
                // are applied.
                CalendarAdManager.getInstance().clearAd();
                WeightCharAdManager.getInstance().clearAd();
                new AdSwitchHelper(SettingActivity.this).apply();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setCancelable(false);
        dialog.a(view);
        dialog.show();
    }


    /**
     * Lets a debug user set the stored tips count. The add button stops at the last index of the
     * tips_name array, and the delete button stops at 0. A stored value of -1 is shown as that
     * last index, but tipsCount itself stays -1 until a button changes it.
     */
    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.c(R.mipmap.ic_launcher);
        builder.a("设置Tips日期");

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null);
        builder.b(view);

        tipsCount = PrefUtils.getInt(this, "tips_card_type", 0);

        final TextView tvDays = view.findViewById(R.id.tv_days);
        Button btnAdd = view.findViewById(R.id.bt_days_add);
        Button btnDelete = view.findViewById(R.id.bt_days_delete);
        final String[] tipsNames = getResources().getStringArray(R.array.tips_name);
        if (tipsCount == -1) {
            tvDays.setText(tipsNames.length - 1 + "");
        } else {
            tvDays.setText(tipsCount + "");
        }
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsCount >= tipsNames.length - 1) {
                    Toast.makeText(SettingActivity.this, "超过Tips上限", Toast.LENGTH_SHORT).show();
                } else {
                    tipsCount++;
                    tvDays.setText(tipsCount + "");
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsCount - 1 < 0) {
                    Toast.makeText(SettingActivity.this, "不能小于0", Toast.LENGTH_SHORT).show();
                } else {
                    tipsCount--;
                    tvDays.setText(tipsCount + "");
                }
            }
        });
        // On confirm, the chosen count is saved and a fixed value of 100 is written to
        // "tips_card_time". The dialog is then dismissed through the field set when it was built.
        builder.a("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefUtils.putInt(SettingActivity.this, "tips_card_type", tipsCount);
                PrefUtils.putLong(SettingActivity.this, "tips_card_time", 100L);
                if (tipsDialog != null) {
                    tipsDialog.dismiss();
                }
            }
        });
        tipsDialog = builder.c();
    }

    /**
     * Builds a client for two Fitness APIs, each with its write scope (activity and body). On a
     * successful connection it stores the authorised and option flags, turns the switch on, hides
     * the loading dialog, shows a toast, logs the event and starts GoogleFitService. One failure
     * path clears the authorised flag and launches the result's resolution with request code 3;
     * onActivityResult then retries on RESULT_OK. The other failure path logs, shows a toast and
     * hides the loading dialog.
     */
    private void connectGoogleFit() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addApi(Fitness.f)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addApi(Fitness.h)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Reads the client from the field, so the check fails if no client has
                        // been stored yet.
                        if (SettingActivity.this.googleApiClient != null
                                && SettingActivity.this.googleApiClient.d()) {
                            PrefUtils.putBoolean(SettingActivity.this, "google_fit_authed", true);
                            SettingActivity.this.googleApiClient.c();
                            PrefUtils.putBoolean(SettingActivity.this, "google_fit_option", true);
                            setGoogleFitOption(true);
                            hideLoading();
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.connect_to_google_fit_successfully),
                                    Toast.LENGTH_SHORT).show();
                            EventTracker.logEvent(SettingActivity.this, "SettingActivity", "fit", "success");
                            Intent intent = new Intent(SettingActivity.this, GoogleFitService.class);
                            startService(intent);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        hideLoading();
                    }

                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (connectionResult.a()) {
                            PrefUtils.putBoolean(SettingActivity.this, "google_fit_authed", false);

                            try {
                                connectionResult.startResolutionForResult(
                                        SettingActivity.this,
                                        3);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            EventTracker.logEvent(SettingActivity.this, "SettingActivity", "fit", "fail");
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.connect_to_google_fit_failed),
                                    Toast.LENGTH_SHORT).show();
                            hideLoading();
                        }
                    }
                });

        googleApiClient = builder.build();

        // Connects off the main thread; see blockConnectWithTimeout.
        blockConnectWithTimeout(googleApiClient);
    }

    /**
     * When the SpUtils "has_drive_auth" flag is set, Fit is turned off only on the device: the two
     * flags are cleared, a toast is shown and the switch goes off, with no API call. Otherwise a
     * client is built whose onConnected calls ConfigApi.disableFit. The status it returns decides
     * between clearing the flags with a success toast and showing a failure toast.
     */
    private void disconnectGoogleFit() {
        try {
            if (SpUtils.getBoolean(this, "has_drive_auth",
                    false)) {
                hideLoading();
                PrefUtils.putBoolean(this, "google_fit_authed", false);
                PrefUtils.putBoolean(this, "google_fit_option",
                        false);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.disconnect_to_google_fit_successfully),
                        Toast.LENGTH_SHORT).show();
                setGoogleFitOption(false);
            } else {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                        .addApi(Fitness.l)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                try {
                                    Fitness.ConfigApi
                                            .disableFit(googleApiClient)
                                            .setResultCallback(new ResultCallback() {

                                                @Override
                                                public void onResult(Result result) {
                                                    // The callback is a raw ResultCallback, so the
                                                    // result is cast to Status before it is handled.
                                                    onStatusResult((Status) result);
                                                }

                                                public void onStatusResult(Status status) {
                                                    hideLoading();
                                                    if (status.d()) {
                                                        PrefUtils.putBoolean(SettingActivity.this, "google_fit_authed", false);
                                                        PrefUtils.putBoolean(SettingActivity.this, "google_fit_option", false);
                                                        Toast.makeText(getApplicationContext(),
                                                                getString(R.string.disconnect_to_google_fit_successfully),
                                                                Toast.LENGTH_SHORT).show();
                                                        setGoogleFitOption(false);
                                                    } else {
                                                        Toast.makeText(getApplicationContext(),
                                                                getString(R.string.disconnect_to_google_fit_failed),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                    googleApiClient.c();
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
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {

                                if (connectionResult != null
                                        && connectionResult.a()) {
                                    SpUtils.putBoolean(SettingActivity.this,  "google_fit_authed", false);
                                    SpUtils.putBoolean(SettingActivity.this, "google_fit_option", false);
                                    setGoogleFitOption(false);
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.disconnect_to_google_fit_successfully),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.disconnect_to_google_fit_failed),
                                            Toast.LENGTH_SHORT).show();

                                    hideLoading();
                                }
                            }
                        });

                googleApiClient = builder.build();

                blockConnectWithTimeout(googleApiClient);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * blockingConnect must not run on the main thread, so it runs on a new thread and waits at
     * most 60 seconds. When it returns, whatever the outcome, hideLoading is posted back to the
     * main thread. The callbacks registered on the builder report the actual result.
     */
    private void blockConnectWithTimeout(final GoogleApiClient googleApiClient) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                googleApiClient.blockingConnect(60, TimeUnit.SECONDS);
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
     * Linear search that returns the first row with the given resource id. It returns null when no
     * row matches, for example the Google Fit switch on a device without Google Play.
     */
    private SettingItem findItemByType(int type) {
        if (items != null) {
            for (SettingItem one : items) {
                if (one.getId() == type) {
                    return one;
                }
            }
        }
        return null;
    }

    /**
     * Callers store the Fit preference before calling, because the rebuild reads the switch state
     * back from that preference. If the row is not in the list, nothing happens.
     */
    private void setGoogleFitOption(boolean isConnect) {
        SettingItem item = findItemByType(R.string.syn_with_google_fit);
        if (item != null) {
            item.setChecked(isConnect);
            loadSettingItems();
        }
    }
}
