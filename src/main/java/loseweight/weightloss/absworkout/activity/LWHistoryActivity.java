/*
 * Shows a workout history screen: a month calendar grid built from GMT day-aligned millis, and
 * below it a list of weekly workout summaries. initData sets the weekday headers, the month
 * navigation and a background thread that loads the weekly list. refreshMonth loads records for a
 * four-month window into workoutsByDay and then posts message 0, so the handler redraws the grid
 * with each day's records. A plain redraw without records runs once after the first layout,
 * because cell size comes from the Sunday header's width. curMonthMillis is the state both
 * renderers and all month controls share.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.CalorieCalculator;
import com.cylalor.thirtydaylib.utils.DateUtils;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.cylalor.thirtydaylib.views.LinearLayoutForListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.views.DateDialogFragment;
import loseweight.weightloss.absworkout.views.DayCellView;

import unnamed.AppUtils;
import unnamed.BaseViewHolderAdapter;
import unnamed.BannerAdManager;
import unnamed.CalendarDate;
import unnamed.DebouncedClickListener;
import unnamed.ViewHolder2;
import unnamed.WorkoutDatabase;
import unnamed.WorkoutRecord;
import unnamed.WorkoutWeek;

public class LWHistoryActivity extends BaseActivity {

    private final int mode;
    /**
     * Read from the launching intent; when false, a banner ad is loaded and going back also starts
     * LWIndexActivity on tab 2.
     */
    private boolean fromMainActivity = false;
    /**
     * Created only once the background thread has delivered the weekly list.
     */
    private BaseViewHolderAdapter<WorkoutWeek> workoutAdapter;

    public LWHistoryActivity() {
        mode = 0;
    }

    @Override
    public String getPageName() {
        return "Lose Weight历史页";
    }

    @Override
    public int getLayoutId() {
        return R.layout.lw_activity_history;
    }

    @Override
    public void initViews() {
        calendarLayout = (LinearLayout) findViewById(R.id.calendar_view);
        monthView = (TextView) findViewById(R.id.calendar_top_month);
        sundayView = (TextView) findViewById(R.id.first_of_week);
        mondayView = (TextView) findViewById(R.id.second_of_week);
        tuesdayView = (TextView) findViewById(R.id.third_of_week);
        wednesdayView = (TextView) findViewById(R.id.fourth_of_week);
        thursdayView = (TextView) findViewById(R.id.fifth_of_week);
        fridayView = (TextView) findViewById(R.id.sixth_of_week);
        saturdayView = (TextView) findViewById(R.id.seventh_of_week);
        prevBtn = (ImageView) findViewById(R.id.calendar_prev_img);
        nextBtn = (ImageView) findViewById(R.id.calendar_next_img);
        listView = (LinearLayoutForListView) findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        // The extra defaults to false, so any launch that omits it gets the ad and the
        // return-to-index behaviour.
        fromMainActivity = getIntent().getBooleanExtra("EXTRA_FROM_MAIN_ACTIVITY", false);

        if (!fromMainActivity) {
            BannerAdManager.getInstance().loadAd(this);
        }

        // The array is read Sunday first, matching the grid's columns where startOffset is
        // DAY_OF_WEEK minus 1 and Sunday is 1. It must hold at least seven entries or the indexing
        // throws.
        String[] weekArr = getResources().getStringArray(R.array.week_abbr);
        sundayView.setText(weekArr[0]);
        mondayView.setText(weekArr[1]);
        tuesdayView.setText(weekArr[2]);
        wednesdayView.setText(weekArr[3]);
        thursdayView.setText(weekArr[4]);
        fridayView.setText(weekArr[5]);
        saturdayView.setText(weekArr[6]);

        // The renderers compare each cell's millis to this value by exact equality, so a cell is
        // marked selected only when the two are equal.
        curMonthMillis = DateUtils.getDayStart(System.currentTimeMillis());
        // The first redraw with records runs 300 ms later on the UI thread. loadWorkouts reads the
        // database there rather than on a worker thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMonth();
            }
        }, 300);

        // 这里是等待view布局完成后再刷新一次日历
        sundayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // renderCalendarPlain never reads workoutsByDay, so it can run before the first
                // loadWorkouts has filled the map.
                renderCalendarPlain(curMonthMillis);

                // API 16 renamed the removal method; older versions need the deprecated name.
                // Removing the listener makes this redraw run only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sundayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    sundayView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.trackEvent(LWHistoryActivity.this, "LWHistoryActivity", "点击当前月份", "");
                showMonthPicker();
            }
        });
        prevBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                AnalyticsUtils.trackEventWithValue(LWHistoryActivity.this, "LWHistoryActivity", "点击上一月 - 1/10", "", 100);
                // Month steps are done in GMT like the renderers. Calendar clamps the day, so
                // stepping back from 31 March gives 28 or 29 February, not a day in March.
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                cal.setTimeInMillis(curMonthMillis);
                cal.add(Calendar.MONTH, -1);
                curMonthMillis = cal.getTimeInMillis();
                refreshMonth();
            }
        });
        nextBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                AnalyticsUtils.trackEventWithValue(LWHistoryActivity.this, "LWHistoryActivity", "点击下一月 - 1/10", "", 100);
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                cal.setTimeInMillis(curMonthMillis);
                cal.add(Calendar.MONTH, 1);
                curMonthMillis = cal.getTimeInMillis();
                refreshMonth();
            }
        });

        // 获取所有训练记录
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<WorkoutWeek> list = WorkoutDatabase.groupWorkoutsByWeek(LWHistoryActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWorkoutList(list);
                    }
                });
            }
        }).start();
    }

    @Override
    public void setToolbar() {
        getSupportActionBar().setTitle(getResources().getString(R.string.history));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private LinearLayout calendarLayout;
    private TextView monthView;
    private ImageView prevBtn;
    private ImageView nextBtn;
    private long curMonthMillis;
    private TextView sundayView;
    private TextView mondayView;
    private TextView tuesdayView;
    private TextView wednesdayView;
    private TextView thursdayView;
    private TextView fridayView;
    private TextView saturdayView;
    /**
     * Created during field initialisation, so it runs on the thread that built the activity.
     * Message 0 is the only case handled; it redraws the grid with records.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    renderCalendarWithWorkouts(curMonthMillis);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The picked millis replaces curMonthMillis as given, then the grid reloads. Any exception
     * while creating or showing the dialog is printed and swallowed, which leaves the month
     * unchanged.
     */
    public void showMonthPicker() {
        try {
            DateDialogFragment newFragment = new DateDialogFragment();
            newFragment.setOnMonthSelectedListener(new DateDialogFragment.OnMonthSelectedListener() {
                @Override
                public void onMonthSelected(long millis) {
                    curMonthMillis = millis;
                    refreshMonth();
                }
            });
            newFragment.show(getSupportFragmentManager(), "DialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared static formatter for the year/month header, with a fixed English locale so the digits
     * stay the same in every locale.
     */
    public static final SimpleDateFormat monthSDF = new SimpleDateFormat("yyyy/MM", Locale.ENGLISH);

    /**
     * Order matters: loadWorkouts must fill workoutsByDay before message 0 reaches
     * renderCalendarWithWorkouts, which calls containsKey on the map. The message is queued, so
     * the redraw runs after the current callback returns.
     */
    private void refreshMonth() {
        loadWorkouts(curMonthMillis);
        handler.sendEmptyMessage(0);
    }

    /**
     * Builds the range from the first day of the month two months back to the first day of the
     * month two months ahead. For example, 15 June gives s = 1 April and e = 1 August, both at
     * 00:00 GMT, which covers the neighbouring-month cells the grid shows.
     */
    private void loadWorkouts(long currentMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        cal.setTimeInMillis(currentMillis);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MONTH, -2);
        long s = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, 4);
        long e = cal.getTimeInMillis();
        workoutsByDay = WorkoutDatabase.groupWorkoutsByDay(this, s, e);
    }

    /**
     * Keyed by CalendarDate.dayIndex; each value holds that day's records. It stays null until
     * loadWorkouts first runs.
     */
    private HashMap<Integer, ArrayList<WorkoutRecord>> workoutsByDay;

    /**
     * Lays out ceil((startIndex + days) / 7) rows of seven cells. For example, a 31-day month
     * whose 1st is a Wednesday (DAY_OF_WEEK 4) gives startIndex 3 and 34 cells; 34 % 7 is 6, so
     * there are 34 / 7 + 1 = 5 rows.
     */
    private void renderCalendarWithWorkouts(long currentMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        cal.setTimeInMillis(currentMillis);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        monthView.setText(monthSDF.format(DateUtils.toLocalTime(cal.getTime().getTime())));
        long monthFirstDayMillis = cal.getTimeInMillis();
        int monthIndex = cal.get(Calendar.MONTH);
        int startOffset = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int monthDayCount = DateUtils.getDaysInMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        int startIndex = startOffset - 0;
        startIndex = startIndex < 0 ? 7 : startIndex;
        int weekCount = (startIndex + monthDayCount) % 7 == 0 ? (startIndex + monthDayCount) / 7 : (startIndex + monthDayCount) / 7 + 1;

        calendarLayout.removeAllViews();
        // Cells are square at the width of the Sunday header. Before layout this width is 0, which
        // is why a redraw after the first layout is queued in initData.
        int daySize = sundayView.getWidth();

        for (int i = 0; i < weekCount; ++i) {
            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 7; ++j) {
                // Cells before startIndex step back from the 1st, and the rest step forward. With
                // startIndex 3, idx 0 is the 1st minus 3 days and idx 3 is the 1st itself. Fixed
                // 86400000 ms steps match calendar days because GMT has no daylight-saving shifts.
                int idx = i * 7 + j;
                long millis;
                if (idx < startIndex) {
                    millis = monthFirstDayMillis - ((startIndex - idx) * 86400000L);
                } else {
                    millis = (idx - startIndex) * 86400000L + monthFirstDayMillis;
                }

                CalendarDate calendarDate = new CalendarDate(millis);
                // Selection uses exact equality, so a curMonthMillis that is not aligned to a
                // cell's millis leaves no cell selected.
                if (millis == currentMillis) {
                    calendarDate.selected = true;
                }

                // 写入当天的训练记录
                if (workoutsByDay.containsKey(calendarDate.dayIndex)) {
                    calendarDate.reminders = workoutsByDay.get(calendarDate.dayIndex);
                }

                DayCellView dayCellView = new DayCellView(this, daySize, daySize, monthIndex);
                dayCellView.setData(calendarDate);
                layout.addView(dayCellView);
            }
            calendarLayout.addView(layout);
        }
    }

    /**
     * Uses the same grid arithmetic as renderCalendarWithWorkouts but attaches no records, so it
     * is safe to call before workoutsByDay exists.
     */
    private void renderCalendarPlain(long currentMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        cal.setTimeInMillis(currentMillis);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        monthView.setText(monthSDF.format(DateUtils.toLocalTime(cal.getTime().getTime())));
        long monthFirstDayMillis = cal.getTimeInMillis();
        int monthIndex = cal.get(Calendar.MONTH);
        int startOffset = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int monthDayCount = DateUtils.getDaysInMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        int startIndex = startOffset - 0;
        startIndex = startIndex < 0 ? 7 : startIndex;
        int weekCount = (startIndex + monthDayCount) % 7 == 0 ? (startIndex + monthDayCount) / 7 : (startIndex + monthDayCount) / 7 + 1;

        // 绘制日历
        calendarLayout.removeAllViews();
        int daySize = sundayView.getWidth();

        for (int i = 0; i < weekCount; ++i) {
            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 7; ++j) {
                int idx = i * 7 + j;
                long millis;
                if (idx < startIndex) {
                    millis = monthFirstDayMillis - ((startIndex - idx) * 86400000L);
                } else {
                    millis = (idx - startIndex) * 86400000L + monthFirstDayMillis;
                }

                CalendarDate calendarDate = new CalendarDate(millis);
                if (millis == currentMillis) {
                    calendarDate.selected = true;
                }

                DayCellView dayCellView = new DayCellView(this, daySize, daySize, monthIndex);
                dayCellView.setData(calendarDate);
                layout.addView(dayCellView);
            }
            calendarLayout.addView(layout);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes the same exit path as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            AnalyticsUtils.trackEventWithValue(this, "LWHistoryActivity", "点击返回 -1/100", "左上角", 10);
            goBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The transition and finish happen in both cases; the index activity is started first only
     * when this screen was not opened from the main activity.
     */
    private void goBack() {
        if (!fromMainActivity) {
            Intent intent = new Intent(LWHistoryActivity.this, LWIndexActivity.class);
            intent.putExtra("TAG_TAB", 2);
            intent.putExtra("from_history", true);

            startActivity(intent);
        }

        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        finish();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            AnalyticsUtils.trackEventWithValue(this, "LWHistoryActivity", "点击返回 -1/100", "硬件返回", 10);
            goBack();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    private LinearLayoutForListView listView;

    /**
     * Each bound week fills a header with its date range, then a count-and-total line. It then
     * inflates one detail row per workout into layoutDetail, whose divider is hidden on the first
     * row only.
     */
    private void showWorkoutList(List<WorkoutWeek> weeks) {
        workoutAdapter = new BaseViewHolderAdapter<WorkoutWeek>(this, weeks, R.layout.item_history_workout) {
            @Override
            public void bindView(ViewHolder2 holder, WorkoutWeek week, int position) {
                if (week != null) {
                    TextView textWeek = (TextView) holder.findView(R.id.text_week);
                    TextView textInfo = (TextView) holder.findView(R.id.text_workout_info);
                    ThirtyDayUtils.setTextOrEmpty(textWeek, formatDateRange(week.getStartMillis(), week.getEndMillis()));
                    String workout;
                    // The plural label is used only for counts above 1; counts of 0 and 1 take the
                    // singular.
                    if (week.getWorkoutCount() > 1) {
                        workout = getResources().getString(R.string.workouts);
                    } else {
                        workout = getResources().getString(R.string.workout);
                    }
                    ThirtyDayUtils.setTextOrEmpty(textInfo,
                            week.getWorkoutCount() + " " + workout + " " + formatDuration(week.getTotalDuration()));

                    LinearLayout layoutDetail = (LinearLayout) holder.findView(R.id.layout_detail);
                    // Rows are appended to layoutDetail on every bind, and each item in
                    // getWorkouts is cast to WorkoutRecord.
                    for (int i = 0; i < week.getWorkouts().size(); i++) {
                        WorkoutRecord workout1 = (WorkoutRecord) week.getWorkouts().get(i);
                        View detail = getLayoutInflater().inflate(R.layout.item_history_workout_detail, null);
                        if (i == 0) {
                            // hide first divider line
                            detail.findViewById(R.id.view_divider).setVisibility(View.GONE);
                        }
                        TextView textTitle = (TextView) detail.findViewById(R.id.text_workout_title);
                        TextView textDuration = (TextView) detail.findViewById(R.id.text_workout_time);
                        TextView textCalories = (TextView) detail.findViewById(R.id.text_workout_calories);

                        int actionIndex = workout1.getDay();
                        String title;
                        // When isInvalidIndex returns true, the day value goes to
                        // AppUtils.getLabelForPos for the title. Otherwise the title is the level
                        // name plus a 1-based day label.
                        if (ThirtyDayUtils.isInvalidIndex(actionIndex)) {
                            title = AppUtils.getLabelForPos(LWHistoryActivity.this, actionIndex);
                        } else {
                            title = getLevelName(workout1.getLevel()) + " " + getDayLabel(workout1.getDay());
                        }
                        textTitle.setText(title);
                        textDuration.setText(formatDuration(workout1.getDuring()) + "");
                        textCalories.setVisibility(View.VISIBLE);
                        // The exercise count fills the MET parameter and the day the pause one, in
                        // that order.
                        textCalories.setText(getCaloriesText(workout1.getDuring(), workout1.getExerciseCount(), workout1.getDay()));
                        layoutDetail.addView(detail);
                    }
                }
            }
        };
        listView.setAdapter(workoutAdapter);
    }

    /**
     * Created lazily with the resources locale on first use, then kept for the life of the process
     * because it is static. A later locale change does not rebuild it.
     */
    public static SimpleDateFormat monthDaySDF = null;

    /**
     * Formats the millis in GMT as "MMM d"; callers pass values already converted with
     * DateUtils.toLocalTime.
     */
    private String formatMonthName(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        calendar.setTimeInMillis(millis);
        if (monthDaySDF == null) {
            monthDaySDF = new SimpleDateFormat("MMM d", getResources().getConfiguration().locale);
        }
        return monthDaySDF.format(calendar.getTime());
    }

    private String formatDateRange(long startMillis, long endMillis) {
        return String.format("%s - %s", formatMonthName(DateUtils.toLocalTime(startMillis)),
                formatMonthName(DateUtils.toLocalTime(endMillis)));
    }

    /**
     * Hours appear only when nonzero and are not padded, while minutes and seconds are always two
     * digits. For example, 3725000 ms gives 3725 s, hour 1 and remainder 125, so the result is
     * "1:02:05". 59000 ms gives "00:59".
     */
    private String formatDuration(long durationMillis) {
        long duration = durationMillis / 1000;
        long hour = duration / 3600;
        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            builder.append(hour).append(":");
            duration = duration % 3600;
        }
        long minute = duration / 60;
        long second = duration % 60;
        builder.append(String.format(Locale.ENGLISH, "%02d:%02d", minute, second));
        return builder.toString();
    }

    /**
     * Level 0 maps to the beginner text, level 1 to advanced, and anything else to an empty
     * string. The result always starts with a space, so a level-0 title reads " Beginner" + " " +
     * day label, with a leading space.
     */
    private String getLevelName(int level) {
        String levelName = "";
        switch (level) {
            case 0:
                levelName = getString(R.string.beginner_text);
                break;
            case 1:
                levelName = getString(R.string.advanced_text);
                break;
        }
        return " " + levelName;
    }

    /**
     * The stored day is 0-based, so index 0 fills the dayx string with "1".
     */
    private String getDayLabel(int actionIndex) {
        String dayText = getResources().getString(R.string.dayx, (actionIndex + 1) + "");
        return dayText;
    }

    /**
     * The value from CalorieCalculator is rounded to the nearest whole kcal before the unit string
     * is appended.
     */
    private String getCaloriesText(long durationMillis, int exerciseCount, int day) {
        long calories = Math.round(CalorieCalculator.getCalories(this, durationMillis, exerciseCount, day));
        return calories + " " + getString(R.string.kcal);
    }
}
