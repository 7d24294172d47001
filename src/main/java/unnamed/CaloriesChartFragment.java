/*
 * Shows one calendar year of daily workout calories as a scrollable bar chart inside chart_layout.
 * setupChart builds and styles a CombinedChart, then loadData and buildMonthAxis lay out one x
 * position per day of the year that contains currentMonthMillis. buildChartData runs on a
 * single-thread executor, and its result is posted back to the UI thread. buildChartData pages
 * WorkoutRecord rows from WorkoutDatabase into the shared records list and sums them per day with
 * getDayIndex, which counts days from January 1 of currentMonthMillis's year. Scroll callbacks
 * move currentMonthMillis a year back or forward and reload, and a touch callback fetches the next
 * page once the lowest visible day reaches lastLoadedXIndex.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisLimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.listener.ChartScrollListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.cylalor.thirtydaylib.utils.CalorieCalculator;
import com.cylalor.thirtydaylib.utils.DateUtils;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.base.BaseFragment;

public class CaloriesChartFragment extends BaseFragment {

    // ~ Instance fields
    // --------------------------------------------------------------------------------------------

    private CombinedChart chart;
    private LinearLayout chartLayout;

    // for scroll
    private long currentMonthMillis;
    /**
     * These hold day indices and stay -1 until a build produces bars. firstDataXIndex is set only
     * once, at the first key of the first build with bars. lastDataXIndex takes the last key of
     * the most recent build with bars.
     */
    private int firstDataXIndex = -1;
    private int lastDataXIndex = -1;
    /**
     * When nonzero, the initial load positions the view here instead of on the data or on today.
     * onDestroy sets it back to 0.
     */
    private int scrollTargetIndex = 0;

    // for bar color
    private int maxCycleValue;

    private final double minValue = 0;
    private final double maxValue = 1000;
    private final int pageSize = 40;
    /**
     * pageIndex is the page to read next and loadedPageIndex is the last page actually fetched. A
     * rebuild with an unchanged pageIndex reuses records instead of querying again.
     */
    private int pageIndex = 0;
    private int loadedPageIndex = -1;
    /**
     * Smallest day index seen for the first entry of records. The touch callback loads the next
     * page when the lowest visible index reaches it.
     */
    private int lastLoadedXIndex = -1;
    /**
     * Grows page by page and is only ever appended to, so a year switch reuses every row fetched
     * so far.
     */
    private List<WorkoutRecord> records = new ArrayList<>();
    private List<String> xLabels = new ArrayList<>();
    private List<Integer> barColors = new ArrayList<>();
    /**
     * Rebuilt from records on each buildChartData call. It is keyed by day index in the order days
     * are first met.
     */
    private LinkedHashMap<Integer, Integer> dayTotals = new LinkedHashMap<>();
    /**
     * Becomes false once a page comes back short, empty or null.
     */
    private boolean hasMore = true;

    /**
     * One worker runs every buildChartData call in submission order, so page loads and year
     * rebuilds never overlap. onDestroy shuts it down and nulls it, which stops further
     * submissions.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * -1 means unset. Neither value is reset, so the axis ceiling follows the largest day total
     * seen since creation, across years.
     */
    private double maxTotal = -1;
    private double minTotal = -1;

    public static CaloriesChartFragment newInstance() {
        return new CaloriesChartFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_calories_chart;
    }

    @Override
    public void initViews() {
        chartLayout = (LinearLayout) findView(R.id.chart_layout);
    }

    @Override
    public void initData() {
        // Init Chart
        setupChart();
    }

    /**
     * reset
     */
    @Override
    public void onDestroy() {
        scrollTargetIndex = 0;
        // After shutdown, tasks already queued still run and depend on buildChartData's isAdded
        // check. Nulling the field makes every submitting path skip new work.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        super.onDestroy();
    }

    // Setup methods
    // ========================================
    // ========================================

    @SuppressWarnings("deprecation")
    private void setupChart() {
        // Views and resources are needed below, so nothing is built while detached.
        if (!isAdded()) {
            return;
        }

        // A fresh chart replaces whatever chartLayout held, so calling this again starts over.
        chart = new CombinedChart(getActivity());
        chartLayout.removeAllViews();
        chartLayout.addView(chart);

        // Setup Legend
        chart.getLegend().d(false);
        chart.setNoDataText(getString(R.string.loading));
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setGridBackgroundColor(Color.WHITE);

        // No scaling
        chart.setScaleEnabled(false);

        // Enable highlighting of values
        chart.setHighlightIndicatorEnabled(true);
        chart.getLegend().d(false);
        chart.setDescription("");

        chart.getXAxis().a("");
        chart.getXAxis().h(getResources().getColor(R.color.red));
        chart.setClearHighlightWhenDrag(false);

        chart.setTextSize(getResources().getDimension(R.dimen.temp_chart_bottom_label_text_size));
        chart.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        chart.setDrawScrollXHighlightLine(false);

        chart.getAxisLeft().a(new ValueFormatter() {
            @Override
            public String a(float value) {
                // Whole numbers print without a decimal part: 500.0 gives "500" and 12.5 gives
                // "12.5".
                if (value == Math.round(value)) {
                    return "" + Math.round(value);
                }
                return "" + value;
            }
        });

        // Bars come first in the order, so CombinedChart draws them beneath any other layer.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE,
                CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
        });

        chart.setOnTouchStatusChangeListener(new ChartTouchListener() {
            @Override
            public void a() {

            }

            @Override
            public void b() {
                // Loads the next page in the background when the lowest visible day has reached
                // lastLoadedXIndex and more rows may exist. The worker checks hasMore again
                // because an earlier queued task may have cleared it.
                if (!isAdded() || chart == null) {
                    return;
                }

                if (chart.getLowestVisibleXIndex() <= lastLoadedXIndex && hasMore && executor != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!hasMore) {
                                    return;
                                }
                                // Moving pageIndex past loadedPageIndex makes buildChartData query
                                // at offset pageIndex * pageSize. For example, page 2 reads rows
                                // 80 to 119.
                                pageIndex++;
                                final CombinedData nextData = buildChartData(xLabels);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chart.setData(nextData);
                                        chart.postInvalidate();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

        });
        chart.setOnChartScrollListener(new ChartScrollListener() {

            @Override
            public void a() {
                // preLoad data
                currentMonthMillis = getPreviousDecemberStart(currentMonthMillis);
                int startIndex = 400;
                loadData(currentMonthMillis, new ChartCallback() {
                    @Override
                    public void onReady() {
                        moveViewport(startIndex);
                        notifyScrollState(startIndex);
                    }
                });
            }

            @Override
            public void b() {
                // preLoad data
                currentMonthMillis = getNextJanuaryStart(currentMonthMillis);
                int startIndex = 0;
                loadData(currentMonthMillis, new ChartCallback() {
                    @Override
                    public void onReady() {
                        moveViewport(startIndex);
                        notifyScrollState(startIndex);
                    }
                });
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
            }
        });

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.d(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.a(true);
        leftAxis.b(false);
        leftAxis.b(Color.parseColor("#979797"));
        leftAxis.a(1f);
        leftAxis.a(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.a(getResources().getColor(R.color.md_black_26));
        leftAxis.f(50f);
        leftAxis.e(20f);
        leftAxis.f(false);

        leftAxis.e(10);
        leftAxis.c(8f);
        leftAxis.e(true);
        leftAxis.a(Typeface.create("sans-serif", Typeface.NORMAL));
        leftAxis.d(getResources().getColor(com.cylalor.selfspread.R.color.gray));
        leftAxis.d(12f);
        leftAxis.b(1f);

        // Bottom Axis (x)
        XAxis xAxis = chart.getXAxis();
        xAxis.a(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.b(true);
        xAxis.b(getResources().getColor(R.color.md_black_26));
        xAxis.a(false);
        xAxis.a(1f);
        xAxis.a(getResources().getColor(R.color.md_black_26));
        xAxis.f(0);
        xAxis.d((float) getResources().getDimensionPixelSize(R.dimen.temp_chart_bottom_label_text_size));
        xAxis.a(Typeface.create("sans-serif", Typeface.NORMAL));
        xAxis.d(getResources().getColor(com.cylalor.selfspread.R.color.gray));
        xAxis.c(getResources().getColor(com.obrobex.zjad.R.color.no_color));

        // Starts from today's year. Once data is set, the callback positions the view on
        // scrollTargetIndex if set, else on the last day with bars, else on today, each offset by
        // 5 as in moveViewport.
        currentMonthMillis = DateUtils.getDayStart(System.currentTimeMillis());
        loadData(currentMonthMillis, new ChartCallback() {
            @Override
            public void onReady() {
                try {

                    if (scrollTargetIndex != 0) {
                        chart.a(scrollTargetIndex - 5);
                    } else {
                        if (firstDataXIndex != -1) {
                            chart.a(lastDataXIndex - 5);
                        } else {
                            int todayIndex = getDayIndex(System.currentTimeMillis());
                            chart.a(todayIndex - 5);
                        }
                    }

                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
    }

    /**
     * January 1 at 00:00:00.000 of timeMillis's year, in the default time zone.
     */
    private long getYearStart(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * December 31 at midnight, the start of the year's last day. buildMonthAxis includes that day
     * because its loop stops only when the start is after this instant.
     */
    private long getYearEnd(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DATE, 31);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ~ Common Methods
    // ========================================
    // ========================================

    public long getPreviousDecemberStart(long currentMillis) {
        // Goes back one year, then to December 1, so any time in year Y gives December 1 of Y-1 at
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);
        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public long getNextJanuaryStart(long currentMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);
        calendar.add(Calendar.YEAR, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void loadData(long timeMillis, ChartCallback callback) {
        buildMonthAxis(timeMillis, callback);
    }

    private void buildMonthAxis(long timeMillis, final ChartCallback callback) {
        chart.getXAxis().C();

        // ready calender
        Calendar startCalender = Calendar.getInstance();
        startCalender.setTimeInMillis(getYearStart(timeMillis));
        Calendar endCalender = Calendar.getInstance();
        endCalender.setTimeInMillis(getYearEnd(timeMillis));

        // Each day sits at xAxisCount + 1 because an empty label is inserted at index 0 below.
        // January 1 is x 1 and February 1 is x 32, matching getDayIndex.
        int xAxisCount = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM", getResources().getConfiguration().locale);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", getResources().getConfiguration().locale);
        xLabels = new ArrayList<String>();
        List<String> xLabelLine = new ArrayList<>();
        // Walks every day from January 1 through December 31 inclusive. It adds a month-named
        // limit line on each 1st and a two-digit day label for every day.
        while (!startCalender.after(endCalender)) {
            if (startCalender.get(Calendar.DATE) == 1) {
                AxisLimitLine xLine = new AxisLimitLine(xAxisCount + 1);
                xLine.a(dateFormat.format(startCalender.getTime()));
                xLine.a(getResources().getColor(
                        com.cylalor.selfspread.R.color.gray));
                xLine.b(getResources().getColor(
                        com.cylalor.selfspread.R.color.gray));
                chart.getXAxis().a(xLine);
            }
            xLabels.add(dayFormat.format(startCalender.getTime()));
            // Today's position is marked only when today falls in the year being built.
            if (unnamed.DateUtils.isSameDay(startCalender.getTime(), new Date())) {
                chart.getXAxis().g(xAxisCount + 1);
            }
            xAxisCount++;
            startCalender.add(Calendar.DATE, 1);
        }
        // Adds padding labels at both ends, so a 365-day year yields 367 labels with the real days
        // at 1 to 365.
        xLabels.add(0, "");
        xLabels.add("");
        xLabelLine.add(0, "");
        xLabelLine.add("");

        chart.getXAxis().b(xLabelLine);

        long preStartMillis = getPreviousDecemberStart(timeMillis);
        long currentStart = getYearStart(timeMillis);
        long currentEnd = getYearEnd(timeMillis);

        chart.getXAxis().h();
        long todayStart = getMonthStart(timeMillis);
        // if this year is equal to current year
        int scrollToDayIndex = todayStart >= currentStart ? getDayIndex(todayStart) :
                getDayIndex(getMonthStart(currentEnd));
        chart.setScrollToValue(scrollToDayIndex);

        chart.v();

        if (executor != null) {
            // The data build runs off the UI thread. setData, the 7-position visible range and the
            // callback then run on the UI thread, so callbacks see the new data.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final CombinedData preData = buildChartData(xLabels);
                        Log.v("XINDEX",
                                "cycleChartFirstDataXIndex = "
                                        + firstDataXIndex
                                        + ",cycleChartLastDataXIndex = "
                                        + lastDataXIndex);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chart.setData(preData);
                                chart.setVisibleXRange(7);
                                chart.postInvalidate();
                                if (callback != null) {
                                    callback.onReady();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Offsets the target by five positions, as the initial positioning does. The point goes to the
     * object chart.a returns for the left axis and then to the viewport handler. Nothing happens
     * before setupChart has created the chart.
     */
    public void moveViewport(int startIndex) {
        if (chart != null) {
            float[] points = {startIndex - 5, 0};
            chart.a(YAxis.AxisDependency.LEFT).a(points);
            chart.getViewPortHandler().a(points, chart);
        }
    }

    private interface ChartCallback {
        void onReady();
    }

    /**
     * Calls the listener's d when the chart's scroll-to value is below startIndex and c otherwise.
     * Both are empty in this fragment's own listener.
     */
    private void notifyScrollState(int startIndex) {
        if (chart.getScrollToValue() < startIndex) {
            if (chart.getOnChartScrollListener() != null) {
                chart.getOnChartScrollListener().d();
            }
        } else {
            if (chart.getOnChartScrollListener() != null) {
                chart.getOnChartScrollListener().c();
            }
        }
    }

    /**
     * Gives the 1-based day position within currentMonthMillis's year after DateUtils.toLocalTime
     * converts the time: January 1 gives 1, and a day 40 days later gives 41. Times from other
     * years fall below 1 or past the year's end, so a record's index shifts whenever
     * currentMonthMillis moves.
     */
    private int getDayIndex(long timeInMillis) {
        timeInMillis = DateUtils.toLocalTime(timeInMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getMonthStart(timeInMillis));
        calendar.add(Calendar.MONTH, 1);
        return daysBetween(getYearStart(currentMonthMillis), timeInMillis) + 1;
    }

    /**
     * Returns January 1 at midnight of timeMillis's year, the same instant getYearStart returns.
     */
    public long getMonthStart(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Formatting and reparsing as yyyy-MM-dd truncates both times to local midnight. end is then
     * shifted by the change in DST offset: midnights 31 days apart across a one-hour
     * spring-forward differ by 31 days minus 3,600,000 ms, and adding that offset change restores
     * exactly 31. BigInteger division truncates toward zero.
     */
    public int daysBetween(long startDate, long endDate) {
        long start = parseDate(formatDate(startDate));
        long end = parseDate(formatDate(endDate));
        end = end + (getDstOffset(end) - getDstOffset(start));
        return (new BigInteger(end - start + "")).divide(new BigInteger(
                86400000 + "")).intValue();
    }

    /**
     * DST offset in effect five minutes before the given instant, in the default time zone.
     */
    private long getDstOffset(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis - 5 * 60 * 1000);
        return c.get(Calendar.DST_OFFSET);
    }

    public String formatDate(long timeMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.ENGLISH);
        Date date = new Date();
        date.setTime(timeMillis);
        return dateFormat.format(date);
    }

    /**
     * If parsing fails, the trace is printed and the current time is returned.
     */
    public long parseDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.ENGLISH);
        Date dateO = new Date();
        try {
            dateO = dateFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateO.getTime();
    }

    // ~ Private Methods
    // ========================================
    // ========================================

    private CombinedData buildChartData(List<String> xLabels) {
        // Returns empty data while detached, before any paging or resource access. This method
        // runs on the executor.
        if (!isAdded()) {
            return new CombinedData();
        }
        CombinedData data = new CombinedData(xLabels);

        BarData barData = new BarData();
        // Values in bar chart
        List<BarEntry> barValues = new ArrayList<>();

        // main logic, fill barValues
        List<WorkoutRecord> currentRecords = new ArrayList<>();
        // Queries only when pageIndex differs from the last fetched page. A full page of 40 keeps
        // hasMore true, while a shorter, empty or null page ends paging: 12 rows are appended and
        // hasMore becomes false.
        if (loadedPageIndex != pageIndex) {
            currentRecords = WorkoutDatabase.loadWorkoutPage(getActivity(), pageIndex * pageSize, pageSize);
            loadedPageIndex = pageIndex;
            if (currentRecords != null && currentRecords.size() > 0) {
                records.addAll(currentRecords);
                if (currentRecords.size() == pageSize) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            } else {
                hasMore = false;
            }
        }

        // Totals are recomputed from all accumulated records on every call, so they follow the
        // current year's day indices.
        dayTotals.clear();
        if (records != null && records.size() > 0) {
            int size = records.size();
            // Iterates from the last record to the first. The last record may raise maxCycleValue.
            // The first record's index replaces lastLoadedXIndex when it is smaller or still
            // unset.
            for (int i = size - 1; i >= 0; i--) {
                WorkoutRecord record = records.get(i);
                if (record != null) {
                    int dayIndex = getDayIndex(record.getDate());
                    if (i == (size - 1)) {
                        if (dayIndex > maxCycleValue) {
                            maxCycleValue = dayIndex;
                        }
                    }
                    if (i == 0 && (lastLoadedXIndex == -1 || dayIndex < lastLoadedXIndex)) {
                        lastLoadedXIndex = dayIndex;
                    }
                    // Only positive calories count, and records on the same day add up: 120 and 85
                    // on day 34 give a bar of 205.
                    double calories = getCaloriesInRange(record.getDuring(), record.getExerciseCount(), record.getDay());
                    if (calories > 0) {
                        int caloriesInt = (int) calories;
                        if (dayTotals.containsKey(dayIndex)) {
                            caloriesInt += dayTotals.get(dayIndex);
                        }
                        dayTotals.put(dayIndex, caloriesInt);
                    }
                }
            }
        }

        int red = getResources().getColor(R.color.red);
        barColors = new ArrayList<>();
        int todayx = getDayIndex(System.currentTimeMillis());
        // Adds one bar per dayTotals entry in map order. Today's index gets red and every other
        // day a fixed color. The running max, min and data indices are updated as it goes.
        for (Integer x : dayTotals.keySet()) {
            int value = dayTotals.get(x);
            barValues.add(new BarEntry(value, x));

            if (todayx == x) {
                barColors.add(red);
            } else {
                barColors.add(0xffa7bdd1);
            }
            if (value > maxTotal || maxTotal == -1) {
                maxTotal = value;
            }
            if (value < minTotal || minTotal == -1) {
                minTotal = value;
            }
            if (firstDataXIndex == -1) {
                firstDataXIndex = x;
            }
            lastDataXIndex = x;
        }

        // Sets the axis ceiling: totals up to 450 use 500, up to 950 use 1000, and larger ones get
        // 10% headroom, so 1200 gives 1320. The result goes to the left axis along with 0.
        float maxScale = 1000f;
        if (maxTotal <= 450) {
            maxScale = 500f;
        } else if (maxTotal <= 950) {
            maxScale = 1000f;
        } else {
            maxScale = (float) (maxTotal * 1.1f);
        }
        chart.getAxisLeft().f(maxScale);
        chart.getAxisLeft().e(0f);

        BarDataSet barDataSet = new BarDataSet(barValues, "Bar DataSet");
        barDataSet.d(getResources().getColor(R.color.red));
        barDataSet.b(10f);
        barDataSet.a(35f);
        barDataSet.a(barColors);
        barDataSet.f(getResources().getColor(R.color.red));
        barDataSet.c(true);
        // Bar labels show the value truncated to an int.
        barDataSet.a(new ValueFormatter() {
            @Override
            public String a(float value) {
                return "" + (int) value;
            }
        });

        barData.a(barDataSet);
        data.a(barData); // Set data
        return data;
    }

    /**
     * Rounded calories from CalorieCalculator, or 0 while detached, which buildChartData then
     * skips as non-positive.
     */
    private long getCaloriesInRange(long duration, int exerciseCount, int day) {
        if (!isAdded()) {
            return 0;
        }
        return Math.round(CalorieCalculator.getCalories(getActivity(), duration, exerciseCount, day));
    }

}
