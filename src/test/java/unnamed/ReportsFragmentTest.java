/*
 * Drives the home activity's report tab under Robolectric and checks what it shows from saved
 * workouts, weights and heights. Each test seeds data first: workout records plus the running
 * totals in AppPrefs, or weights in WeightDataStore. It then opens the report through openReport,
 * which selects tab 2 and calls settle so that background loads and posted work land before any
 * assertion. Chart checks read, by reflection, the CombinedData handed to each CombinedChart and
 * keep only the bars inside the shown year. drag moves a chart into the previous year. Dialog
 * checks find the latest AlertDialog, or the weight/height input fragment by its tag, click its
 * buttons and settle again before reading views.
 */
package unnamed;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.CalorieCalculator;
import com.cylalor.thirtydaylib.utils.DateUtils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.LWHistoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Report tab of the home (tab 2): totals, week marks, BMI, the calorie and weight charts. */
@RunWith(RobolectricTestRunner.class)
public class ReportsFragmentTest {
    /**
     * One day in milliseconds, used to step a weight back to yesterday.
     */
    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Start of the current day from DateUtils.getDayStart, shared by seeded workouts and weights
     * so that they land on the report's today.
     */
    private final long today = DateUtils.getDayStart(System.currentTimeMillis());
    /**
     * Set by openReport; later steps use it to reach the fragment manager, started intents and
     * permission requests.
     */
    private LWIndexActivity home;

    /** A finished workout saved as the workout player saves it. */
    private void workout(long day, long durationMillis, int exerciseSeconds) {
        // Saving the record alone does not move the totals, so the two AppPrefs calls below keep
        // total time and workout count in step with it; the totals-row assertions depend on both.
        WorkoutDatabase.saveWorkout(context, new WorkoutRecord(day, day + durationMillis, durationMillis,
                0, 0, 2, 10, 10, "" + exerciseSeconds));
        AppPrefs.addTotalTime(context, durationMillis);
        AppPrefs.incrementTotalWorkouts(context);
    }

    private long calories(long durationMillis, int exerciseSeconds) {
        // Expected calories come from the app's own calculator rounded to a whole number, so a
        // day's total is compared as a sum of per-workout rounded values, e.g. calories(600000,
        // 320) + calories(420000, 160).
        return Math.round(CalorieCalculator.getCalories(context, durationMillis, exerciseSeconds, 2));
    }

    /** Lets the report's worker threads and delayed posts finish. */
    private static void settle() throws InterruptedException {
        // Runs 24 rounds, each a 30 ms real sleep followed by a 100 ms idle of the main looper,
        // about 2.4 s of looper time in all. The sleep lets worker threads post their results, and
        // the idle runs those posts plus any delayed ones that come due.
        for (int i = 0; i < 24; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private ReportsFragment openReport() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the tab layout exists
        // before tab 2 is selected.
        home = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        settle();
        // The report is whatever fragment sits in the tab container after the switch; the cast
        // fails if another tab's fragment is there.
        return (ReportsFragment) home.getSupportFragmentManager().findFragmentById(R.id.tab_container);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private CombinedData chartData(Fragment chartFragment, int layoutId) throws Exception {
        ViewGroup layout = chartFragment.getView().findViewById(layoutId);
        // Each chart fragment's CombinedChart is expected as the first child of the given layout.
        return dataOf((CombinedChart) layout.getChildAt(0));
    }

    /** What the fragment handed the chart (the stand-in keeps it; the app reads none back). */
    private static CombinedData dataOf(CombinedChart chart) throws Exception {
        // getDeclaredField throws NoSuchFieldException unless CombinedChart itself declares a
        // field with exactly this name.
        java.lang.reflect.Field data = CombinedChart.class.getDeclaredField("data");
        data.setAccessible(true);
        return (CombinedData) data.get(chart);
    }

    private AlertDialog addWeight(View chartRoot) {
        // Idling runs the click's posted work, so the weight dialog is already showing when it is
        // fetched as the latest dialog.
        chartRoot.findViewById(R.id.add_weight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return latestAlert();
    }

    /** The bars inside the axis of the year shown (1 Jan is 1). */
    private static List<Entry> barsOfYear(CombinedData data) {
        // Index 0 and the last index are left out as padding around the year; for 367 x values
        // this keeps indices 1 to 365.
        List<Entry> bars = new ArrayList<>();
        // Only the first bar set is read, where the per-day calorie bars are expected.
        for (Entry e : data.barData.sets.get(0).entries) {
            if (e.xIndex >= 1 && e.xIndex < data.xVals.size() - 1) {
                bars.add(e);
            }
        }
        return bars;
    }

    /** Drags the chart right to its first day and on, past it into the year before. */
    private static void drag(CombinedChart chart) {
        // All three events share one timestamp. The moves of 100000 and then 200000 px to the
        // right are far wider than any chart, which carries it past its first day.
        long t = SystemClock.uptimeMillis();
        chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100000, 0, 0));
        chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200000, 0, 0));
    }

    private AlertDialog latestAlert() {
        // The cast assumes an AlertDialog; the date picker is fetched with its own cast instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void reportShowsTotalsWeekMarksBmiAndOpensRecords() throws Exception {
        // Two workouts on one day: 600000 + 420000 ms is 1020000 ms, which the totals row shows as
        // 17m0s.
        workout(today, 600000, 320);
        workout(today, 420000, 160);
        View report = openReport().getView();

        assertEquals("2", text(report, R.id.text_total_workouts));
        assertEquals(String.valueOf(calories(600000, 320) + calories(420000, 160)),
                text(report, R.id.text_total_calories));
        assertEquals("17m0s", text(report, R.id.text_total_times));
        ViewGroup week = report.findViewById(R.id.calendar_view);
        // Week cells are indexed from DAY_OF_WEEK - 1 computed in GMT+00:00; for example, a
        // Wednesday gives DAY_OF_WEEK 4 and so child 3.
        int todayPos = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00")).get(Calendar.DAY_OF_WEEK) - 1;
        ImageView mark = week.getChildAt(todayPos).findViewById(R.id.image_week_day);
        // getCreatedFromResId reports which drawable resource built the mark, here the completed
        // icon for a day that has workouts.
        assertEquals(R.drawable.ic_calendar_completed, shadowOf(mark.getDrawable()).getCreatedFromResId());

        report.findViewById(R.id.bmi_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The BMI edit button opens the input as a dialog fragment tagged InputWeightHeightDialog
        // on the activity's fragment manager.
        WeightHeightInputDialog input = (WeightHeightInputDialog) home.getSupportFragmentManager()
                .findFragmentByTag("InputWeightHeightDialog");
        View dialog = input.getView();
        ((EditText) dialog.findViewById(R.id.weight)).setText("154.32");
        // Switching the height unit to cm before typing makes 175 a height in centimetres, shown
        // back as 175.0 cm.
        dialog.findViewById(R.id.height_unit_cm_layout).performClick();
        ((EditText) dialog.findViewById(R.id.height)).setText("175");
        dialog.findViewById(R.id.btn_next).performClick();
        settle();
        assertEquals("22.9", text(report, R.id.text_bmi));
        assertEquals("175.0 cm", text(report, R.id.text_height));

        report.findViewById(R.id.button_history).performClick();
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(LWHistoryActivity.class.getName(), history.getComponent().getClassName());
        // History must be started with this extra set to true; the default of false makes a
        // missing extra fail the check.
        assertTrue(history.getBooleanExtra("EXTRA_FROM_MAIN_ACTIVITY", false));
    }

    @Test
    public void caloriesChartBarsPerDayAndMovesToLastYear() throws Exception {
        workout(today, 600000, 320);
        workout(today, 420000, 160);
        Calendar lastYear = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        lastYear.clear();
        // clear() then set gives GMT midnight of 3 March last year; a separate default-zone
        // Calendar supplies the year number.
        lastYear.set(Calendar.getInstance().get(Calendar.YEAR) - 1, Calendar.MARCH, 3);
        workout(lastYear.getTimeInMillis(), 300000, 320);
        Fragment chartFragment = openReport().getChildFragmentManager().findFragmentByTag("CaloriesChartFragment");

        // Today's two workouts merge into one bar whose value is their summed rounded calories and
        // whose index is today's day of the year.
        List<Entry> bars = barsOfYear(chartData(chartFragment, R.id.chart_layout));
        assertEquals(1, bars.size());
        assertEquals(calories(600000, 320) + calories(420000, 160), (long) bars.get(0).val);
        assertEquals(Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00")).get(Calendar.DAY_OF_YEAR),
                bars.get(0).xIndex);

        CombinedChart chart = (CombinedChart) ((ViewGroup) chartFragment.getView()
                .findViewById(R.id.chart_layout)).getChildAt(0);
        // Dragging the calorie chart past its first day makes it load the previous year and
        // replace its data, which settle lets finish.
        drag(chart);
        settle();
        bars = barsOfYear(dataOf(chart));
        assertEquals(1, bars.size());
        assertEquals(calories(300000, 320), (long) bars.get(0).val);
        // 3 March is day 31 + 28 + 3 = 62, or day 63 when last year had 366 days.
        assertEquals(31 + 28 + 3 + (lastYear.getActualMaximum(Calendar.DAY_OF_YEAR) == 366 ? 1 : 0),
                bars.get(0).xIndex);
    }

    @Test
    public void weightChartAddsWeightsPicksUnitAndEditsHeight() throws Exception {
        Fragment chartFragment = openReport().getChildFragmentManager().findFragmentByTag("WeightChartFragment");
        View root = chartFragment.getView();

        // The first weight, 160, is saved for today's date.
        AlertDialog add = addWeight(root);
        ((EditText) add.findViewById(R.id.weight_set_value)).setText("160");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        add = addWeight(root);
        add.findViewById(R.id.weight_set_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar earlier = Calendar.getInstance();
        // Step back one day, except on 1 January, when the date stays put so that it cannot leave
        // the shown year.
        earlier.add(Calendar.DATE, earlier.get(Calendar.DAY_OF_YEAR) > 1 ? -1 : 0);
        picker.updateDate(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), earlier.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the chosen date reach the add dialog before the value is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.weight_set_value)).setText("150");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // The line entries come in date order, so yesterday's 150 comes before today's 160 even
        // though it was added second.
        List<? extends Entry> line = chartData(chartFragment, R.id.weight_chart_layout).lineData.sets.get(0).entries;
        assertEquals(2, line.size());
        assertEquals(150f, line.get(0).val, 0.001);
        assertEquals(160f, line.get(1).val, 0.001);
        // Current is the weight with the latest date, not the last one entered: today's 160.
        assertEquals("160.00 lbs", text(root, R.id.current_weight_text));
        assertEquals("160.00 lbs", text(root, R.id.heaviest_weight_text));
        assertEquals("150.00 lbs", text(root, R.id.lightest_weight_text));

        // The unit row sits inside a fresh add-weight dialog; item 1 of the unit list is
        // kilograms.
        addWeight(root).findViewById(R.id.weight_set_unit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog units = latestAlert();
        units.getListView().performItemClick(null, 1, 1);
        latestAlert().dismiss();
        settle();
        assertEquals(1, PrefsHelper.getWeightUnit(context));
        // 160 lb shown in kilograms: 160 × 0.45359 = 72.57.
        assertEquals("72.57 kg", text(root, R.id.current_weight_text));

        root.findViewById(R.id.btn_height_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((WeightHeightInputDialog) home.getSupportFragmentManager()
                .findFragmentByTag("InputWeightHeightDialog")).getView();
        // The height edit button on the weight chart opens the same input dialog fragment as the
        // report's BMI row.
        dialog.findViewById(R.id.height_unit_cm_layout).performClick();
        ((EditText) dialog.findViewById(R.id.height)).setText("180");
        dialog.findViewById(R.id.btn_next).performClick();
        settle();
        // The weight chart's own height label takes the new 180 cm value.
        assertEquals("180.0 cm", text(root, R.id.tv_height));
    }

    @Test
    public void syncRowAsksForStorage() throws Exception {
        View report = openReport().getView();
        report.findViewById(R.id.layout_sync_data).performClick();
        // The sync row asks the activity for storage write permission; the request code is reused
        // below to answer it.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Even a denial turns the first_time_ask_permission flag to false.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(AppPrefs.getBoolean2(context, "first_time_ask_permission", true));
    }

    // ---- the rules under the jobs ----

    @Test
    public void restDayCountsAsOneWorkoutWithoutCaloriesOrTime() throws Exception {
        // A record with zero duration and "0" exercise seconds, with 3 where seeded workouts have
        // 2; the totals still get one increment.
        WorkoutDatabase.saveWorkout(context, new WorkoutRecord(today, today, 0L, 0, 0, 3, 0, 0, "0"));
        AppPrefs.addTotalTime(context, 0L);
        AppPrefs.incrementTotalWorkouts(context);
        View report = openReport().getView();

        // It counts as one workout yet adds 0 calories and 0 s, and the label reads Workout for a
        // count of 1.
        assertEquals("1", text(report, R.id.text_total_workouts));
        assertEquals("Workout", text(report, R.id.tv_workout_text));
        assertEquals("0", text(report, R.id.text_total_calories));
        assertEquals("0s", text(report, R.id.text_total_times));
    }

    @Test
    public void heaviestAndLightestAreOfTheYearShownCurrentIsTheLatest() throws Exception {
        Calendar lastYear = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        lastYear.clear();
        // 1 June last year at GMT midnight, a weight that starts outside the shown year.
        lastYear.set(Calendar.getInstance().get(Calendar.YEAR) - 1, Calendar.JUNE, 1);
        WeightDataStore.saveWeight(context, lastYear.getTimeInMillis(), 200);
        WeightDataStore.saveWeight(context, today, 150);
        // 165 is stored for yesterday, or for today on 1 January, so that it stays in this year.
        WeightDataStore.saveWeight(context, today - (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 1 ? DAY : 0), 165);
        View root = openReport().getChildFragmentManager().findFragmentByTag("WeightChartFragment").getView();

        // Heaviest and lightest cover only this year's 165 and 150, while current is today's 150.
        assertEquals("150.00 lbs", text(root, R.id.current_weight_text));
        assertEquals("165.00 lbs", text(root, R.id.heaviest_weight_text));
        assertEquals("150.00 lbs", text(root, R.id.lightest_weight_text));

        drag((CombinedChart) ((ViewGroup) root.findViewById(R.id.weight_chart_layout)).getChildAt(0));
        settle();
        // After the drag to last year, heaviest and lightest both become that year's single 200,
        // while current stays at the latest weight overall.
        assertEquals("150.00 lbs", text(root, R.id.current_weight_text));
        assertEquals("200.00 lbs", text(root, R.id.heaviest_weight_text));
        assertEquals("200.00 lbs", text(root, R.id.lightest_weight_text));
    }

    @Test
    public void weightsAreKeptInPoundsAndShownInTheChosenUnits() throws Exception {
        // Unit 1 shows weights in kilograms, as the kg labels below confirm; the 180 cm height is
        // set before the report opens.
        PrefsHelper.setWeightUnit(context, 1);
        PrefsHelper.setLastInputHeight(context, 180f);
        ReportsFragment reports = openReport();
        View root = reports.getChildFragmentManager().findFragmentByTag("WeightChartFragment").getView();

        AlertDialog add = addWeight(root);
        ((EditText) add.findViewById(R.id.weight_set_value)).setText("70");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // 70 kg is stored as 154.32 lb, so storage stays in pounds whatever unit is shown.
        assertEquals(154.32, WeightDataStore.getLatestWeight(context), 0.001);
        assertEquals("70.00 kg", text(root, R.id.current_weight_text));
        // BMI uses the stored height: 70 / 1.8² = 21.6.
        assertEquals("21.6", text(reports.getView(), R.id.text_bmi));
        // 180 cm is 70.87 in, i.e. 5 ft 10.87 in, shown truncated as 10.8 even though weights are
        // in kilograms.
        assertEquals("5 ft 10.8 in", text(reports.getView(), R.id.text_height));
        assertEquals("5 ft 10.8 in", text(root, R.id.tv_height));
    }
}
