/*
 * Tests the screen that introduces a day of the thirty-day plan before its workout. Each test
 * builds the intent for a day, taking the day's steps and title from the beginner plan and storing
 * its position. It then checks the listed exercises and the start button's handoff to the workout
 * screen. It also checks that a rest day is recorded once and sends the user home, and that an
 * exercise's description dialog is gone after the screen is recreated.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.ExerciseMaps;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import unnamed.ActionStep;
import unnamed.Workout;
import unnamed.WorkoutDatabase;
import unnamed.WorkoutRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LWActionIntroActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** What the home's day list sends for a day. */
    private LWActionIntroActivity open(int dayPos) {
        // setup runs create, start and resume, and idling afterwards lets posted work finish
        // before the test looks at the screen.
        LWActionIntroActivity activity = Robolectric.buildActivity(LWActionIntroActivity.class, intentFor(dayPos)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent intentFor(int dayPos) {
        // Positions count from 0, so 0 is day 1 and 3 is day 4 of the plan loaded from
        // td_body/beginner1.
        Workout day = ThirtyDayManager.getInstance(context).loadPlans("td_body/beginner1").get(dayPos);
        // The day position is stored alongside the extras, so code that reads it from preferences
        // sees the same day.
        AppPrefs.putInt2(context, "tag_day_pos", dayPos);
        Intent intent = new Intent(context, LWActionIntroActivity.class)
                .putExtra(LWActionIntroActivity.KEY_LIST, day.steps)
                .putExtra(LWActionIntroActivity.KEY_NAME, day.title)
                .putExtra(LWActionIntroActivity.KEY_IS_STRETCH, false);
        return intent;
    }

    @Test
    public void listsTheDaysExercisesAndStartBeginsTheWorkout() {
        LWActionIntroActivity activity = open(0);
        RecyclerView list = activity.findViewById(R.id.ly_actionlist);
        // A RecyclerView creates no rows until it is measured and laid out, so a 1080 by 1920
        // layout is forced before the first row is read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_action_name);
        TextView count = list.getChildAt(0).findViewById(R.id.tv_action_num);
        assertEquals("Jumping Jacks", name.getText().toString());
        // The first exercise of day 1 is timed at 20 s.
        assertEquals("x20 s", count.getText().toString());

        activity.findViewById(R.id.btn_start).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BLDoActionActivity.class.getName(), started.getComponent().getClassName());
        // All 5 steps of day 1 are passed on to the workout screen.
        assertEquals(5, ((ArrayList<?>) started.getSerializableExtra(BLDoActionActivity.EXTRA_LIST)).size());
    }

    @Test
    public void restDayIsRecordedAndOkGoesBackHome() {
        // day 4 (position 3) is a rest day; day 3 is done
        ThirtyDayUtils.saveProgress(context, ThirtyDayUtils.getLevelPos(context), 2, 100);
        LWActionIntroActivity activity = open(3);

        // Just opening the rest day records it: one workout record for day index 3, and full
        // progress for that day.
        List<WorkoutRecord> records = WorkoutDatabase.loadWorkouts(context, false);
        assertEquals(1, records.size());
        assertEquals(3, records.get(0).getDay());
        assertEquals(100, ThirtyDayUtils.getExerciseProgress(context, ThirtyDayUtils.getLevelPos(context), 3));

        // On a rest day the start button goes home and finishes this screen instead of starting a
        // workout.
        activity.findViewById(R.id.btn_start).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LWIndexActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRestDayOpenedAgainIsRecordedOnce() {
        ThirtyDayUtils.saveProgress(context, ThirtyDayUtils.getLevelPos(context), 2, 100);
        open(3);
        // Opening the same rest day a second time adds no record.
        open(3);
        assertEquals(1, WorkoutDatabase.loadWorkouts(context, false).size());
    }

    @Test
    public void aTappedExerciseShowsItsDescriptionAndClosesWhenTheScreenIsRecreated() {
        ActivityController<LWActionIntroActivity> controller =
                Robolectric.buildActivity(LWActionIntroActivity.class, intentFor(0)).setup();
        RecyclerView list = controller.get().findViewById(R.id.ly_actionlist);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Clicking the first row shows the description dialog under the tag DialogExerciseInfo.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment shown = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("DialogExerciseInfo");
        List<String> texts = new ArrayList<>();
        collectTexts(shown.getDialog().getWindow().getDecorView(), texts);
        // The dialog's text includes the tip stored under key 1 in ExerciseMaps.
        assertTrue(texts.contains(ExerciseMaps.getExerciseTips(context).get(1)));

        // After recreation the dialog fragment is not restored.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("DialogExerciseInfo"));
    }

    /**
     * Walks the view tree depth first and collects the text of each TextView in order; other leaf
     * views add nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        // TextView is checked first, so its subclasses, such as buttons, count as text too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
