/*
 * Opens the home activity on the settings tab under Robolectric and clicks its rows one by one.
 * Each check looks at the preference, dialog, activity or service that a row produces. open builds
 * the activity with TAG_TAB 3 plus any extras, takes the settings ListView and clears earlier
 * launches, so nextStarted sees only what a click started. click finds a row by its
 * ReminderSettings id and performs the item click, failing when no row matches. Rows that restart
 * the app call System.exit, so clickToRestart installs a SecurityManager that turns the exit into
 * an Exit exception and then checks that the process was killed; allowExit removes that manager
 * after each test.
 */
package unnamed;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.cylalor.thirtydaylib.activity.ExerciseListActivity;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.FeatureFlags;
import com.cylalor.thirtydaylib.utils.StorageUtils;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.zj.lib.tts.TtsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileWriter;
import java.security.Permission;
import java.util.Locale;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.DebugAdActivity;
import loseweight.weightloss.absworkout.activity.FitActivity;
import loseweight.weightloss.absworkout.activity.PrivacyPolicyActivity;
import loseweight.weightloss.absworkout.activity.SettingReminder;
import loseweight.weightloss.absworkout.activity.StartActivity;
import loseweight.weightloss.absworkout.activity.UnitActivity;
import loseweight.weightloss.absworkout.service.GoogleFitService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab (tab 3 of the home): each row changes what it names. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both are set by open; click and the version test use the list, and dialog lookups go through
     * the host's fragment manager.
     */
    private LWIndexActivity host;
    private ListView list;

    /** System.exit, with which the app restarts itself, ends nothing here but the call. */
    static class Exit extends SecurityException {
    }

    @After
    public void allowExit() {
        // Drops any manager installed by clickToRestart, so later tests and the runner can exit
        // normally.
        System.setSecurityManager(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(Intent intent) {
        // setClass points the caller's intent at the home activity while keeping its extras;
        // TAG_TAB 3 opens it straight on the settings tab.
        host = Robolectric.buildActivity(LWIndexActivity.class,
                intent.setClass(app, LWIndexActivity.class).putExtra("TAG_TAB", 3)).setup().get();
        idle();
        list = host.findViewById(R.id.setting_list);
        // Launches made while the activity starts are dropped, so each nextStarted returns
        // something a click caused.
        shadowOf(app).clearNextStartedActivities();
    }

    private void click(int rowId) {
        // Rows are matched by comparing getId with a string resource id; items of other types are
        // skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ReminderSettings && ((ReminderSettings) item).getId() == rowId) {
                // A fresh row view from the adapter is passed in because performItemClick hands
                // that view on to the item listener.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail("no row " + rowId);
    }

    /** Runs a click that ends in the app restarting itself. */
    private void clickToRestart(Runnable click) {
        // checkPermission is left empty so that only exiting is blocked and everything else the
        // app does keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception that unwinds the click at the exit call.
                throw new Exit();
            }
        });
        try {
            // The exit may come during the click itself or during the posted work that idle runs;
            // either way the Exit is caught.
            click.run();
            idle();
        } catch (Exit expected) {
        }
        // Besides exiting, the restart path must have killed this process's pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private Intent nextStarted() {
        // Each call takes one intent off the queue, so consecutive clicks are checked in the order
        // they launched.
        return shadowOf(app).getNextStartedActivity();
    }

    private String nextStartedClass() {
        return nextStarted().getComponent().getClassName();
    }

    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void restAndCountdownTimesAreSaved() {
        open(new Intent());
        click(R.string.rest_time);
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        // One add step then set stores 31 as the rest time, one above the 30 default seen after
        // reset_app.
        dialog.getView().findViewById(R.id.btn_add).performClick();
        dialog.getView().findViewById(R.id.btn_set).performClick();
        idle();
        assertEquals(31, ThirtyDayUtils.getMaxRestTime(app));

        click(R.string.countdown_time);
        dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        dialog.getView().findViewById(R.id.btn_sub).performClick();
        dialog.getView().findViewById(R.id.btn_set).performClick();
        idle();
        // One subtract step then set stores 10 as the countdown time.
        assertEquals(10, ThirtyDayUtils.getMaxReadyTime(app));

        click(com.cylalor.thirtydaylib.R.string.td_sound_option);
        // The sound row only has to show a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void voiceRowsGoThroughTheTtsEngine() throws Exception {
        // Registers a TTS engine with the package manager so the engine list has an entry.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.example.tts";
        engine.serviceInfo.name = "Engine";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.TTS_SERVICE"), engine);
        open(new Intent());

        // Choosing an engine restarts into StartActivity, carrying tag_from and the tab to return
        // to.
        clickToRestart(() -> click(R.string.select_tts));
        Intent restart = nextStarted();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("tag_select_tts", restart.getStringExtra("tag_from"));
        assertEquals(3, restart.getIntExtra("TAG_TAB", 0));

        // the restarted home, on this tab, opens the engine chooser
        ShadowDialog.reset();
        // Reopening with that tag_from extra makes the settings tab show the engine chooser right
        // away.
        open(new Intent().putExtra("tag_from", "tag_select_tts"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // test voice: the engine reports ready and speaks the test text
        com.zj.lib.tts.PrefsHelper.putString(app, "tts_engine_name", "com.example.tts");
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // Releasing the shared TtsManager drops any engine built before the engine name was set,
        // so the test row creates a new one.
        TtsManager.getInstance(app).release();
        click(R.string.tts_test);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not call onInit by itself, so success is reported by hand.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Waits up to 100 rounds of 50 ms, 5 s in all, for the speak call to arrive.
        for (int i = 0; i < 100 && shadowOf(tts).getLastSpokenText() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(app.getString(com.cylalor.thirtydaylib.R.string.td_test_result_tip), shadowOf(tts).getLastSpokenText());

        click(R.string.tts_data);
        assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", nextStarted().getAction());
        click(R.string.device_tts_setting);
        assertEquals("com.android.settings.TTS_SETTINGS", nextStarted().getAction());
        click(R.string.download_tts);
        assertTrue(nextStarted().getDataString().contains("text to speech"));
        // voice_config holds a JSON result whose data field is itself a JSON array string; its
        // single entry becomes item 0 of the voice list.
        com.zj.lib.tts.PrefsHelper.putString(app, "voice_config", "{\"result\":\"success\",\"data\":\"[\\\"en-US\\\"]\"}");
        click(R.string.tts_name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("en-US", TtsManager.getVoiceLanguage(app));
    }

    @Test
    public void googleFitSwitchConnectsAndDisconnects() throws Exception {
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // The fit sync row is exercised with this package installed.
        shadowOf(app.getPackageManager()).installPackage(play);
        open(new Intent());

        click(com.zj.ui.resultpage.R.string.rp_syn_with_google_fit);
        // Connecting finishes asynchronously, so this polls up to 100 × 20 ms for the option flag
        // before checking the auth flag and the started sync service.
        for (int i = 0; i < 100 && !AppPrefs.getBoolean2(app, "google_fit_option", false); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(AppPrefs.getBoolean2(app, "google_fit_authed", false));
        assertEquals(GoogleFitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        click(com.zj.ui.resultpage.R.string.rp_syn_with_google_fit);
        // The second click disconnects; wait for the option flag to turn false.
        for (int i = 0; i < 100 && AppPrefs.getBoolean2(app, "google_fit_option", true); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(AppPrefs.getBoolean2(app, "google_fit_authed", true));

        click(R.string.setting_fit_health_data);
        assertEquals(FitActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void remindersUnitsAndLanguageRows() {
        open(new Intent());
        click(R.string.remind_tip);
        assertEquals(SettingReminder.class.getName(), nextStartedClass());
        click(R.string.set_units);
        assertEquals(UnitActivity.class.getName(), nextStartedClass());

        click(R.string.language_txt);
        DialogFragment languages = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("LanguageSelectDialog");
        ListView names = languages.getView().findViewById(R.id.listView);
        // Picking the language at index 1 saves it under langage_index and restarts the app.
        clickToRestart(() -> names.performItemClick(null, 1, 1));
        assertEquals(1, AppPrefs.getIntValue(app, "langage_index", -1));
        assertEquals(StartActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void resetsAskFirstThenClearWhatTheyName() {
        // Seeds a custom rest time, exercise progress, a database file and a recipe preference, so
        // that each reset can be checked for what it clears and what it keeps.
        AppPrefs.putInt2(app, "max_rest_time", 40);
        AppPrefs.putString2(app, "exercise_progress", "1,2");
        app.openOrCreateDatabase("thirtydayfit.db", Context.MODE_PRIVATE, null).close();
        app.getSharedPreferences("SevenDaysRecipe", Context.MODE_PRIVATE).edit().putInt("day", 3).commit();
        open(new Intent());

        click(R.string.reset_progress);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button leaves the progress untouched.
        assertEquals("1,2", AppPrefs.getString2(app, "exercise_progress", ""));
        click(R.string.reset_progress);
        confirm(ShadowDialog.getLatestDialog());
        // A confirmed progress reset clears exercise_progress but keeps the 40 s rest time, then
        // relaunches the home.
        assertEquals("", AppPrefs.getString2(app, "exercise_progress", "x"));
        assertEquals(40, ThirtyDayUtils.getMaxRestTime(app));
        assertEquals(LWIndexActivity.class.getName(), nextStartedClass());

        click(R.string.reset_app);
        clickToRestart(() -> {
            confirm(ShadowDialog.getLatestDialog());
            // The full reset exits only after delayed work, so the looper is run one second ahead
            // inside the guarded block.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        });
        // The full reset restores the 30 s rest time, deletes the database and recipe preferences,
        // and relaunches flagged as a new user.
        assertEquals(30, ThirtyDayUtils.getMaxRestTime(app));
        assertFalse(app.getDatabasePath("thirtydayfit.db").exists());
        assertFalse(app.getSharedPreferences("SevenDaysRecipe", Context.MODE_PRIVATE).contains("day"));
        assertTrue(nextStarted().getBooleanExtra("isNewUser", false));
    }

    @Test
    public void rateShareFeedbackAndPrivacy() throws Exception {
        // This crash log in the app's storage folder becomes the single attachment of the feedback
        // mail.
        File log = new File(StorageUtils.getStoragePath(app), "crash.log");
        try (FileWriter w = new FileWriter(log)) {
            w.write("crash");
        }
        open(new Intent());
        click(R.string.rate_us);
        assertTrue(nextStarted().getDataString().contains("details?id="));
        click(R.string.share_with_friend);
        assertEquals(Intent.ACTION_SEND, nextStarted().getAction());
        click(R.string.feedback);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        click(R.string.privacy_policy);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void nineQuickTapsOnTheVersionOpenTheDebugDialog() {
        open(new Intent());
        // The version row is the last adapter item; its view is clicked directly rather than
        // through the list.
        View version = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ShadowDialog.reset();
        // a first tap, then nine within half a second of the one before
        for (int i = 0; i < 9; i++) version.performClick();
        // Nine taps show nothing yet; the tenth opens the debug dialog.
        assertNull(ShadowDialog.getLatestDialog());
        version.performClick();
        Dialog debug = ShadowDialog.getLatestDialog();
        assertNotNull(debug);

        debug.findViewById(R.id.ly_debug).performClick();
        // The debug row flips both debug flags together, and a second click turns them off.
        assertTrue(AppConfig.debugMode && AppConstants.isDebug);
        debug.findViewById(R.id.ly_debug).performClick();
        assertFalse(AppConfig.debugMode || AppConstants.isDebug);
        debug.findViewById(R.id.ly_notification).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification row posts one notification straight away.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        debug.findViewById(R.id.ly_all_exercise).performClick();
        assertEquals(ExerciseListActivity.class.getName(), nextStartedClass());
        debug.findViewById(R.id.ly_ad_switch).performClick();
        assertEquals(DebugAdActivity.class.getName(), nextStartedClass());
        debug.findViewById(R.id.ly_abtest).performClick();
        // The A/B test row opens a choice dialog, and picking meal option 2 sets srecipeShow to 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_meal_2).performClick();
        assertEquals(2, FeatureFlags.srecipeShow);
        // srecipeShow is static and outlives the test, so it is put back to 0 for the tests that
        // follow.
        FeatureFlags.srecipeShow = 0;
    }
}
