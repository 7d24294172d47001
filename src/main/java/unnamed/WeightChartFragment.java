/*
 * Shows one calendar year of stored weights as a scrollable line chart, with summary texts and the
 * stored height, and lets the user add weights and change height and units through dialogs.
 * onCreateView binds the views and calls updateViews, which calls setupChart; setupChart makes a
 * new chart and calls loadChartData, which builds the day labels at once and then, through the
 * single-thread executor, runs buildChartData and the summary update on the UI thread. The fields
 * currentTime, chart, cycleFirstXIndex, cycleLastXIndex, maxValue, minValue and goalWeight are
 * shared between those steps, the scroll callbacks and the summaries. Scrolling past either end of
 * the chart moves currentTime by one year and reloads. After onDestroy the executor is null, so
 * loadChartData queues no more loads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisLimitLine;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartScrollListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;

import com.cylalor.thirtydaylib.utils.CrashReporter;
import com.cylalor.thirtydaylib.utils.DateUtils;
import com.cylalor.thirtydaylib.utils.LanguageUtils;
import com.cylalor.thirtydaylib.utils.NumberUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.base.App;
import loseweight.weightloss.absworkout.views.weightsetdialog.WeightSetDialog;
import loseweight.weightloss.absworkout.views.weightsetdialog.WeightValueUtils;

import org.joda.time.LocalDate;

/**
 * Shows one calendar year of weight records as a line chart, plus the current, heaviest and
 * lightest weight. Weights are stored in lbs. They are shown in lbs when the weight unit preference
 * is 0 and in kg otherwise.
 */
public class WeightChartFragment extends Fragment implements WeightHeightInputDialog.InputListener, View.OnClickListener, WeightSetDialog.WeightSetListener {
    /**
     * Host activity, set in onAttach and set again in onCreateView; it is the Context for every
     * preference and weight-store call below.
     */
    private Activity activity;
    private LinearLayout chartLayout;
    private View addWeightView;
    private TextView weightUnitText;
    /**
     * Told to refresh after a weight, height or unit change. It may be null, and every use checks
     * for that first.
     */
    RefreshListener
            listener;
    /**
     * A single worker thread, so queued chart loads run one at a time in the order they were
     * requested. onDestroy sets this to null.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Y-axis limits and the default average for each unit. Each lbs value is the kg value times
     * about 2.2046, e.g. 230 kg is about 507 lbs and 130 kg is about 287 lbs.
     */
    private final double minKg = 30.0;
    private final double maxKg = 230.0;
    private final double defaultKg = 130.0;
    private final double minLbs = 66.0;
    private final double maxLbs = 507.0;
    private final double defaultLbs = 287.0;
    /**
     * Heaviest and lightest weight in lbs from the last buildChartData. minValue uses
     * Double.MAX_VALUE to mean no weight yet, and buildChartData turns that into 0 before it is
     * shown.
     */
    double maxValue;
    double minValue;
    /**
     * Holds the latest stored weight in lbs, set by buildChartData, and is shown as the current
     * weight.
     */
    double goalWeight;
    public boolean destroyed;

    private TextView heightText;
    private LinearLayout normalLayout, rtlLayout;
    private TextView rtlCurrentWeightText, rtlHeaviestText, rtlLightestText;
    private TextView currentWeightText, heaviestWeightText, lightestWeightText;

    private Button heightEditButton;

    private View rootView;

    /**
     * 0 picks the full layout and 1 picks the card layout. It is read only in onCreateView, so it
     * must be set before the view is created.
     */
    private int layoutMode = 0;

    /**
     * Starts the summary fields with the same values that buildChartData sets before it scans the
     * records.
     */
    public WeightChartFragment() {
        maxValue = 0;
        minValue = Double.MAX_VALUE;
        goalWeight = 0;
        destroyed = false;
    }

    /**
     * Passes no arguments bundle. Callers set the layout mode and the listener with the setters
     * afterwards.
     */
    public static WeightChartFragment newInstance() {
        WeightChartFragment fragment = new WeightChartFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Takes effect only the next time onCreateView runs.
     */
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        int layoutId = 0;

        if (this.layoutMode == 0) {
            layoutId = R.layout.fragment_weight_chart;
        } else if (this.layoutMode == 1) {
            layoutId = R.layout.fragment_weight_chart_card;
        }

        // The view is inflated with no parent, so the layout_ attributes on the layout's root are
        // not applied here.
        rootView = inflater.inflate(layoutId, null);
        // Saves the weight unit as it is now, so refreshIfUnitChanged can tell when it has
        // changed.
        unitSetting = PrefsHelper.getWeightUnit(activity);
        // If binding or the first update throws, the error is reported and the root view is still
        // returned, so the fragment still gets a view.
        try {
            bindViews(rootView);
            updateViews();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.reportError(activity, e, false);
        }
        return rootView;
    }

    /**
     * Weight unit last seen by this fragment. refreshIfUnitChanged reloads only when the
     * preference no longer matches it.
     */
    private int unitSetting;


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the chart and summaries each time the fragment resumes, so records and units
        // changed elsewhere are shown.
        updateViews();
    }

    /**
     * Finds both the left-to-right and the right-to-left summary views. It must run before
     * updateViews, which uses them.
     */
    private void bindViews(View rootView) {
        heightEditButton = (Button) rootView.findViewById(R.id.btn_height_edit);
        heightText = (TextView) rootView.findViewById(R.id.tv_height);

        chartLayout = (LinearLayout) rootView.findViewById(R.id.weight_chart_layout);
        addWeightView = (View) rootView.findViewById(R.id.add_weight);
        weightUnitText = (TextView) rootView.findViewById(R.id.weight_unit_text);
        currentWeightText = (TextView) rootView.findViewById(R.id.current_weight_text);
        heaviestWeightText = (TextView) rootView.findViewById(R.id.heaviest_weight_text);
        lightestWeightText = (TextView) rootView.findViewById(R.id.lightest_weight_text);
        rtlCurrentWeightText = (TextView) rootView.findViewById(R.id.rtl_current_weight_text);
        rtlHeaviestText = (TextView) rootView.findViewById(R.id.rtl_heaviest_weight_text);
        rtlLightestText = (TextView) rootView.findViewById(R.id.rtl_lightest_weight_text);
        normalLayout = (LinearLayout) rootView.findViewById(R.id.ly_normal);
        rtlLayout = (LinearLayout) rootView.findViewById(R.id.ly_rtl);
    }

    /**
     * Does nothing unless the fragment is attached. Otherwise it shows the layout for the language
     * direction, rebuilds the chart and sets the click listeners again.
     */
    private void updateViews() {
        if (isAdded()) {
            if (LanguageUtils.isRtlLanguage(getActivity())) {
                normalLayout.setVisibility(View.GONE);
                rtlLayout.setVisibility(View.VISIBLE);
            } else {
                normalLayout.setVisibility(View.VISIBLE);
                rtlLayout.setVisibility(View.GONE);
            }
            setupChart();
            addWeightView.setOnClickListener(new DebouncedClickListener() {
                                                 @Override
                                                 public void onSingleClick(View v) {
                                                     if (isAdded()) {
                                                         // This fragment is passed as the dialog's listener,
                                                         // so the dialog's results come back through this
                                                         // fragment's listener methods.
                                                         WeightSetDialog weightInputDialog = new WeightSetDialog(getActivity(), true, WeightChartFragment.this);
                                                         weightInputDialog.setActionListener(new WeightSetDialog.ActionListener() {
                                                             @Override
                                                             public void onAction() {
                                                                 if (!isAdded()) {
                                                                 }
                                                             }
                                                         });
                                                         weightInputDialog.show();
                                                         App.isFlagOne = true;
                                                     }
                                                 }
                                             }

            );
            // Height is stored in cm, and formatHeight converts it to the chosen height unit.
            heightText.setText(formatHeight(PrefsHelper.getLastInputHeight(activity)));
            heightEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInputDialog();
                }
            });
        }
    }

    /**
     * Hides the soft keyboard, then opens the weight and height dialog filled with the current
     * units, the latest stored weight and the last height. This fragment is its InputListener, so
     * onInputConfirmed receives what the user confirms.
     */
    private void showInputDialog() {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

            WeightHeightInputDialog dialog = new WeightHeightInputDialog();
            dialog.configureWithButtonText(
                    PrefsHelper.getWeightUnit(activity),
                    WeightDataStore.getLatestWeight(getActivity()),
                    PrefsHelper.getHeightUnit(activity),
                    PrefsHelper.getLastInputHeight(activity),
                    this,
                    activity.getString(com.zj.ui.resultpage.R.string.rp_save)
            );
            dialog.setFocusTarget(1);
            // The host must be an AppCompatActivity, because its support fragment manager shows
            // the dialog.
            dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(),
                    "InputWeightHeightDialog");
        } catch (IllegalStateException mException) {
            mException.printStackTrace();
        }
    }

    @Override
    public void onInputConfirmed(double weightLb, double heightCm) {
        if (Double.compare(weightLb, 0) > 0) {
            PrefsHelper.setLastInputWeight(activity, (float) weightLb);
        }

        if (Double.compare(heightCm, 0) > 0) {
            PrefsHelper.setLastInputHeight(activity, (float) heightCm);
        }

        updateWeightRecord();

        heightText.setText(formatHeight(PrefsHelper.getLastInputHeight(activity)));


        if (getListener() != null) {
            getListener().onRefresh();
        }

        setupChart();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onWeightUnitChanged(int unit) {
        PrefsHelper.setWeightUnit(activity, unit);
    }

    @Override
    public void onHeightUnitChanged(int unit) {
        PrefsHelper.setHeightUnit(activity, unit);
    }


    /**
     * Writes today's record from the saved preferences, dated at the start of today.
     * onInputConfirmed ignores the returned result.
     */
    private boolean updateWeightRecord() {
        double weightLb = PrefsHelper.getLastInputWeight(activity);
        double heightCm = PrefsHelper.getLastInputHeight(activity);
        long dayStartTime = DateUtils.getDayStart(System.currentTimeMillis());
        return WeightDataStore.saveWeightWithHeight(activity, dayStartTime, weightLb, heightCm);
    }

    /**
     * Any instant in the year the chart shows. setupChart sets it to today, the scroll callbacks
     * move it one year at a time, and onWeightRecordSaved sets it to the saved record's date.
     */
    private long currentTime;
    /**
     * X indexes of the first and last plotted weight in the shown year. -1 means no positive
     * weight, and the scroll callbacks fall back to fixed indexes then.
     */
    private int cycleFirstXIndex = -1;
    private int cycleLastXIndex = -1;
    /**
     * Replaced on every setupChart. loadChartData compares against this field to drop loads made
     * for a chart that has since been replaced.
     */
    private CombinedChart chart;

    /**
     * Sets the height text, replaces any earlier chart in the layout with a new one, styles it,
     * and queues a load for the current year.
     */
    public void setupChart() {
        heightText.setText(formatHeight(PrefsHelper.getLastInputHeight(activity)));

        // A new chart is made each time, so the load check in loadChartData skips loads still
        // queued for the old chart.
        chart = new CombinedChart(activity);
        chartLayout.removeAllViews();
        chartLayout.addView(chart);
        chart.getLegend().d(false);

        WeightMarkerView mv = new WeightMarkerView(getActivity(), R.layout.dialog_exercise_marker);
        chart.setMarkerView(mv);

        chart.setNoDataText(getString(R.string.loading));

        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(true);
        chart.setHighlightIndicatorEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setGridBackgroundColor(Color.WHITE);
        chart.setScaleEnabled(false);
        chart.getLegend().d(false);
        chart.setDescription("");

        XAxis xAxis = chart.getXAxis();

        xAxis.a(getContext().getString(R.string.date));

        chart.setClearHighlightWhenDrag(false);
        chart.setTextSize(getResources().getDimension(R.dimen.temp_chart_bottom_label_text_size));
        chart.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        chart.setDrawScrollXHighlightLine(false);

        // Left-axis labels drop the decimal part for whole numbers, e.g. 150.0 becomes "150",
        // while 150.5 stays "150.5".
        chart.getAxisLeft().a(new ValueFormatter() {
            @Override
            public String a(float value) {
                if (value == Math.round(value)) {
                    return "" + Math.round(value);
                } else {
                    return "" + value;
                }
            }
        });

        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE,
                CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER});

        // The a and b overrides below each move one year and reload. c and d do nothing, so the
        // calls that notifyScroll makes into this listener have no effect here.
        chart.setOnChartScrollListener(new ChartScrollListener() {
            @Override
            public void a() {
                // From any day in year Y this gives 1 December of year Y-1, so the reload shows
                // year Y-1. Afterwards it scrolls to the last plotted day, or to the fixed index
                // 400 when that year has no positive weight.
                WeightChartFragment.this.currentTime = startOfPreviousYearEnd(WeightChartFragment.this.currentTime);
                scheduleChartLoad(WeightChartFragment.this.currentTime, new DataLoadedCallback() {
                    @Override
                    public void onLoaded() {
                        if (cycleLastXIndex != -1) {
                            scrollTo(cycleLastXIndex);
                            notifyScroll(cycleLastXIndex);
                        } else {
                            scrollTo(400);
                            notifyScroll(400);
                        }
                    }
                });
            }

            @Override
            public void b() {
                // Moves to 1 January of the next year, then scrolls to the first plotted day of
                // that year, or to index 0 when it has none.
                WeightChartFragment.this.currentTime = startOfNextYear(WeightChartFragment.this.currentTime);
                scheduleChartLoad(WeightChartFragment.this.currentTime, new DataLoadedCallback() {
                    @Override
                    public void onLoaded() {
                        if (cycleFirstXIndex != -1) {
                            scrollTo(cycleFirstXIndex);
                            notifyScroll(cycleFirstXIndex);
                        } else {
                            scrollTo(0);
                            notifyScroll(0);
                        }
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
        leftAxis.b(true);
        leftAxis.b(Color.parseColor("#979797"));
        leftAxis.a(1.0f);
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
        leftAxis.b(0.5f);

        xAxis = chart.getXAxis();
        xAxis.a(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.b(true);
        xAxis.b(Color.parseColor("#979797"));
        xAxis.a(1.0f);
        xAxis.a(true);
        xAxis.a(getResources().getColor(R.color.md_black_26));
        xAxis.f(1);
        xAxis.d((float) getResources().getDimensionPixelSize(R.dimen.temp_chart_bottom_label_text_size));
        xAxis.a(Typeface.create("sans-serif", Typeface.NORMAL));
        xAxis.d(getResources().getColor(com.cylalor.selfspread.R.color.gray));
        xAxis.c(getResources().getColor(R.color.md_black_26));

        // Always starts from today, so any year reached by scrolling is left whenever setupChart
        // runs.
        currentTime = DateUtils.getDayStart(System.currentTimeMillis());
        scheduleChartLoad(this.currentTime, new DataLoadedCallback() {
            @Override
            public void onLoaded() {
                try {
                    // The scroll target is chosen in this order: the index saved by
                    // onWeightRecordSaved, then the data, then today. The value passed is that
                    // index minus 15, half of the 30-day visible range set in loadChartData, e.g.
                    // index 100 gives 85.
                    if (pendingScrollIndex != 0) {
                        chart.a((float) (pendingScrollIndex - 15));
                    } else if (cycleFirstXIndex != -1) {
                        chart.a((float) (cycleLastXIndex - 15));
                    } else {
                        int todayIndex = dayIndex(System.currentTimeMillis());
                        chart.a((float) (todayIndex - 15));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the UI thread after the chart data and summary texts have been set.
     */
    private interface DataLoadedCallback {
        void onLoaded();
    }

    /**
     * Every caller passes the current currentTime, so centerMillis and currentTime fall in the
     * same year when the load is requested.
     */
    private void scheduleChartLoad(long centerMillis, final DataLoadedCallback callback) {
        loadChartData(centerMillis, callback);
    }

    /**
     * Sets the unit label, clears the summaries, builds the day labels and month markers, and then
     * queues buildChartData.
     */
    private void loadChartData(final long centerMillis, final DataLoadedCallback callback) {
        if (PrefsHelper.getWeightUnit(activity) == 0) {
            weightUnitText.setText(activity.getString(R.string.lbs));
        } else {
            weightUnitText.setText(activity.getString(R.string.kg_small));
        }

        // The summaries show zero until the queued build fills them in.
        setSummaryTexts(0, 0, 0);

        chart.getXAxis().C();

        // The loop runs from midnight on 1 January to midnight on 31 December of centerMillis's
        // year, so it makes 365 or 366 labels.
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.setTimeInMillis(startOfYear(centerMillis));
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(endOfYear(centerMillis));

        // Uses the configuration locale, so month names appear in the user's language.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", getResources().getConfiguration().locale);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", getResources().getConfiguration().locale);

        final List<String> labels = new ArrayList<String>();
        List<String> labelsA = new ArrayList<String>();
        Calendar calendar = monthCalendar;
        int index = 0;
        // one label per day of the year, with a month marker on each first day
        while (!calendar.after(todayCalendar)) {
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (day == 1) {
                // The marker goes at index + 1 because a blank label is inserted at position 0
                // below. For example, 1 January has loop index 0, and both its marker and its "01"
                // label end up at x index 1, which matches what dayIndex returns.
                AxisLimitLine description = new AxisLimitLine(index + 1);
                description.a(monthFormat.format(calendar.getTime()));
                description.a(getResources().getColor(com.cylalor.selfspread.R.color.gray));
                description.b(getResources().getColor(com.cylalor.selfspread.R.color.gray));
                chart.getXAxis().a(description);
            }

            labels.add(dayFormat.format(calendar.getTime()));
            calendar.add(Calendar.DATE, 1);
            index++;
        }

        // One blank label at each end gives 367 or 368 labels, so the first and last days do not
        // sit on the chart's edges.
        labels.add(0, "");
        labels.add("");

        labelsA.add(0, "");
        labelsA.add("");
        chart.getXAxis().b(labelsA);
        startOfPreviousYearEnd(centerMillis);
        long xStartOfYear = startOfYear(centerMillis);
        long xEndOfYear = endOfYear(centerMillis);

        chart.getXAxis().h();

        // startOfYearOf computes the same value as startOfYear, so begin equals xStartOfYear and
        // the first branch is taken.
        long begin = startOfYearOf(centerMillis);
        int imV = 0;
        if (begin >= xStartOfYear) {
            imV = dayIndex(begin);
        } else {
            imV = dayIndex(startOfYearOf(xEndOfYear));
        }
        chart.setScrollToValue(imV);
        chart.v();

        // The executor keeps loads in request order. buildChartData and the chart updates run on
        // the UI thread. A load whose chart or year has since been replaced is dropped, because a
        // later load for the new chart or year follows it.
        final CombinedChart targetChart = chart;
        // After onDestroy the executor is null, so no load is queued.
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (targetChart != chart || startOfYear(centerMillis) != startOfYear(currentTime)) {
                                    return;
                                }
                                final CombinedData data = buildChartData(labels);
                                chart.setData(data);
                                // Shows 30 x values at a time, which the minus-15 offsets used for
                                // scrolling depend on.
                                chart.setVisibleXRange(30);
                                Log.v("XINDEX", "cycleChartFirstDataXIndex = " + cycleFirstXIndex + ",cycleChartLastDataXIndex = " + cycleLastXIndex);
                                chart.postInvalidate();

                                // goalWeight, maxValue and minValue are written by buildChartData
                                // just above. They are read here only after that build has finished.
                                setSummaryTexts(goalWeight, maxValue, minValue);

                                if (callback != null) {
                                    callback.onLoaded();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Midnight on 1 January in the default time zone. It returns the same result as startOfYearOf.
     */
    private long startOfYear(long fromMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(fromMillis);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Returns midnight at the start of 31 December, not the end of that day. The label loop still
     * includes the day because it stops only once the calendar is past this instant.
     */
    private long endOfYear(long fromMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(fromMillis);
        cal.set(Calendar.MONTH, 11);
        cal.set(Calendar.DAY_OF_MONTH, 31);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Returns midnight on 1 December of the previous year, which is enough for startOfYear to give
     * the previous year.
     */
    public long startOfPreviousYearEnd(long fromMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(fromMillis);
        cal.add(Calendar.YEAR, -1);
        cal.set(Calendar.MONTH, 11);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Returns midnight on 1 January of the following year.
     */
    public long startOfNextYear(long fromMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(fromMillis);
        cal.add(Calendar.YEAR, 1);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Builds the line data for the year around currentTime. It also sets cycleFirstXIndex and
     * cycleLastXIndex to the first and last days that have a positive weight, or to -1 when there
     * are none. maxValue and minValue are set in lbs for the summary.
     */
    private CombinedData buildChartData(List<String> labels) {
        CombinedData chartData = new CombinedData(labels);
        LineData lineData = new LineData();

        List<Entry> entries = new ArrayList<>();
        // max starts at Double.MIN_VALUE, the smallest positive double, and min at
        // Double.MAX_VALUE. If no weight is plotted they stay that way, the padded max ends up
        // below the padded min, and the check on max < min below resets the axis to the unit's
        // full range, e.g. 66 to 507 lbs.
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        cycleFirstXIndex = -1;
        cycleLastXIndex = -1;
        double avg = 0;

        double defaultWeightVal;
        if (PrefsHelper.getWeightUnit(activity) == 0)
            defaultWeightVal = defaultLbs;
        else
            defaultWeightVal = defaultKg;
        // The target line uses this default when the year has no records.
        double averageValue = defaultWeightVal;

        maxValue = 0;
        minValue = Double.MAX_VALUE;
        goalWeight = WeightDataStore.getLatestWeight(activity);
        List<WeightRecord> historyRecords = WeightDataStore.getWeightRecords(activity, startOfYear(this.currentTime), endOfYear(this.currentTime));
        if (historyRecords != null && historyRecords.size() > 0) {
            int size = historyRecords.size();
            for (int i = 0; i < size; i++) {
                WeightRecord wh = historyRecords.get(i);
                int xIndex = dayIndex(wh.date);
                double weightLb = wh.weight;
                // Entries and the Y range use the display unit, while maxValue and minValue keep
                // the stored lbs. formatWeight converts those values when they are shown.
                double curWeight = NumberUtils.convertWeight(weightLb, PrefsHelper.getWeightUnit(activity));
                // The sum includes records whose weight is 0, and the division below counts every
                // record, so 150, 0 and 150 give an average of 100.
                avg += curWeight;
                if (curWeight > 0) {
                    if (cycleFirstXIndex == -1) {
                        cycleFirstXIndex = xIndex;
                    }
                    // Each plotted point uses the day's x index from dayIndex and the weight in
                    // the display unit, rounded to 2 decimals.
                    entries.add(new Entry((float) roundTo2(curWeight), xIndex));
                    if (curWeight > max) {
                        max = curWeight;
                    }
                    if (curWeight < min) {
                        min = curWeight;
                    }
                    // First and last are taken in the order the store returns the records.
                    cycleLastXIndex = xIndex;

                    if (Double.compare(this.maxValue, weightLb) < 0) {
                        this.maxValue = weightLb;
                    }
                    if (Double.compare(weightLb, this.minValue) < 0) {
                        this.minValue = weightLb;
                    }
                }
            }

            averageValue = avg / size;
        }
        if (Double.compare(minValue, Double.MAX_VALUE) == 0) {
            minValue = 0;
        }

        // The line is drawn at the average in the display unit.
        setTargetLine((float) averageValue);

        // Y range: rounded data range with some padding, clamped to the unit's limits
        double newMaxVal = max + (max - min) * 0.2;
        double dataMin = min;

        min = Math.floor(roundTo2(dataMin));
        max = Math.ceil(roundTo2(newMaxVal));

        // A single weight of 70 makes min and max both 70, so they are widened to 69.5 and 70.5.
        // The offset is then 0.
        if (min == max) {
            min -= 0.5;
            max += 0.5;
        } else if (max - min <= 0.5) {
            if (dataMin - min > max - newMaxVal) {
                max += 0.5;
            } else {
                min -= 0.5;
            }
        }

        double offset = (newMaxVal - dataMin) * 0.1;
        max += offset;
        min -= offset;

        // If the padded min is within 0.1 of the lowest weight, or the padded max is within 0.1 of
        // newMaxVal, that bound moves out by another 0.5.
        if (Double.compare(Math.abs(min - dataMin), 0.1) < 0) {
            min -= 0.5;
        }
        if (Double.compare(Math.abs(max - newMaxVal), 0.1) < 0) {
            max += 0.5;
        }

        // Clamps the axis to the unit's limits. max < min only happens when there is no data, and
        // then the full range is used.
        if (PrefsHelper.getWeightUnit(activity) == 0) {
            if (min <= minLbs) {
                min = minLbs;
            }
            if (max >= maxLbs) {
                max = maxLbs;
            }
            if (max < min) {
                min = minLbs;
                max = maxLbs;
            }
        } else {
            if (min <= minKg) {
                min = minKg;
            }
            if (max >= maxKg) {
                max = maxKg;
            }
            if (max < min) {
                min = minKg;
                max = maxKg;
            }
        }

        Utils.a(Utils.a(min, max, 10)).size();

        // Sets the limits on the left axis of the chart field, the same chart that loadChartData
        // then gives this data.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.f((float) max);
        leftAxis.e((float) min);

        LineDataSet dataSet = new LineDataSet(entries, "Line DataSet");
        dataSet.a(Locale.getDefault());
        dataSet.a(getEmptyLabel());

        dataSet.d(getResources().getColor(R.color.orange));

        dataSet.c(2f);
        dataSet.h(getResources().getColor(R.color.orange));
        dataSet.a(4f);
        dataSet.d(false);
        dataSet.c(false);

        dataSet.b(10f);
        dataSet.e(false);
        dataSet.i(Color.WHITE);

        dataSet.a(true);
        dataSet.a(getResources().getColor(R.color.orange));
        dataSet.f(Color.rgb(240, 238, 70));
        dataSet.a(YAxis.AxisDependency.LEFT);
        dataSet.b(false);
        dataSet.f(Color.BLACK);
        dataSet.c(false);

        // Locale.ENGLISH keeps a dot as the decimal point, e.g. 72.5 becomes "72.50" in every
        // locale.
        dataSet.a(new ValueFormatter() {
            @Override
            public String a(float value) {
                return String.format(Locale.ENGLISH, "%.2f", value);
            }
        });

        lineData.a(dataSet);
        chartData.a(lineData);

        return chartData;
    }

    /**
     * Takes weights in lbs. Both the left-to-right and right-to-left views are filled, because only
     * one of them is visible depending on the language.
     */
    private void setSummaryTexts(double goal, double maxWeight, double minWeight) {
        currentWeightText.setText(formatWeight(goal));
        heaviestWeightText.setText(formatWeight(maxWeight));
        lightestWeightText.setText(formatWeight(minWeight));
        rtlCurrentWeightText.setText(formatWeight(goal));
        rtlHeaviestText.setText(formatWeight(maxWeight));
        rtlLightestText.setText(formatWeight(minWeight));
    }

    /**
     * Returns an empty string when the fragment is detached, since getString needs a host.
     * Example: with unit 1, 159.84 lbs becomes "72.50" followed by the kg label.
     */
    private String formatWeight(double weightLb) {
        String res = "";
        if (!isAdded()) {
            return res;
        }
        int recordWeightUnit = PrefsHelper.getWeightUnit(activity);
        // Reads the unit on every call, so the summaries follow the current preference even though
        // maxValue and minValue stay in lbs.
        double weightValue = NumberUtils.convertWeight(weightLb, recordWeightUnit);
        res += NumberUtils.formatDecimal(2, weightValue) + " ";

        if (recordWeightUnit == 0) {
            res += getString(R.string.lbs);
        } else {
            res += getString(R.string.kg_small);
        }
        return res;
    }

    /**
     * Height unit 3 is shown as whole feet and inches. Any other unit is converted and shown with
     * one decimal. Returns an empty string when the fragment is detached.
     */
    private String formatHeight(double heightCm) {
        if (!isAdded()) {
            return "";
        }

        int heightUnit = PrefsHelper.getHeightUnit(activity);

        if (heightUnit == 3) {
            // The pair is read as an Integer for feet and a Double for inches. Inches use Double's
            // default text, so 7 inches shows as "7.0".
            Pair feet = UnitUtils.splitFeetInches(UnitUtils.convertHeightFromCm(heightCm, heightUnit));
            int wholeFeet = (Integer) feet.first;
            double inch = (Double) feet.second;


            String foot = String.valueOf(wholeFeet) + " " + getString(com.zj.ui.resultpage.R.string.rp_ft);
            String inches = String.valueOf(inch) + " " + getString(com.zj.ui.resultpage.R.string.rp_in);
            return foot + " " + inches;
        } else {
            String value = UnitUtils.formatDecimal(1, UnitUtils.convertHeightFromCm(heightCm, heightUnit)) + " " + getString(com.zj.ui.resultpage.R.string.rp_cm);
            return value;
        }
    }

    /**
     * Puts a limit line on the left axis at the given value in display units. buildChartData calls
     * it with the average on each build.
     */
    private void setTargetLine(float avg) {
        YAxis leftYAxis = chart.getAxisLeft();
        leftYAxis.h();
        leftYAxis.c(true);
        LimitLine limitLine = new LimitLine(avg);
        limitLine.d();
        limitLine.a(Color.parseColor("#B584BD"));
        limitLine.a(2.0f);
        leftYAxis.a(limitLine);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_weight:
                break;
        }
    }

    @Override
    public void onWeightRecordSaved(WeightRecord tdWeightHistory) {
        long logTime = tdWeightHistory.date;
        // The store and the last-input preference receive the value returned by
        // WeightValueUtils.normalize, not the raw dialog value.
        double weightLb = WeightValueUtils.normalize(tdWeightHistory.weight);
        WeightDataStore.saveWeight(activity, logTime, weightLb);
        if (Double.compare(weightLb, 0) > 0) {
            PrefsHelper.setLastInputWeight(activity, (float) weightLb);
        }
        this.currentTime = logTime;
        scheduleChartLoad(this.currentTime, new DataLoadedCallback() {
            @Override
            public void onLoaded() {
                if (cycleFirstXIndex != -1) {
                    scrollTo(cycleFirstXIndex);
                    notifyScroll(cycleFirstXIndex);
                } else {
                    scrollTo(0);
                    notifyScroll(0);
                }
            }
        });

        if (getListener() != null) {
            getListener().onRefresh();
        }

        // setupChart rebuilds the chart and queues another load for today's year. Because the
        // executor is single-threaded, that load runs after the one above, which is dropped as its
        // chart has been replaced.
        setupChart();
        // dayIndex counts from 1 January of currentTime, which setupChart has just set to today,
        // the year its load shows.
        pendingScrollIndex = this.dayIndex(logTime);
        // Saving the timestamp needs the host activity, so it happens only while the fragment is
        // attached.
        if (isAdded()) {
            PrefsHelper.setLong(getActivity(), "last_update_user_status_time", Long.valueOf(System.currentTimeMillis()));
        }
    }

    @Override
    public void showUnitDialog(final LocalDate selectedDate) {
        String[] items = new String[]{activity.getString(R.string.lbs), activity.getString(R.string.kg_small)};
        int defaultVal;
        if (PrefsHelper.getWeightUnit(activity) == 0) {
            defaultVal = 0;
        } else {
            defaultVal = 1;
        }
        new AlertDialog.Builder(activity).setTitle(getActivity().getString(R.string.select_unit)).setSingleChoiceItems(items, defaultVal, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0 || which == 1) {
                    PrefsHelper.setWeightUnit(activity, which);
                    WeightSetDialog wih = new WeightSetDialog(activity, true, WeightChartFragment.this);

                    wih.setDate(selectedDate);
                    wih.show();
                    if (getListener() != null) {
                        getListener().onRefresh();
                    }

                    PrefsHelper.setLong(getActivity(), "last_update_user_status_time", Long.valueOf(System.currentTimeMillis()));
                }
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void refreshIfUnitChanged() {
        if (unitSetting != PrefsHelper.getWeightUnit(activity)) {
            unitSetting = PrefsHelper.getWeightUnit(activity);
            scheduleChartLoad(currentTime, new DataLoadedCallback() {
                @Override
                public void onLoaded() {
                    if (cycleFirstXIndex != -1) {
                        scrollTo(cycleFirstXIndex);
                        notifyScroll(cycleFirstXIndex);
                    } else {
                        scrollTo(0);
                        notifyScroll(0);
                    }
                }
            });
        }
    }

    /**
     * Scroll target saved by onWeightRecordSaved for the next setupChart load. 0 means none.
     */
    private int pendingScrollIndex = 0;

    @Override
    public void onGoalChanged(int goal) {
        PrefsHelper.setWeightUnit(activity, goal);
    }

    /**
     * Counts days from 1 January of currentTime's year, not of the date's own year, plus 1. So 1
     * January gives 1 and 31 December of a leap year gives 366, and a date in an earlier year
     * gives 0 or less. The date first passes through DateUtils.toLocalTime.
     */
    private int dayIndex(long dateMillis) {
        long utc = DateUtils.toLocalTime(dateMillis);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String s = sdf1.format(new Date(utc));
        Log.e("--date=", s);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfYearOf(utc));
        calendar.add(Calendar.MONTH, 1);
        return daysBetween(startOfYear(currentTime), utc) + 1;
    }

    public long startOfYearOf(long fromMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(fromMillis);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Both instants are turned into yyyy-MM-dd strings and parsed back, which drops the time of
     * day. The DST offset difference is then added so a 23-hour day still counts as a full day: a
     * span of n days that crosses the spring change is one hour short, and adding the 3600000 ms
     * difference brings the division back to n.
     */
    public int daysBetween(long firstTime, long lastTime) {
        String first = formatDate(firstTime);
        String last = formatDate(lastTime);
        long endTime = parseDate(last);
        long startTime = parseDate(first);
        // Each offset is read five minutes before the given instant.
        long endOffset = dstOffsetOf(endTime);
        long startOffset = dstOffsetOf(startTime);
        BigInteger minus = new BigInteger("" + (endTime + (endOffset - startOffset) - startTime));
        // Integer division truncates, so a span even one millisecond short of a full day counts
        // one day fewer.
        return minus.divide(new BigInteger("86400000")).intValue();
    }

    /**
     * Parses in the default time zone. If parsing fails, the current time is returned instead.
     */
    public long parseDate(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        try {
            date = format.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public String formatDate(long time) {
        // Locale.ENGLISH keeps the digits ASCII, so parseDate can read this string back in any
        // locale. A new formatter is made on each call because SimpleDateFormat is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        date.setTime(time);
        return format.format(date);
    }

    private long dstOffsetOf(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date - 5 * 60 * 1000);
        return calendar.get(Calendar.DST_OFFSET);
    }

    private String getEmptyLabel() {
        return "";
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 1.005, which is stored just below
     * 1.005, rounds half-up to 1.00 and not 1.01.
     */
    private double roundTo2(double value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Calls d when the chart's scroll-to value is below index, and c otherwise. Both are empty in
     * this fragment's listener.
     */
    private void notifyScroll(int index) {
        if (this.chart.getScrollToValue() < index) {
            if (this.chart.getOnChartScrollListener() != null) {
                this.chart.getOnChartScrollListener().d();
            }
        } else {
            if (this.chart.getOnChartScrollListener() != null) {
                this.chart.getOnChartScrollListener().c();
            }
        }
    }

    /**
     * Builds the point (index minus 15, 0), passes it through the left axis object and then to the
     * view-port handler along with the chart. The minus 15 matches the 30-day visible range. Does
     * nothing when no chart has been made yet.
     */
    public void scrollTo(int index) {
        if (this.chart != null) {
            float[] valsTouch = {index - 15, 0};
            this.chart.a(YAxis.AxisDependency.LEFT).a(valsTouch);
            this.chart.getViewPortHandler().a(valsTouch, this.chart);
        }
    }

    public RefreshListener getListener() {
        return listener;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        this.pendingScrollIndex = 0;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        super.onDestroy();
    }

    /**
     * Notified after changes to the stored weight, height or units, so other views can reload.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Marker that shows the selected entry's value. getXOffset moves it left by half its width so
     * it is centred on the point, and getYOffset raises it by its own height plus 6 dp.
     */
    public static class WeightMarkerView extends MarkerView {
        private TextView valueText;
        private Context context;

        public WeightMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            this.context = context;
            valueText = (TextView) findViewById(com.cylalor.thirtydaylib.R.id.textView);
        }

        @Override
        public void a(Entry entry, int dataSetIndex) {
            valueText.setText("" + entry.c_());
        }

        @Override
        public int getXOffset() {
            return -(getWidth() / 2);
        }

        @Override
        public int getYOffset() {
            return -getHeight() - AppUtils.dpToPx(context, 6f);
        }
    }
}
