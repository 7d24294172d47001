/*
 * Robolectric tests of the workout player. An intent carries a list of steps, and the tests drive
 * the ready countdown, exercises and rests, pause and resume, saved progress, the finish and quit
 * paths, the sound dialog, the video page and spoken cues. Time moves only through run, which both
 * sleeps and idles the main looper. tearDown resets the static debug and exit-ad flags that tests
 * change and destroys any activity still open.
 */
package com.cylalor.thirtydaylib.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.FeatureFlags;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.zj.lib.tts.EventTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import loseweight.weightloss.absworkout.LWIndexActivity;
import unnamed.ActionStep;
import unnamed.AppConstants;
import unnamed.DoActionFragment;
import unnamed.ExitDialogFragment;
import unnamed.ReadyRestFragment;
import unnamed.WorkoutDatabase;
import unnamed.WorkoutRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BLDoActionActivityTest {

    /**
     * Robolectric's application, used for preferences, intents and system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can drive the lifecycle (pause, resume, destroy) and so tearDown can close the
     * last activity.
     */
    private ActivityController<BLDoActionActivity> controller;

    /** Jumping Jacks (timed) then Abdominal Crunches (reps), as the intro sends them. */
    private ArrayList<ActionStep> steps(int firstSeconds) {
        ArrayList<ActionStep> steps = new ArrayList<>();
        // Step ids 1 and 2; the first step's length comes from the caller, while the second's 10
        // later shows as "x 10".
        steps.add(step(1, firstSeconds));
        steps.add(step(2, 10));
        return steps;
    }

    private static ActionStep step(int id, int duration) {
        ActionStep step = new ActionStep();
        step.actionId = id;
        step.duration = duration;
        return step;
    }

    private BLDoActionActivity start(ArrayList<ActionStep> steps) {
        // tag_day_pos 0 puts the run on day 0, the day the record and progress checks read back.
        AppPrefs.putInt2(context, "tag_day_pos", 0);
        Intent intent = new Intent(context, BLDoActionActivity.class)
                .putExtra(BLDoActionActivity.EXTRA_LIST, steps)
                .putExtra(BLDoActionActivity.EXTRA_TAG_IS_STRETCH, false);
        // setup carries the activity through create, start and resume; run(0) then drains what
        // those posted so the first fragment is in place.
        controller = Robolectric.buildActivity(BLDoActionActivity.class, intent).setup();
        run(0);
        return controller.get();
    }

    /** Lets the player's one-second timer run for ms of real time. */
    private static void run(long ms) {
        // Being a do-while, it runs at least one round even for 0 ms; each round idles 50 ms of
        // looper time and sleeps 50 ms of real time, and the last idle drains tasks that are due.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(BLDoActionActivity activity) {
        // The player swaps its stages into ly_fragment, so tests tell the stage by the fragment's
        // type.
        return activity.getSupportFragmentManager().findFragmentById(R.id.ly_fragment);
    }

    private static View view(BLDoActionActivity activity, int id) {
        return shown(activity).getView().findViewById(id);
    }

    private static String text(BLDoActionActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** Skips the ready countdown and ends the first exercise (the debug finish button). */
    private void doFirstExercise(BLDoActionActivity activity) {
        // isDebug is switched on between the two presses: the first press acts on the countdown
        // with the flag off, the second on the exercise with it on; tearDown turns it off again.
        view(activity, R.id.td_finish).performClick();
        run(0);
        AppConstants.isDebug = true;
        view(activity, R.id.td_finish).performClick();
        run(0);
    }

    @After
    public void tearDown() {
        // Static flags would otherwise carry over into the next test.
        AppConstants.isDebug = false;
        FeatureFlags.exitVideoAdsShow = 0;
        // A test may already have destroyed its activity; the check avoids driving that lifecycle
        // a second time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The ready countdown names the first step and, once its 2 s have passed, hands over to the
     * exercise page showing the 30 s length.
     */
    @Test
    public void readyCountdownRunsIntoTheFirstExercise() {
        AppPrefs.putBoolean2(context, "has_do_exercise", true);
        ThirtyDayUtils.setMaxReadyTime(context, 2);
        BLDoActionActivity activity = start(steps(30));
        assertTrue(shown(activity) instanceof ReadyRestFragment);
        assertEquals("Jumping Jacks", text(activity, R.id.tv_rest_step_name));

        // 3500 ms covers the 2 s maximum ready time with margin for the handover.
        run(3500);
        assertTrue(shown(activity) instanceof DoActionFragment);
        assertEquals("Jumping Jacks 30s", text(activity, R.id.tv_action));
    }

    /**
     * A countdown paused by the user must stay paused through an activity pause and resume, so 3.5
     * s later, past its 2 s length, the ready page is still shown.
     */
    @Test
    public void aPausedCountdownStaysPausedWhenTheAppComesBack() {
        AppPrefs.putBoolean2(context, "has_do_exercise", true);
        ThirtyDayUtils.setMaxReadyTime(context, 2);
        BLDoActionActivity activity = start(steps(30));
        view(activity, R.id.td_start_pause).performClick();
        controller.pause();
        controller.resume();
        run(3500);
        assertTrue(shown(activity) instanceof ReadyRestFragment);
    }

    /**
     * After the first exercise, a rest shows the next step and its position, caps the time a user
     * can add, and lets the rest be skipped.
     */
    @Test
    public void restBetweenExercisesShowsTheNextAddsTimeAndSkips() {
        BLDoActionActivity activity = start(steps(30));
        doFirstExercise(activity);

        assertTrue(shown(activity) instanceof ReadyRestFragment);
        // index 1 means the player has moved on to the second of two steps, shown as Next 2/2.
        assertEquals(1, activity.state.index);
        assertEquals("Abdominal Crunches", text(activity, R.id.tv_exercise));
        assertEquals("Next 2/2", text(activity, R.id.tv_next));
        // a 30 s rest takes +10 s three times, up to the 60 s cap
        for (int i = 0; i < 3; i++) {
            view(activity, R.id.tv_add_time).performClick();
        }
        // The three allowed presses raise no toast; the fourth, past the cap (30 + 3 * 10 = 60),
        // shows tip_add_rest_time.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        view(activity, R.id.tv_add_time).performClick();
        assertEquals(context.getString(R.string.tip_add_rest_time), ShadowToast.getTextOfLatestToast());

        // Skipping the rest starts the second step, which shows as repetitions, "x 10", where the
        // first showed seconds.
        view(activity, R.id.btn_skip).performClick();
        run(0);
        assertTrue(shown(activity) instanceof DoActionFragment);
        assertEquals("Abdominal Crunches x 10", text(activity, R.id.tv_action));
    }

    @Test
    public void pauseAndResumeReachTheExercise() {
        BLDoActionActivity activity = start(steps(30));
        view(activity, R.id.td_finish).performClick();
        run(0);

        controller.pause();
        // run(400) lets the posted pause work reach the screen before the check.
        run(400);
        assertEquals(View.VISIBLE, view(activity, R.id.td_sl_pause).getVisibility());
        controller.resume();
        view(activity, R.id.td_start_pause).performClick();
        run(0);
        assertEquals(View.VISIBLE, view(activity, R.id.td_rl_action).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.td_sl_pause).getVisibility());
    }

    @Test
    public void progressIsSavedAndTheDayResumesThere() {
        ArrayList<ActionStep> three = steps(30);
        three.add(step(3, 10));
        doFirstExercise(start(three));
        int level = ThirtyDayUtils.getLevelPos(context);
        // One of three steps done is 33 percent, with the fraction truncated.
        assertEquals(33, ThirtyDayUtils.getExerciseProgress(context, level, 0));
        controller.pause().stop().destroy();

        // Starting the same step list again on day 0 resumes at index 1.
        BLDoActionActivity again = start(three);
        assertEquals(1, again.state.index);
        assertEquals("Abdominal Crunches", text(again, R.id.tv_rest_step_name));
        // after the resumed run's first exercise comes a rest, not another ready countdown
        doFirstExercise(again);
        assertEquals(View.VISIBLE, view(again, R.id.td_rest).getVisibility());
        // Next 3/3 shows that the rest leads into the third step.
        assertEquals("Next 3/3", text(again, R.id.tv_next));
    }

    @Test
    public void theLastExerciseSavesTheRecordAndOpensTheResult() {
        ArrayList<ActionStep> one = new ArrayList<>();
        one.add(step(1, 2));
        BLDoActionActivity activity = start(one);
        view(activity, R.id.td_finish).performClick();
        run(4000);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("loseweight.weightloss.absworkout.activity.ExerciseResultActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        List<WorkoutRecord> records = WorkoutDatabase.loadWorkouts(context, false);
        assertEquals(1, records.size());
        WorkoutRecord record = records.get(0);
        // The saved record carries day 0 from tag_day_pos, the current level, one action done and
        // 2000 ms spent, matching the 2 s step.
        assertEquals(0, record.getDay());
        assertEquals(ThirtyDayUtils.getLevelPos(context), record.getLevel());
        assertEquals(1, record.getTemp5());
        assertEquals(2000, record.getDuring());
        // With every step done, the day's progress is 100.
        assertEquals(100, ThirtyDayUtils.getExerciseProgress(context, ThirtyDayUtils.getLevelPos(context), 0));
    }

    @Test
    public void backAsksToQuitAndQuittingSavesThePartialRecord() {
        BLDoActionActivity activity = start(steps(30));
        doFirstExercise(activity);

        // Back goes to onKeyDown directly; the latest dialog's btn_right confirms quitting and
        // opens the index page.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        run(0);

        assertEquals(LWIndexActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        WorkoutRecord record = WorkoutDatabase.loadWorkouts(context, false).get(0);
        // The partial record holds 1 action done of the day's 2.
        assertEquals(1, record.getTemp5());
        assertEquals(2, record.getTemp6());
    }

    @Test
    public void theExitDialogsSnoozeSetsTheReminderAndQuits() {
        // With exitVideoAdsShow at 2, the back press opens the DialogExit fragment, looked up by
        // tag below, instead of the plain dialog.
        FeatureFlags.exitVideoAdsShow = 2;
        BLDoActionActivity activity = start(steps(30));
        doFirstExercise(activity);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(0);
        ExitDialogFragment dialog = (ExitDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogExit");
        dialog.getDialog().findViewById(R.id.btn_snooze).performClick();
        run(0);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Snooze schedules an alarm in the future, finishes the player and still stores the
        // partial record.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
        assertTrue(activity.isFinishing());
        assertEquals(1, WorkoutDatabase.loadWorkouts(context, false).size());
    }

    @Test
    public void theSoundDialogSwitchesSoundVoiceAndCoachTips() {
        BLDoActionActivity activity = start(steps(30));
        view(activity, R.id.iv_sound).performClick();
        run(0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        SwitchCompat mute = dialog.findViewById(R.id.switch_sound);
        SwitchCompat voice = dialog.findViewById(R.id.switch_voice);
        SwitchCompat coach = dialog.findViewById(R.id.switch_coach_tips);

        // Toggling voice and coach tips mutes the voice and turns enable_coach_tip off.
        voice.performClick();
        coach.performClick();
        assertTrue(EventTracker.getInstance().isVoiceMuted(context));
        assertFalse(AppPrefs.getBoolean2(context, "enable_coach_tip", true));

        // Muting all sound turns sound off and makes the voice switch unclickable.
        mute.performClick();
        assertTrue(EventTracker.isSoundDisabled(context));
        assertFalse(voice.isClickable());
    }

    @Test
    public void theVideoButtonOpensTheExercisesVideoInTheApp() {
        BLDoActionActivity activity = start(steps(30));
        view(activity, R.id.td_finish).performClick();
        run(0);

        view(activity, R.id.btn_watch_video).performClick();
        run(0);
        WebView web = (WebView) ((ViewGroup) view(activity, R.id.web_rl)).getChildAt(0);
        // Only the part before the first & is compared, so further query parameters do not affect
        // the check.
        assertEquals("file:///android_asset/pauseVideo/webvideo.html?videoid=jumpingjack",
                shadowOf(web).getLastLoadedUrl().split("&")[0]);
    }

    @Test
    public void cuesAreSpokenThroughTheEngine() throws Exception {
        // Names an engine in the speech preferences and registers English and the default locale,
        // so the shadow engine reports that those languages are supported.
        com.zj.lib.tts.PrefsHelper.putString(context, "tts_engine_name", "test.engine");
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        BLDoActionActivity activity = start(steps(30));
        TextToSpeech engine = com.zj.lib.tts.TtsManager.getInstance(context).getTts();
        // the device's engine reports that it is up
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Polls up to 40 times, each run lasting at least 50 ms, so about two seconds at minimum,
        // until the engine counts as ready.
        for (int i = 0; i < 40 && !com.zj.lib.tts.TtsReadyState.getInstance().isReady(context); i++) {
            run(50);
        }

        // Ending the countdown starts the exercise, and its cue reaches the engine as the last
        // spoken text, "start".
        view(activity, R.id.td_finish).performClick();
        run(0);
        assertEquals("start", shadowOf(engine).getLastSpokenText());
    }
}
