/*
 * Robolectric tests of the launch activity. A normal launch runs a one-time migration, recorded by
 * the "sync_plan_history" flag, then opens home after the splash. A TTS-restart intent skips
 * straight to the settings tab, and destroying the activity during the splash starts nothing.
 * launch() waits for the flag with real sleeps, because the migration completes outside the main
 * looper, then runs the looper.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.Context;
import android.content.Intent;

import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.base.App;
import unnamed.DayProgress;
import unnamed.PrefsHelper;
import unnamed.WorkoutDatabase;
import unnamed.WorkoutRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private StartActivity launch() throws InterruptedException {
        // The same intent the launcher sends.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Polls up to 100 × 50 ms = 5 s of real time for the flag; the extra 100 ms and 2 s of
        // looper time let the post-migration navigation run.
        for (int i = 0; i < 100 && !PrefsHelper.getBoolean(context, "sync_plan_history", false); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void launchMigratesOnceThenOpensHome() throws Exception {
        StartActivity activity = launch();

        assertTrue(context instanceof App);
        assertTrue(PrefsHelper.getBoolean(context, "sync_plan_history", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LWIndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A normal launch also leaves the App's static rate-counting flag set.
        assertTrue(App.canCountRate);
    }

    @Test
    public void ttsRestartSkipsTheSplashToTheSettingsTab() {
        // Extras passed when restarting after a TTS choice; the next intent must carry tab 3 and
        // forward both extras unchanged.
        Intent intent = new Intent(context, StartActivity.class).putExtra("tag_from", "tag_select_tts")
                .putExtra(LWIndexActivity.fromDesktopTag, false);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LWIndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra(LWIndexActivity.selectTabTag, 0));
        assertEquals("tag_select_tts", next.getStringExtra("tag_from"));
        assertFalse(next.getBooleanExtra(LWIndexActivity.fromDesktopTag, true));
    }

    @Test
    public void migrationRelevelsRecordsByStepCount() throws Exception {
        // day 2 has 5 steps in plan 0 and 6 in plan 1; day 30 is a rest day in plan 1 only
        WorkoutDatabase.saveWorkout(context, new WorkoutRecord(1000L, 2000L, 60000L, 0, 0, 1, 6, 6, "60"));
        // Records hold a zero-based day (1 is day 2, 29 is day 30) and a step count. Migration
        // must relevel them so the first loaded record ends at level 1 and the second at level 0.
        WorkoutDatabase.saveWorkout(context, new WorkoutRecord(3000L, 4000L, 60000L, 0, 0, 29, 5, 5, "50"));
        // Progress saved under plan 0; afterwards day 1's progress must appear under key "1-1",
        // and "0-29" must still exist.
        ThirtyDayUtils.saveProgress(context, 0, 1, 100);
        ThirtyDayUtils.saveProgress(context, 0, 29, 100);

        launch();

        List<WorkoutRecord> records = WorkoutDatabase.loadWorkouts(context, true);
        assertEquals(1, records.get(0).getLevel());
        assertEquals(0, records.get(1).getLevel());
        HashMap<String, DayProgress> progress = ThirtyDayUtils.loadProgressMap(context);
        assertEquals(100, progress.get("1-1").progress);
        assertNotNull("a day that rests in one plan only keeps its progress", progress.get("0-29"));
    }

    @Test
    public void leavingDuringTheSplashOpensNoHome() {
        // With migration already marked done, only the splash wait is pending when the activity is
        // destroyed.
        PrefsHelper.setBoolean(context, "sync_plan_history", true);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup()
                .pause().stop().destroy().get();
        // Four seconds is past the splash wait, yet nothing starts because the activity is gone.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
