/*
 * Robolectric tests of the workout history screen. Each test seeds finished workouts through the
 * library's storage and the running totals in AppPrefs, then opens the calendar or history
 * activity. It then pumps the main looper until the calendar grid and weekly list are built, and
 * reads them back. The first test follows the records button from the calendar into history and
 * checks the day marks, the weekly summary, the detail rows, month changes through the date
 * picker, and where Back leads. The other two check how workouts group into Sunday-to-Saturday
 * weeks, and that Back only closes history when it was opened from the home screen.
 */
package loseweight.weightloss.absworkout.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.CalorieCalculator;
import com.cylalor.thirtydaylib.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.views.DayCellView;
import unnamed.WorkoutDatabase;
import unnamed.WorkoutRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History, reached from the drawer's Calendar (the report) and its records button. */
@RunWith(RobolectricTestRunner.class)
public class LWHistoryActivityTest {
    /**
     * Application context used both to seed records and to compute expected calories, so the
     * assertions read the same stored data the activities read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A finished workout saved as the workout player saves it (day 3 of the beginner plan). */
    private void workout(long day, long durationMillis) {
        // The record starts at day and ends durationMillis later; the remaining arguments are
        // fixed, and the 2 and "320" reappear in the first test's calorie expectation.
        WorkoutDatabase.saveWorkout(context, new WorkoutRecord(day, day + durationMillis, durationMillis,
                0, 0, 2, 10, 10, "320"));
        // Totals are bumped alongside the saved record, so screens that read the aggregate
        // preferences agree with the database.
        AppPrefs.addTotalTime(context, durationMillis);
        AppPrefs.incrementTotalWorkouts(context);
    }

    /**
     * Midnight UTC of the given date. clear() zeroes the time fields, so only year, zero-based
     * month and day remain; for example utc(2025, MARCH, 8) is 2025-03-08T00:00Z.
     */
    private static long utc(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    /**
     * Alternates real sleeps with 100 ms of main-looper time, 24 times (about 0.7 s real, 2.4 s
     * looper). Work running off the main thread can then finish, and the UI updates it posts get
     * run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 24; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * setup() drives the activity to resumed; settle() then lets the calendar and week list fill
     * in before the caller reads them.
     */
    private LWHistoryActivity open(Intent intent) throws InterruptedException {
        LWHistoryActivity history = Robolectric.buildActivity(LWHistoryActivity.class, intent).setup().get();
        settle();
        return history;
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Walks the calendar as rows of DayCellView and collects the cells whose text colour is white,
     * which these tests take as days marked with a workout. It relies on the grid being exactly
     * two levels deep.
     */
    private static List<DayCellView> markedDays(LWHistoryActivity history) {
        List<DayCellView> marked = new ArrayList<>();
        ViewGroup rows = history.findViewById(R.id.calendar_view);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                DayCellView cell = (DayCellView) row.getChildAt(c);
                if (cell.getCurrentTextColor() == Color.WHITE) {
                    marked.add(cell);
                }
            }
        }
        return marked;
    }

    @Test
    public void calendarRecordsOpenHistoryWithMarksWeekListAndMonthPicker() throws Exception {
        // Both workouts start at today's day start, so they must collapse into one marked cell and
        // one week row.
        long today = DateUtils.getDayStart(System.currentTimeMillis());
        workout(today, 600000);
        workout(today, 420000);
        LWCalendarActivity calendar = Robolectric.buildActivity(LWCalendarActivity.class).setup().get();
        settle();
        calendar.findViewById(R.id.button_history).performClick();
        // The records button both starts history and finishes the calendar; the captured intent is
        // replayed so history opens with whatever extras the calendar set.
        Intent intent = shadowOf(calendar).getNextStartedActivity();
        assertTrue(calendar.isFinishing());
        LWHistoryActivity history = open(intent);

        List<DayCellView> marked = markedDays(history);
        // The expected day of month is taken in UTC, matching how the records were keyed.
        assertEquals(1, marked.size());
        assertEquals(String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"))
                .get(Calendar.DAY_OF_MONTH)), marked.get(0).getText().toString());
        ViewGroup weeks = history.findViewById(R.id.listview);
        assertEquals(1, weeks.getChildCount());
        // 600000 + 420000 ms = 1,020,000 ms, which is 17 minutes, shown as 17:00 next to the count
        // of 2.
        assertEquals("2 Workouts 17:00", text(weeks.getChildAt(0), R.id.text_workout_info));
        ViewGroup details = weeks.getChildAt(0).findViewById(R.id.layout_detail);
        assertEquals(" Beginner Day 3", text(details.getChildAt(0), R.id.text_workout_title));
        assertEquals("10:00", text(details.getChildAt(0), R.id.text_workout_time));
        // Expected calories come from the same calculator with 600000 ms, 320 and 2, rounded, so
        // the row must match it exactly.
        assertEquals(Math.round(CalorieCalculator.getCalories(context, 600000, 320, 2)) + " kcal",
                text(details.getChildAt(0), R.id.text_workout_calories));

        history.findViewById(R.id.calendar_top_month).performClick();
        // Idling lets the click's dialog be shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.FEBRUARY, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The header shows the picked year and month as yyyy/MM; February 2024 holds no workouts,
        // so no cell is marked.
        assertEquals("2024/02", text(history.getWindow().getDecorView(), R.id.calendar_top_month));
        assertEquals(0, markedDays(history).size());

        // Without the from-main extra, Back starts the home screen on tab 2 before finishing.
        history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(history).getNextStartedActivity();
        assertEquals(LWIndexActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("TAG_TAB", 0));
        assertTrue(history.isFinishing());
    }

    @Test
    public void weeksRunSundayToSaturday() throws Exception {
        // March 8 2025 is a Saturday, March 9 a Sunday and March 15 a Saturday. The weeks are
        // therefore Mar 2–8, with one workout of 1 minute, and Mar 9–15, with 2 + 3 = 5 minutes.
        workout(utc(2025, Calendar.MARCH, 8), 60000);
        workout(utc(2025, Calendar.MARCH, 9), 120000);
        workout(utc(2025, Calendar.MARCH, 15), 180000);
        LWHistoryActivity history = open(new Intent(context, LWHistoryActivity.class));

        ViewGroup weeks = history.findViewById(R.id.listview);
        assertEquals(2, weeks.getChildCount());
        // The newest week is listed first.
        assertEquals("Mar 9 - Mar 15", text(weeks.getChildAt(0), R.id.text_week));
        assertEquals("2 Workouts 05:00", text(weeks.getChildAt(0), R.id.text_workout_info));
        assertEquals("Mar 2 - Mar 8", text(weeks.getChildAt(1), R.id.text_week));
        assertEquals("1 Workout 01:00", text(weeks.getChildAt(1), R.id.text_workout_info));
    }

    @Test
    public void backToTheHomeItCameFromOnlyCloses() throws Exception {
        // With EXTRA_FROM_MAIN_ACTIVITY set, Back starts nothing and only finishes.
        LWHistoryActivity history = open(new Intent(context, LWHistoryActivity.class)
                .putExtra("EXTRA_FROM_MAIN_ACTIVITY", true));
        history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(history).getNextStartedActivity());
        assertTrue(history.isFinishing());
    }
}
