/*
 * Builds a reports screen with workout totals, a one-week calendar strip, a BMI gauge with the
 * stored height, weight and calorie charts, and an ad slot. initData wires the click handlers and
 * embeds the two chart fragments. It then fills in the totals and builds the week row, registering
 * each past-or-today status icon in dayViews by day number; 300 ms later markCompletedDays swaps
 * in completed icons for days that have workouts. Total calories are summed on a background thread
 * and posted to messageHandler as message 0, which writes the text. The height/weight dialog
 * reports back through onInputConfirmed and the unit callbacks, which store values in preferences
 * and recompute BMI.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.CalorieCalculator;
import com.cylalor.thirtydaylib.utils.DateUtils;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.obrobex.firebase_analytics.FirebaseAnalyticsHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.LWHistoryActivity;
import loseweight.weightloss.absworkout.base.BaseFragment;
import loseweight.weightloss.absworkout.resultpage.view.BMIView;

public class ReportsFragment extends BaseFragment
    implements WeightChartFragment.RefreshListener, WeightHeightInputDialog.InputListener {

  private ViewGroup syncDataLayout;
  private TextView syncDataTitle;
  private TextView syncDataDetail;
  private TextView totalWorkoutsText;
  private TextView totalCaloriesText;
  private TextView totalTimesText;
  private TextView workoutLabel;
  private LinearLayout calendarView;
  /**
   * Bounds of the shown week, passed to groupWorkoutsByDay: the start is the UTC day start of this
   * week's Sunday, and the end is the instant after the last cell (start plus one day per week
   * abbreviation).
   */
  private long weekStartMillis;
  private long weekEndMillis;
  private Handler handler = new Handler();
  /**
   * Status icon per calendar cell, keyed by unnamed.DateUtils.millisToDays of the cell's date;
   * only cells up to and including today are registered, so future days never get a completed
   * mark.
   */
  private HashMap<Integer, ImageView> dayViews = new HashMap<>();
  private long todayMillis;
  /**
   * Last computed BMI; 0 whenever weight or height is missing or non-positive.
   */
  private double bmiValue;
  /**
   * Kept so onRequestPermissionsResult can forward the system's answer to the pending request;
   * null until the sync row is tapped.
   */
  private PermissionHelper.PermissionCallback storagePermissionRequest;

  private View bmiEditView;
  private TextView bmiText;
  private LinearLayout bmiViewLayout;
  private LinearLayout adLayout;
  private BMIView bmiView;

  private FragmentManager childFragmentManager;
  private WeightChartFragment weightChartFragment;

  private TextView heightText;
  /**
   * Written to the saved state under the key "hasCreate".
   */
  private boolean hasCreated;
  private int dialogMode = 1;
  private int weightUnit;
  private View historyTextView;
  private Button historyButton;
  private View heightLayout;
  private Button heightEditButton;
  private View topDividerView;
  private LinearLayout nativeAdLayout;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_reports;
  }

  @Override
  public void initViews() {
    syncDataLayout = (ViewGroup) findView(R.id.layout_sync_data);
    syncDataTitle = (TextView) findView(R.id.sync_data_title);
    syncDataDetail = (TextView) findView(R.id.sync_data_detail);
    totalWorkoutsText = (TextView) findView(R.id.text_total_workouts);
    totalCaloriesText = (TextView) findView(R.id.text_total_calories);
    totalTimesText = (TextView) findView(R.id.text_total_times);
    workoutLabel = (TextView) findView(R.id.tv_workout_text);

    calendarView = (LinearLayout) findView(R.id.calendar_view);
    bmiEditView = findView(com.zj.ui.resultpage.R.id.bmi_edit);
    bmiText = (TextView) findView(R.id.text_bmi);
    heightText = (TextView) findView(R.id.text_height);
    bmiViewLayout = (LinearLayout) findView(com.zj.ui.resultpage.R.id.bmi_view_layout);
    historyTextView = findView(R.id.text_history);
    historyButton = (Button) findView(R.id.button_history);
    heightLayout = findView(R.id.layout_height);
    heightEditButton = (Button) findView(R.id.height_edit);
    nativeAdLayout = (LinearLayout) findView(R.id.view_native_ad1);
    adLayout = (LinearLayout) findView(R.id.ad_layout);
    topDividerView = findView(R.id.view_top_divider);
  }

  @Override
  public void initData() {
    BannerAdManager.getInstance().loadAd(getActivity());

    hasCreated = true;
    weightUnit = PrefsHelper.getWeightUnit(getActivity());

    // Initialize weight chart fragment
    childFragmentManager = getChildFragmentManager();
    // Layout mode 0 and this fragment as listener; the chart calls onRefresh here, which
    // recomputes BMI.
    weightChartFragment = WeightChartFragment.newInstance();
    weightChartFragment.setListener(this);
    weightChartFragment.setLayoutMode(0);
    // commitAllowingStateLoss lets the commit go through even if the host state is already saved,
    // at the cost of the transaction not being restored.
    childFragmentManager.beginTransaction()
        .replace(com.cylalor.thirtydaylib.R.id.weight_chart, weightChartFragment, "WeightChartFragment")
        .commitAllowingStateLoss();
    CaloriesChartFragment caloriesChartFragment = CaloriesChartFragment.newInstance();
    childFragmentManager.beginTransaction()
        .replace(R.id.calories_chart, caloriesChartFragment, "CaloriesChartFragment")
        .commitAllowingStateLoss();

    loadAd();

    // The history text, the history button and the calendar row all log the same "click_records"
    // event and open the history screen.
    historyTextView.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onSingleClick(View v) {
        if (getActivity() != null) {
          FirebaseAnalyticsHelper.logEvent(getActivity(), "calendar_page", "click_records");
          AnalyticsUtils.trackEvent(getActivity(), "LWCalendarActivity", "点击records", "");
        }

        openHistory();
      }
    });

    historyButton.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onSingleClick(View v) {
        if (getActivity() != null) {
          FirebaseAnalyticsHelper.logEvent(getActivity(), "calendar_page", "click_records");
          AnalyticsUtils.trackEvent(getActivity(), "LWCalendarActivity", "点击records", "");
        }

        openHistory();
      }
    });

    // The height row, the BMI edit view and the height edit button all open the same dialog with
    // focus target 1.
    heightLayout.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onSingleClick(View v) {
        if (getActivity() != null) {
          FirebaseAnalyticsHelper.logEvent(getActivity(), "calendar_page", "edit_height");
          AnalyticsUtils.trackEvent(getActivity(), "LWCalendarActivity", "点击编辑height", "");
        }

        showHeightWeightDialog(1);
      }
    });

    syncDataLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (getActivity() != null) {
          FirebaseAnalyticsHelper.logEvent(getActivity(), "calendar_page", "sync_data");
          AnalyticsUtils.trackEvent(getActivity(), "LWCalendarActivity", "点击同步数据", "");
        }
        // Request storage permission
        storagePermissionRequest = requestStoragePermission(
            7001,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
    });

    int totalWorkout = AppPrefs.getTotalWorkouts(getActivity());
    // Singular label for 0 or 1 workouts, plural from 2 upward.
    if (totalWorkout <= 1) {
      workoutLabel.setText(getResources().getString(R.string.workout));
    } else {
      workoutLabel.setText(getResources().getString(R.string.workouts));
    }
    totalWorkoutsText.setText(String.valueOf(totalWorkout));
    // Runs asynchronously; the calorie text is filled later by messageHandler.
    loadTotalCalories();
    long totalTime = AppPrefs.getTotalTime(getActivity());
    totalTimesText.setText(ThirtyDayUtils.formatDuration(getActivity(), totalTime));
    String[] weekAbbrs = getResources().getStringArray(R.array.week_abbr);
    // UTC today
    todayMillis = DateUtils.getDayStart(System.currentTimeMillis());
    Calendar calendar = Calendar.getInstance();
    // Working in GMT keeps the day arithmetic aligned with the UTC day start in todayMillis, so
    // the dates match the keys used by the workout query.
    calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    calendar.setTimeInMillis(todayMillis);
    // Zero-based index of today in the week: Sunday is 0 and Saturday is 6.
    int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    // Offset back to Sunday: on a Wednesday DAY_OF_WEEK is 4, so 1 - 4 = -3 moves the calendar
    // three days back.
    int day2start = Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK);
    calendar.add(Calendar.DATE, day2start);
    weekStartMillis = calendar.getTimeInMillis();
    dayViews.clear();
    // Labels are paired by position with consecutive dates starting at Sunday, one inflated cell
    // per abbreviation, each given equal weight in the row.
    for (int i = 0; i < weekAbbrs.length; i++) {
      View dayView = getActivity().getLayoutInflater()
          .inflate(R.layout.item_weekly_calendar_item, null);
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      params.weight = 1;
      dayView.setLayoutParams(params);
      TextView weekAbbr = (TextView) dayView.findViewById(R.id.text_week_abbr);
      weekAbbr.setText(weekAbbrs[i]);
      TextView dateView = (TextView) dayView.findViewById(R.id.text_week_date);
      dateView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
      ImageView imageView = (ImageView) dayView.findViewById(R.id.image_week_day);
      // With today a Wednesday (day = 3), cells 0 to 3 get the not-completed icon and are
      // registered for marking, cell 3 also gets the orange date, and cells 4 to 6 show the future
      // icon.
      if (i <= day) {  //在这里设置不同颜色
        imageView.setImageResource(R.drawable.ic_calendar_not_completed);
        dayViews.put(unnamed.DateUtils.millisToDays(calendar.getTimeInMillis()), imageView);
        if (i == day) {
          dateView.setTextColor(getResources().getColor(R.color.darkOrange));
        }
      } else {
        imageView.setImageResource(R.drawable.ic_calendar_future);
      }
      calendarView.addView(dayView);
      // Advances the shared calendar, so after the loop it points one day past the last cell.
      calendar.add(Calendar.DAY_OF_MONTH, 1);
    }
    weekEndMillis = calendar.getTimeInMillis();
    // Completed marks are applied later on the main handler. The keys must come from
    // unnamed.DateUtils.millisToDays so they match the ones registered above.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        markCompletedDays();
      }
    }, 300);

    calendarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getActivity() != null) {
          FirebaseAnalyticsHelper.logEvent(getActivity(), "calendar_page", "click_records");
          AnalyticsUtils.trackEvent(getActivity(), "LWCalendarActivity", "点击records", "");
        }

        openHistory();
      }
    });

    bmiEditView.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onSingleClick(View v) {
        if (getActivity() != null) {
          FirebaseAnalyticsHelper.logEvent(getActivity(), "calendar_page", "edit_bmi");
          AnalyticsUtils.trackEvent(getActivity(), "LWCalendarActivity", "点击编辑bmi", "");
        }
        showHeightWeightDialog(1);
      }
    });

    heightEditButton.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onSingleClick(View v) {
        if (getActivity() != null) {
          FirebaseAnalyticsHelper.logEvent(getActivity(), "calendar_page", "edit_height");
          AnalyticsUtils.trackEvent(getActivity(), "LWCalendarActivity", "点击编辑height", "");
        }
        showHeightWeightDialog(1);
      }
    });

    // The gauge is created in code and must exist before setupBmiView, which configures it and
    // computes the first value.
    bmiView = new BMIView(getActivity());
    bmiViewLayout.addView(bmiView);
    setupBmiView();

    heightText.setText(formatHeight(PrefsHelper.getLastInputHeight(getActivity())));
  }

  private void loadTotalCalories() {  //计算所有卡路里
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The activity is checked once at the start; it may still detach later, which
        // messageHandler checks again.
        FragmentActivity activity = getActivity();
        if (activity == null) {
          return;
        }
        int totalCalories = 0;
        List<WorkoutRecord> workoutRecords = WorkoutDatabase.loadWorkouts(activity, true);
        for (WorkoutRecord record : workoutRecords) {
          // Each record is rounded on its own, so two workouts of 10.4 kcal give 20 rather than
          // the 21 that rounding the 20.8 sum would give.
          double calories = CalorieCalculator.getCalories(activity, record.getDuring(),
              record.getExerciseCount(), record.getDay());
          // 先取整再求和
          totalCalories += Math.round(calories);
        }
        // The total is boxed as an Integer with what = 0, the only code messageHandler acts on.
        Message message = Message.obtain();
        message.what = 0;
        message.obj = totalCalories;
        messageHandler.sendMessage(message);
      }
    }).start();

  }

  // Show / Hide dots for days with completed workouts
  private void markCompletedDays() {
    if (getActivity() == null) {
      return;
    }
    // Skips the database query when no cells are registered; result keys outside dayViews, such as
    // days after today, are ignored.
    if (dayViews.size() > 0) {
      Map<Integer, ?> results =
          WorkoutDatabase.groupWorkoutsByDay(getActivity(), weekStartMillis, weekEndMillis);
      for (Integer key : results.keySet()) {
        if (dayViews.containsKey(key)) {
          ImageView image = dayViews.get(key);
          image.setImageResource(R.drawable.ic_calendar_completed);
        }
      }
    }
  }

  private void updateAccountInfo() {  //更新账户信息
    if (getActivity() != null) {
      // Falls back to the cloud-backup prompt when no account name is stored; the detail line
      // shows the last sync text.
      String userName = PrefsHelper.getString(getActivity(), "user_account_name", "");
      if (TextUtils.isEmpty(userName)) {
        userName = getString(R.string.setting_keep_in_cloud);
      }
      syncDataTitle.setText(userName);
      syncDataDetail.setText(AppUtils.getLastSyncText(getActivity()));
    }
  }

  @Override
  public void onDataRefresh() {
    super.onDataRefresh();
    updateAccountInfo();
  }

  @Override
  public void onResume() {
    super.onResume();
    BannerAdManager.getInstance().resume();
  }

  @Override
  public void onPause() {
    // The ad is paused before the fragment's own pause, and resumed after super in onResume.
    BannerAdManager.getInstance().pause();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Release needs the activity, but reset runs in every case so the shared ad manager is
    // cleared.
    if (getActivity() != null) {
      BannerAdManager.getInstance().release(getActivity());
    }
    BannerAdManager.getInstance().reset();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("hasCreate", hasCreated);
    super.onSaveInstanceState(outState);
  }

  private void showHeightWeightDialog(int focusTarget) {  //显示对话框
    if (getActivity() == null) {
      return;
    }
    // Hides the soft keyboard first, using the token of the window's root decor view.
    try {
      //获取输入法管理器，并隐藏输入法
      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(
          getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);

      // Pre-filled with the current weight and height units, the latest stored weight, the last
      // input height and this fragment as listener, with the save label on its button.
      WeightHeightInputDialog builder = new WeightHeightInputDialog();
      //初始化对话框的变量
      builder.configureWithButtonText(PrefsHelper.getWeightUnit(getActivity()),
          WeightDataStore.getLatestWeight(getActivity()),
          PrefsHelper.getHeightUnit(getActivity()),
          PrefsHelper.getLastInputHeight(getActivity()), this,
          getString(com.zj.ui.resultpage.R.string.rp_save));
      //设置焦点
      builder.setFocusTarget(focusTarget);
      //显示对话框，并绑定
      builder.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(),
          "InputWeightHeightDialog");
    } catch (IllegalStateException e) {
      // Showing a dialog fragment after the host state is saved throws IllegalStateException; the
      // dialog is then not shown.
      e.printStackTrace();
    }
  }

  @Override
  public void onRefresh() {
    // Called by the weight chart; uses the latest weight in the weight store, not the last dialog
    // input.
    refreshBmi();
    updateBmiTextVisibility();
  }

  @Override
  public void onInputConfirmed(double weight, double height) {
    if (getActivity() != null) {
      boolean isSaveWeightSuccess = false;
      // Each value is stored only when strictly positive, so a zero from the dialog leaves the
      // earlier preference untouched.
      if (Double.compare(weight, 0) > 0) {
        PrefsHelper.setLastInputWeight(getActivity(), (float) weight);
        isSaveWeightSuccess = true;
      }
      boolean isSaveHeightSuccess = false;
      if (Double.compare(height, 0) > 0) {
        PrefsHelper.setLastInputHeight(getActivity(), (float) height);
        isSaveHeightSuccess = true;
      }
      // BMI is recomputed only when both values were positive; otherwise the gauge keeps its old
      // value.
      if (isSaveWeightSuccess && isSaveHeightSuccess) {
        updateBmi(weight, height);
        updateBmiTextVisibility();
      }
      // Runs even when neither value was saved, writing the stored last-input weight and height
      // under today's UTC day start.
      saveBmiRecord();
      if (weightChartFragment != null) {
        weightChartFragment.setupChart();
      }
      heightText.setText(formatHeight(PrefsHelper.getLastInputHeight(getActivity())));
    }
  }

  @Override
  public void onCancelled() {
    // Do nothing
  }

  @Override
  public void onWeightUnitChanged(int unit) {
    if (getActivity() != null) {
      PrefsHelper.setWeightUnit(getActivity(), unit);
    }
  }

  @Override
  public void onHeightUnitChanged(int unit) {
    if (getActivity() != null) {
      PrefsHelper.setHeightUnit(getActivity(), unit);
      // The height text is reformatted because its unit label and conversion depend on the stored
      // height unit.
      heightText.setText(formatHeight(PrefsHelper.getLastInputHeight(getActivity())));
    }
  }

  /**
   * Refresh BMI value
   */
  private void refreshBmi() {
    if (getActivity() != null) {
      updateBmi(WeightDataStore.getLatestWeight(getActivity()),
          PrefsHelper.getLastInputHeight(getActivity()));
    }
  }

  /**
   * Update UI and bmiValue, don't save data to sharedPreference
   */
  private void updateBmi(double weight, double height) {
    // A missing value shows 0 as "0.0" and returns before updateBmiVisibility, so the gauge's
    // visibility is left as it was.
    if (weight <= 0 || height <= 0) {
      bmiValue = 0d;
      bmiView.setBMIValue(bmiValue);
      bmiText.setText(String.format("%.1f", bmiValue));
      return;
    }
    //使用千克计算
    double kgWeight = weight / 2.2046226218488;
    //使用米计算
    double meterHeight = height / 100;
    if (meterHeight != 0) {
      //bmi
      bmiValue = kgWeight / (meterHeight * meterHeight);
      bmiView.setBMIValue(bmiValue);
      // String.format uses the default locale, so the decimal separator may be a comma.
      bmiText.setText(String.format("%.1f", bmiValue));
    }
    updateBmiVisibility();
  }

  private void updateBmiVisibility() {
    // With no height, the text and gauge are removed while the layout goes INVISIBLE and keeps its
    // space.
    if (isHeightUnset()) {
      bmiText.setVisibility(View.GONE);
      bmiViewLayout.setVisibility(View.INVISIBLE);
      bmiView.setVisibility(View.GONE);
    } else {
      bmiText.setVisibility(View.VISIBLE);
      bmiViewLayout.setVisibility(View.VISIBLE);
      bmiView.setVisibility(View.VISIBLE);
    }
  }

  private void updateBmiTextVisibility() {
    // Only toggles the number; the gauge and its layout are left as they are.
    if (isHeightUnset()) {
      bmiText.setVisibility(View.GONE);
    } else {
      bmiText.setVisibility(View.VISIBLE);
    }
  }

  private boolean saveBmiRecord() {
    if (getActivity() == null) {
      return false;
    }
    // Reads back the preference values just written by onInputConfirmed rather than taking the
    // dialog values directly.
    double weight = PrefsHelper.getLastInputWeight(getActivity());
    double height = PrefsHelper.getLastInputHeight(getActivity());
    // UTC today
    long todayMillis = DateUtils.getDayStart(System.currentTimeMillis());   //将时间日期转成日期
    return WeightDataStore.saveWeightWithHeight(getActivity(), todayMillis,
        weight, height);
  }

  private boolean isHeightUnset() { //判断高度是否未被设置
    if (getActivity() == null) {
      return false;
    }

    // Heights below 0.001 count as unset. Without an activity this returns false, so the BMI is
    // treated as set.
    return Double.compare(PrefsHelper.getLastInputHeight(getActivity()), 0.001) < 0;
  }

  //格式化高度
  private String formatHeight(double height) {
    if (getActivity() == null) {
      return "";
    }

    String result;
    int heightUnit = PrefsHelper.getHeightUnit(getActivity());
    // Height unit code 3 is shown as whole feet plus inches from splitFeetInches; every other code
    // is converted and shown with one decimal and a cm label.
    if (heightUnit == 3) {
      double heightInch = UnitUtils.convertHeightFromCm(height, heightUnit);
      Pair pair = UnitUtils.splitFeetInches(heightInch);
      result = String.valueOf((Integer) pair.first) + " " + getString(com.zj.ui.resultpage.R.string.rp_ft);
      result = result + " " + String.valueOf((Double) pair.second) + " "
          + getString(com.zj.ui.resultpage.R.string.rp_in);
    } else {
      double heightMetric = UnitUtils.convertHeightFromCm(height, heightUnit);
      result = UnitUtils.formatDecimal(1, heightMetric) + " "
          + getString(com.zj.ui.resultpage.R.string.rp_cm);
    }
    return result;
  }

  public void setupBmiView() {
    // "#00000000" is fully transparent ARGB, so the gauge's background and unit text disappear
    // against the card.
    bmiView.setViewBackGroundColor("#00000000");
    bmiView.setUnitTextColor("#00000000");
    refreshBmi();
    updateBmiTextVisibility();
  }

   private void openHistory() {
    if (getActivity() == null) {
      return;
    }
    boolean isFromCalendar = false;
    // When hosted by LWIndexActivity the history screen is told it came from the main activity and
    // the host stays open; any other host is finished after the history screen starts.
    if (getActivity() instanceof LWIndexActivity) {
      isFromCalendar = true;
    }
    Intent intent = new Intent(getActivity(), LWHistoryActivity.class);
    if (isFromCalendar) {
      intent.putExtra("EXTRA_FROM_MAIN_ACTIVITY", true);
    }

    startActivity(intent);

    if (!isFromCalendar) {
      getActivity().finish();
    }
  }

  /**
   * A plain Handler() binds to the looper of the thread that builds the fragment; it turns message
   * 0 from loadTotalCalories into the calorie text.
   */
  private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          try {
            // A non-Integer payload would throw here; the exception is printed and the text keeps
            // its old value.
            int totalCalories = (Integer) msg.obj;
            if (getActivity() != null) {
              totalCaloriesText.setText(String.valueOf(Math.round(totalCalories)));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
      }
    }
  };

  private void loadAd() {
    if (getActivity() == null) {
      return;
    }
    // Both ad containers are hidden first; shouldShowAd then decides whether the banner layout or
    // the native ad layout receives the ad.
    adLayout.setVisibility(View.GONE);
    nativeAdLayout.setVisibility(View.GONE);
    if (BannerAdManager.getInstance().shouldShowAd(getActivity())) {

      BannerAdManager.getInstance().showAd(getActivity(), adLayout);
    } else {
        BannerAdManager.getInstance().showAd(getActivity(), nativeAdLayout);
    }

  }

  private PermissionHelper.PermissionCallback requestStoragePermission(int requestCode,String... permissions) {
    // Builds the request for this fragment, attaches the granted and denied callbacks, sends it
    // with the given code and returns the same object for later result routing.
    PermissionHelper.PermissionCallback request =
        PermissionHelper.forFragment(this).withPermissions(permissions);
    request.onGranted(new FinishCallback() {
      @Override
      protected void onFinish() {
        onPermissionGranted();
      }
    }).onDenied(new FinishCallback() {
      @Override
      protected void onFinish() {
        onPermissionDenied();
      }
    }).request(requestCode);
    return request;
  }

  private void onPermissionGranted() {
  }

  private void onPermissionDenied() {
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
    // Without an activity this returns before calling super, so the base class never sees the
    // result.
    if (getActivity() == null) {
      return;
    }
    // Results are forwarded only after a request was made from the sync row, and the first-ask
    // flag is cleared before the callbacks run.
    if (storagePermissionRequest != null) {
      AppPrefs.putBoolean2(getActivity(), "first_time_ask_permission", false);
      storagePermissionRequest.onPermissionResult(requestCode,
          permissions, grantResults);
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
