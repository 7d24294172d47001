/*
 * Tests the page shown after a workout, end to end. Each test runs a real workout screen with one
 * 2-second exercise, takes the intent that screen starts, and opens the result page with it. It
 * then reads views, taps cards and buttons, and checks stored preferences, saved records and the
 * next started activity. The helpers share the controller field so tearDown can destroy the last
 * page, and static flags are cleared in setUp and tearDown. The later tests check the calorie,
 * unit, BMI, level and card-order rules with worked figures.
 */
package loseweight.weightloss.absworkout.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.CalorieCalculator;
import com.cylalor.thirtydaylib.utils.DateUtils;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.zj.lib.tts.TtsManager;
import com.zj.lib.tts.TtsReadyState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.resultpage.view.BMIView;
import loseweight.weightloss.absworkout.service.GoogleFitService;
import loseweight.weightloss.absworkout.utils.reminder.Reminder;
import loseweight.weightloss.absworkout.utils.reminder.ReminderManager;
import unnamed.ActionStep;
import unnamed.AdConfigStore;
import unnamed.AppConstants;
import unnamed.WeightDataStore;
import unnamed.WorkoutDatabase;
import unnamed.WorkoutRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExerciseResultActivityTest {

    /**
     * The Robolectric application, which holds the preferences and database that each test writes
     * to.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the page opened last by open, so tearDown and the pause and resume steps can drive its
     * lifecycle; each open overwrites it, so only the latest page is torn down here.
     */
    private ActivityController<ExerciseResultActivity> controller;

    /**
     * The manager is a singleton whose fields survive from test to test in one JVM, so isLoaded is
     * cleared before each test.
     */
    @Before
    public void setUp() {
        // a new process: the congratulation has not been spoken yet
        ThirtyDayManager.getInstance(context).isLoaded = false;
    }

    @After
    public void tearDown() {
        // doWorkout turns isDebug on for one tap; clearing it here as well keeps a failed test
        // from leaving it on for the next one.
        AppConstants.isDebug = false;
        // Pages that a test already destroyed itself, as the card-order test does, are not driven
        // through their lifecycle a second time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static void idle() {
        // Runs every task already posted to the main looper; clicks and dialogs here post work, so
        // most steps idle before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does a workout of one 2 s exercise on day dayPos to its end, pausing it once if asked. */
    private Intent doWorkout(int dayPos, boolean pauseOnce) {
        // The single step has action id 1 and lasts 2 seconds, which is why the page later shows
        // one workout and 00:02.
        ArrayList<ActionStep> steps = new ArrayList<>();
        ActionStep step = new ActionStep();
        step.actionId = 1;
        step.duration = 2;
        steps.add(step);
        // The intent carries no day, so the day comes from this preference: 0 is day 1, and
        // negative values such as -2 are used for a routine.
        AppPrefs.putInt2(context, "tag_day_pos", dayPos);
        Intent intent = new Intent(context, BLDoActionActivity.class)
                .putExtra(BLDoActionActivity.EXTRA_LIST, steps)
                .putExtra(BLDoActionActivity.EXTRA_TAG_IS_STRETCH, dayPos < -1);
        // setup runs create, start and resume, and the idle that follows lets the exercise
        // fragment attach before its buttons are looked up.
        ActivityController<BLDoActionActivity> workout = Robolectric.buildActivity(BLDoActionActivity.class, intent).setup();
        idle();
        // The first tap on the finish button is made with debug mode off.
        workoutView(workout.get(), com.cylalor.thirtydaylib.R.id.td_finish).performClick();
        idle();
        // When asked, the pause button is tapped twice, which pauses and then resumes the
        // exercise, with an idle after each tap.
        if (pauseOnce) {
            workoutView(workout.get(), com.cylalor.thirtydaylib.R.id.td_start_pause).performClick();
            idle();
            workoutView(workout.get(), com.cylalor.thirtydaylib.R.id.td_start_pause).performClick();
            idle();
        }
        // The second finish tap is made with isDebug on, and the flag is cleared straight after so
        // the result page opened later runs with it off.
        AppConstants.isDebug = true;
        workoutView(workout.get(), com.cylalor.thirtydaylib.R.id.td_finish).performClick();
        idle();
        AppConstants.isDebug = false;
        // The workout's start intent is captured and returned rather than followed, and open
        // launches the result page from it.
        Intent next = shadowOf(workout.get()).getNextStartedActivity();
        // The workout screen is torn down before returning; only the captured intent is used after
        // this point.
        workout.pause().stop().destroy();
        return next;
    }

    private ExerciseResultActivity open(Intent intent) {
        // Stored in the field so tearDown destroys the page and tests can pause and resume it.
        controller = Robolectric.buildActivity(ExerciseResultActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private ExerciseResultActivity finishWorkout() {
        return open(doWorkout(0, false));
    }

    /**
     * The workout controls live in the fragment placed in ly_fragment, so they are looked up in
     * that fragment's view rather than in the activity's.
     */
    private static View workoutView(BLDoActionActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(com.cylalor.thirtydaylib.R.id.ly_fragment)
                .getView().findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(ExerciseResultActivity page, int id) {
        // Searching from the decor view reaches every view in the page's window.
        return text(page.getWindow().getDecorView(), id);
    }

    private static void click(ExerciseResultActivity page, int id) {
        page.findViewById(id).performClick();
        // Idles so that work posted by the click has run before the caller checks anything.
        idle();
    }

    /** The result cards, in the order the page shows them, by a view each holds. */
    private static List<String> cards(ExerciseResultActivity page) {
        // Each child of result_ll is one card, named by the first of these views it holds, in this
        // order. A card with none of them that is not a FrameLayout adds no key, so the list can
        // be shorter than the child count. The FrameLayout check comes last, so a card holding a
        // known view is never counted as the ad.
        ViewGroup list = page.findViewById(R.id.result_ll);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (card.findViewById(R.id.result_switch) != null) keys.add("reminder");
            else if (card.findViewById(R.id.bmi_switch) != null) keys.add("bmi");
            else if (card.findViewById(R.id.content_tv) != null) keys.add("tips");
            else if (card.findViewById(com.cylalor.selfspread.R.id.viewpager) != null) keys.add("promo");
            else if (card instanceof android.widget.FrameLayout) keys.add("ad");
        }
        return keys;
    }

    /** What the page started last: the activity's class, or the action for an outside one. */
    private static String started(ExerciseResultActivity page) {
        // Robolectric hands out each started intent once, so repeated calls walk through the
        // starts in order and return null when none is left.
        Intent next = shadowOf(page).getNextStartedActivity();
        // An intent with an explicit component gives its class name; any other intent, such as a
        // share, gives its action.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    private static WeightHeightDialog weightDialog(ExerciseResultActivity page) {
        // Throws a NullPointerException if no dialog is showing under this tag.
        DialogFragment fragment = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("InputWeightHeightDialog");
        return new WeightHeightDialog(fragment.getDialog());
    }

    /** The weight and height dialog, typed into as the user does. */
    private static class WeightHeightDialog {
        /**
         * The dialog's own window, searched directly because its fields are not among the page's
         * views.
         */
        final Dialog dialog;

        WeightHeightDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Returns this so that several fields can be typed before a tap.
         */
        WeightHeightDialog type(int id, String text) {
            ((TextView) dialog.findViewById(id)).setText(text);
            return this;
        }

        void tap(int id) {
            dialog.findViewById(id).performClick();
            idle();
        }
    }

    private static void saveProfile(ExerciseResultActivity page, int year) {
        // Every caller presses next in the weight and height dialog first, then this sets the
        // birth date to 1 January of the given year and confirms; months count from 0.
        DialogFragment profile = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ProfileDialog");
        AlertDialog dialog = (AlertDialog) profile.getDialog();
        ((DatePicker) dialog.findViewById(R.id.date_pick)).updateDate(year, 0, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void readyVoice() {
        // With an engine name stored and both English and the default locale made available in the
        // shadow, the speech setup has what it needs to report ready.
        com.zj.lib.tts.PrefsHelper.putString(context, "tts_engine_name", "test.engine");
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
    }

    @Test
    public void theFinishedWorkoutsFiguresAreShownAndACongratulationIsSpoken() throws Exception {
        readyVoice();
        Calendar born = Calendar.getInstance();
        born.set(1990, 0, 1, 0, 0, 0);
        AppPrefs.putLong2(context, "user_birth_date", born.getTimeInMillis());
        Intent result = doWorkout(0, false);
        // The shadow engine does not call its init listener by itself, so SUCCESS is delivered
        // here by hand.
        TextToSpeech engine = TtsManager.getInstance(context).getTts();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Advances the main looper clock and also sleeps in real time, for up to 40 rounds of 50
        // ms (about 2 s), and stops early once the voice reports ready.
        for (int i = 0; i < 40 && !TtsReadyState.getInstance().isReady(context); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        ExerciseResultActivity page = open(result);

        // One workout of the 2 s step on day position 0 gives 1, 00:02 and Day 1.
        assertEquals("1", text(page, R.id.tv_workouts));
        assertEquals("00:02", text(page, R.id.tv_duration));
        assertEquals("Day 1", text(page, R.id.tv_result_day));
        assertEquals("congratulations, you have finished your workout", shadowOf(engine).getLastSpokenText());
        // a birth date but no weight yet: the calories ask for it, and tapping there opens the weight dialog
        assertEquals(View.GONE, page.findViewById(R.id.tv_cal).getVisibility());
        click(page, R.id.tv_cal_hint);
        // 154.32 lb with a height of 5 ft 9 in; once the profile is saved, the calories line shows
        // a figure in kcal.
        weightDialog(page).type(R.id.weight, "154.32").type(R.id.ft, "5")
                .type(R.id.in, "9").tap(R.id.btn_next);
        saveProfile(page, 1990);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_cal).getVisibility());
        assertEquals("kcal", text(page, R.id.tv_tag_cal));
    }

    @Test
    public void theWeightCardSwitchesUnitsAndSavesTheWeightAndHeightAsBmi() {
        ExerciseResultActivity page = finishWorkout();
        // Switching the card to kg before any weight is stored shows zero in kg, and the BMI area
        // asks for a height.
        click(page, R.id.weight_unit_kg_layout);
        assertEquals("0.00 kg", text(page, R.id.weight));
        assertEquals("Enter your height to see your BMI", text(page, R.id.input_height_hint));

        click(page, R.id.input_height_hint);
        // The dialog follows the kg choice: 70 kg is stored as about 154.32 lb (70 x 2.2046),
        // while the card shows 70.00 kg.
        weightDialog(page).type(R.id.weight, "70").type(R.id.ft, "5")
                .type(R.id.in, "9").tap(R.id.btn_next);
        saveProfile(page, 1990);

        assertEquals("70.00 kg", text(page, R.id.weight));
        assertEquals(154.32, WeightDataStore.getLatestWeight(context), 0.01);
        View gauge = page.findViewById(R.id.bmi_view_layout);
        assertEquals(View.VISIBLE, gauge.getVisibility());
        // The switch hides the BMI gauge.
        click(page, R.id.bmi_switch);
        assertEquals(View.GONE, gauge.getVisibility());
    }

    @Test
    public void theReminderCardShowsTheTimesAndOpensTheReminderSettings() {
        // The reminder is added before the page opens, so its card lists the time.
        ReminderManager.getInstance().addReminder(context, "07:30");
        ExerciseResultActivity page = finishWorkout();
        // The card is the switch's parent; tapping the card itself, not the switch, opens the
        // settings.
        View card = (View) page.findViewById(R.id.result_switch).getParent();
        assertEquals("07:30", text(card, R.id.tv_reminder).trim());

        // the weight typed on the page is saved before the settings open
        ((TextView) page.findViewById(R.id.weight)).setText("150");
        card.performClick();
        assertEquals(SettingReminder.class.getName(), started(page));
        assertEquals(150, WeightDataStore.getLatestWeight(context), 0.001);
        // a time added there shows when the page comes back
        ReminderManager.getInstance().addReminder(context, "19:05");
        // Pausing and resuming acts as the return from the settings screen, and the card is looked
        // up again afterwards.
        controller.pause().resume();
        idle();
        card = (View) page.findViewById(R.id.result_switch).getParent();
        // Several times are joined with " , ".
        assertEquals("07:30 , 19:05", text(card, R.id.tv_reminder).trim());
    }

    @Test
    public void aRoutinesReminderCardSwitchTurnsItsReminderOnAndOff() throws Exception {
        Reminder morning = new Reminder();
        morning.hour = 7;
        morning.minute = 0;
        // Type -2 matches the day position -2 used below, so this is the routine's own reminder;
        // it is stored unselected, so the switch starts off.
        morning.type = -2;
        AppPrefs.putString2(context, "reminders", "[" + morning.toJson() + "]");
        ExerciseResultActivity page = open(doWorkout(-2, false));
        CompoundButton onOff = page.findViewById(R.id.result_switch);
        assertEquals("Morning routine", text(page, R.id.tv_set_reminder));
        assertFalse(onOff.isChecked());

        onOff.performClick();
        idle();
        // The reminder is read back from the stored JSON array, so this checks what was saved
        // rather than the switch's state.
        assertTrue(new Reminder(new org.json.JSONArray(AppPrefs.getString2(context, "reminders", "")).getJSONObject(0)).selected);
        // Turning the reminder on also opens the reminder settings; turning it off is checked only
        // in storage.
        assertEquals(SettingReminder.class.getName(), started(page));
        onOff.performClick();
        idle();
        assertFalse(new Reminder(new org.json.JSONArray(AppPrefs.getString2(context, "reminders", "")).getJSONObject(0)).selected);
    }

    @Test
    public void theTipPromotionAndAdCardsShowAndTheTipOpensTheTips() {
        // A remote config with one self-promotion app gives the promotion card something to show.
        AdConfigStore.getPrefs(context).edit().putString("config", "{\"selfspread\":{\"selfspread_scroll_ads\":["
                + "{\"package\":\"com.example.other\",\"app_name\":\"Other app\",\"market_url\":\"market://details?id=com.example.other\","
                + "\"bg_color\":[0,\"#3F51B5\",\"#2196F3\"]}]}}").commit();
        // In this run the exercise is paused once before the workout ends.
        ExerciseResultActivity page = open(doWorkout(0, true));
        assertEquals("Warm up first", text(page, R.id.title_tv));
        assertTrue(cards(page).contains("promo"));
        ViewGroup list = page.findViewById(R.id.result_ll);
        ViewGroup ad = null;
        // The last FrameLayout child is taken as the ad card, and its first child is a label
        // reading Ad.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof android.widget.FrameLayout) ad = (ViewGroup) list.getChildAt(i);
        }
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());

        ((View) page.findViewById(R.id.content_tv).getParent()).performClick();
        // Tapping the parent of the tip text opens the tips screen.
        assertEquals(TipsActivity.class.getName(), started(page));
    }

    @Test
    public void saveShareAndReminderButtonsDoWhatTheySay() {
        ExerciseResultActivity page = finishWorkout();
        click(page, R.id.btn_set_reminder);
        assertEquals(SettingReminder.class.getName(), started(page));

        click(page, R.id.btn_share);
        // Sharing starts the history screen and then the share intent; started took the first one,
        // so getNextStartedActivity returns the second.
        assertEquals(LWHistoryActivity.class.getName(), started(page));
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I finished day 1 with Lose Weight! https://app.example/share", share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing also finishes the page.
        assertTrue(page.isFinishing());

        // A new workout and a new page are used because the first page is finishing; the
        // controller field now holds the new page.
        ExerciseResultActivity again = finishWorkout();
        click(again, R.id.btn_save);
        assertEquals(LWHistoryActivity.class.getName(), started(again));
    }

    /** Days 2 to 30 of the level are done; the workout just finished is day 1. */
    private ExerciseResultActivity finishTheLevelsLastDay() {
        // Day indexes 1 to 29 are saved at 100, and the workout finishes day index 0, so all 30
        // days of level 0 end up full.
        for (int day = 1; day < 30; day++) {
            ThirtyDayUtils.saveProgress(context, 0, day, 100);
        }
        return finishWorkout();
    }

    @Test
    public void afterTheLevelsLastDayTheDialogRestartsTheLevelOrStartsTheNext() {
        ExerciseResultActivity page = finishTheLevelsLastDay();
        // With every day full, save opens the level-complete dialog instead of going straight to
        // the history.
        click(page, R.id.btn_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You have completed every day of this level of " + context.getString(R.string.app_name) + "!",
                text(dialog.getWindow().getDecorView(), R.id.tv_pop_content));
        // The right button moves to level index 1 and then opens the history.
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals(1, ThirtyDayUtils.getLevelPos(context));
        assertEquals(LWHistoryActivity.class.getName(), started(page));

        // The level is put back to 0 because the right button moved it, and the helper saves all
        // the days again.
        ThirtyDayUtils.setLevelPos(context, 0);
        page = finishTheLevelsLastDay();
        click(page, R.id.btn_save);
        // The left button restarts level 0: the level index stays 0 and its progress is cleared,
        // as checked here on day index 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertEquals(0, ThirtyDayUtils.getLevelPos(context));
        assertEquals(0, ThirtyDayUtils.getExerciseProgress(context, 0, 5));
        // the home then shows the level from its start
        ActivityController<LWIndexActivity> home = Robolectric.buildActivity(LWIndexActivity.class).setup();
        idle();
        assertEquals("0.0%", text(home.get().getWindow().getDecorView(), R.id.tv_progress));
        home.pause().stop().destroy();
    }

    @Test
    public void leavingGoesToTheHistory() {
        ExerciseResultActivity page = finishWorkout();
        // The back key press is sent straight to onKeyDown.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LWHistoryActivity.class.getName(), started(page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void withGoogleFitOnTheWorkoutIsUploadedAndTheMarkMovesOn() throws Exception {
        // With both the option and the authorization flag on, finishing a workout starts the
        // upload service.
        AppPrefs.putBoolean2(context, "google_fit_option", true);
        AppPrefs.putBoolean2(context, "google_fit_authed", true);
        ExerciseResultActivity page = finishWorkout();
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and created by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GoogleFitService.class.getName(), service.getComponent().getClassName());

        ServiceController<GoogleFitService> fit = Robolectric.buildService(GoogleFitService.class, service).create();
        // The latest record is read here so its getTemp4 value can be compared with the mark
        // stored after the upload.
        WorkoutRecord workout = WorkoutDatabase.loadLatestWorkout(context);
        // Polls for up to 40 rounds of 50 ms for the toast that reports the upload, advancing the
        // looper and sleeping in real time.
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals("Synced with Google Fit", ShadowToast.getTextOfLatestToast());
        assertEquals(workout.getTemp4(), (long) AppPrefs.getLong2(context, "google_fit_last_update_time", 0L));
        fit.destroy();
    }

    // ~ rules

    @Test
    public void caloriesFollowDurationExercisesAgeWeightGenderAndRoutine() {
        // A birth date 30 years back gives the age of 30 used in the 30*0.3 term, and the stored
        // weight of 150 gives the 0.2*150 term; the height is 170.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        AppPrefs.putLong2(context, "user_birth_date", born.getTimeInMillis());
        WeightDataStore.saveWeightWithHeight(context, DateUtils.getDayStart(System.currentTimeMillis()), 150, 170);
        // 20 minutes of a day of 320: 13*320*8/60 = 554 (whole) -> *1.15*0.93 - 30*0.3 - 0.2*150 = 553.5, 80 % kept
        assertEquals(442.8, CalorieCalculator.getCalories(context, 1200000, 320, 0), 0.001);
        // under 320/16 = 20 minutes the figure shrinks in step
        assertEquals(221.4, CalorieCalculator.getCalories(context, 600000, 320, 0), 0.001);
        // a routine keeps 70 %
        assertEquals(387.5, CalorieCalculator.getCalories(context, 1200000, 320, -2), 0.001);
        // men: *1.15 only, 637.1 - 39 = 598.1
        AppPrefs.putInt2(context, "user_gender", 1);
        assertEquals(478.5, CalorieCalculator.getCalories(context, 1200000, 320, 0), 0.001);

        // the page figures them from the workout record and the stored weight
        WorkoutDatabase.saveWorkout(context, new WorkoutRecord(System.currentTimeMillis() - 600000, System.currentTimeMillis(),
                600000, 0, 0, 4, 5, 5, "320"));
        // Opened with no extras, the page uses the saved record: 10 minutes of 320, with gender
        // still 1. That is half of 478.5, which is 239.25, shown as 239.
        ExerciseResultActivity page = open(new Intent(context, ExerciseResultActivity.class));
        assertEquals("239", text(page, R.id.tv_cal));
    }

    @Test
    public void weightAndHeightAreCheckedAndConvertedAndGiveTheBmi() {
        ExerciseResultActivity page = finishWorkout();
        click(page, R.id.input_height_hint);
        WeightHeightDialog dialog = weightDialog(page);
        // A weight of 44 is refused with a toast, and the dialog stays open for the next attempt.
        dialog.type(R.id.weight, "44").tap(R.id.btn_next);
        assertEquals("Please enter a valid weight", ShadowToast.getTextOfLatestToast());
        // A valid weight with a height of 0 ft 7 in is refused as a height.
        dialog.type(R.id.weight, "143.3").type(R.id.ft, "0")
                .type(R.id.in, "7").tap(R.id.btn_next);
        assertEquals("Please enter a valid height", ShadowToast.getTextOfLatestToast());
        // in kg and cm: 65 kg is 143.30 lb, stored in lb
        dialog.tap(R.id.weight_unit_kg_layout);
        dialog.tap(R.id.height_unit_cm_layout);
        dialog.type(R.id.weight, "65").type(R.id.height, "170")
                .tap(R.id.btn_next);
        saveProfile(page, 1990);
        assertEquals(143.30, WeightDataStore.getLatestWeight(context), 0.01);
        // The BMI uses 65 kg and 1.70 m: 65 / 2.89 = 22.49. The gauge is the first child of
        // bmi_view_layout.
        assertEquals(22.49, ((BMIView) ((ViewGroup) page.findViewById(R.id.bmi_view_layout)).getChildAt(0)).getBMIValue(), 0.01);

        // switching the card back and forth keeps the weight
        click(page, R.id.weight_unit_lb_layout);
        assertEquals("143.30 lb", text(page, R.id.weight));
        click(page, R.id.weight_unit_kg_layout);
        assertEquals("65.00 kg", text(page, R.id.weight));
    }

    @Test
    public void onlyThirtyFullDaysOfTheCurrentLevelCompleteIt() {
        // Days 1 to 28 are full but day 29 has only 90, and the 100 for day 29 is saved under
        // level 1, so level 0 is not complete.
        for (int day = 1; day < 29; day++) {
            ThirtyDayUtils.saveProgress(context, 0, day, 100);
        }
        ThirtyDayUtils.saveProgress(context, 0, 29, 90);
        ThirtyDayUtils.saveProgress(context, 1, 29, 100);
        ExerciseResultActivity page = finishWorkout();
        // With level 0 incomplete, save goes straight to the history with no level dialog.
        click(page, R.id.btn_save);
        assertEquals(LWHistoryActivity.class.getName(), started(page));

        // on the last level, "new level" keeps it
        ThirtyDayUtils.setLevelPos(context, 1);
        // Level 1's day indexes 1 to 29, plus day 0 from the workout, fill that level.
        for (int day = 1; day < 30; day++) {
            ThirtyDayUtils.saveProgress(context, 1, day, 100);
        }
        page = finishWorkout();
        click(page, R.id.btn_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(1, ThirtyDayUtils.getLevelPos(context));
    }

    @Test
    public void theCardsFollowTheDefaultReminderOrRemoteOrder() {
        ExerciseResultActivity page = finishWorkout();
        // With no reminder on, the reminder card comes first.
        assertEquals(java.util.Arrays.asList("reminder", "bmi", "tips", "ad"), cards(page));
        controller.pause().stop().destroy();

        // a reminder that is on moves its card down
        ReminderManager.getInstance().addReminder(context, "07:30");
        page = finishWorkout();
        assertEquals(java.util.Arrays.asList("bmi", "tips", "reminder", "ad"), cards(page));
        controller.pause().stop().destroy();

        // for a routine only its own reminder counts
        Reminder morning = new Reminder();
        // The routine's own reminder is stored unselected, so its card goes back to the top.
        morning.type = -2;
        AppPrefs.putString2(context, "reminders", "[" + morning.toJson() + "]");
        page = open(doWorkout(-2, false));
        assertEquals(java.util.Arrays.asList("reminder", "bmi", "tips", "ad"), cards(page));
        controller.pause().stop().destroy();

        AdConfigStore.getPrefs(context).edit().putString("config",
                "{\"result_page_config\":{\"item_config\":\"[\\\"i_tips\\\",\\\"i_bmi\\\"]\"}}").commit();
        page = finishWorkout();
        assertEquals(java.util.Arrays.asList("tips", "bmi"), cards(page));
    }
}
