/*
 * Shows the summary page after a workout ends. It reads the workout length from the launching
 * intent and the current day's record from ThirtyDayManager, then fills in the exercise, time,
 * calorie and completed-day counters, and hosts a ResultPageFragment that handles weight editing
 * and Google Fit. initViews does the one-time setup: it wires the buttons, may speak a greeting,
 * chooses between a reminder-time dialog and a full-screen ad, and starts background services.
 * onResume holds a bright-screen wake lock until onPause, plays the title animation, refreshes the
 * toolbar bulb and lays out the saved reminder times. Save (when the fragment accepts the weight),
 * share and back lead to the history page; save first checks whether the level is complete. The
 * created flag, kept in the saved instance state, and the session's resultAdShown flag stop the
 * greeting, dialog and ad from repeating.
 */
package loseweight.weightloss.absworkout.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zj.lib.tts.SynthesizeAllTtsSoundsService;
import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.data.UserSession;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.CalorieCalculator;
import com.cylalor.thirtydaylib.utils.SoundPlayer;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.cylalor.thirtydaylib.views.ThemedAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.service.GoogleFitService;
import loseweight.weightloss.absworkout.utils.reminder.Reminder;
import loseweight.weightloss.absworkout.utils.reminder.ReminderManager;

import unnamed.AdCallback;
import unnamed.AppUtils;
import unnamed.BaseViewHolderAdapter;
import unnamed.CommonPopupDialog;
import unnamed.DayProgress;
import unnamed.FullScreenAdManager;
import unnamed.ReminderComparator;
import unnamed.ResultPageFragment;
import unnamed.SelfSpreadItem;
import unnamed.TimeOfDay;
import unnamed.TimedBannerAdController;
import unnamed.ViewHolder2;
import unnamed.WeightDataStore;
import unnamed.WorkoutRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for both button rows and for the calorie and reminder rows,
 * and onClick tells them apart by view id.
 */
public class ExerciseResultActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Bundle key under which onSaveInstanceState stores created and onCreate reads it back.
     */
    private final static String TAG_HAS_CREATE = "hasCreate";
    /**
     * Save, share and reminder each exist twice: once in the horizontal row and once in the
     * vertical row. adjustButtonLayout shows the vertical row when the horizontal one is too wide,
     * and both copies share a case in onClick.
     */
    private Button saveButton;
    private Button saveVerButton;
    private Button reminderButton;
    private Button reminderVerButton;
    private Button shareButton;
    private Button shareVerButton;
    private LinearLayout horButtonsLayout;
    private LinearLayout verButtonsLayout;
    /**
     * Created in initViews, acquired in onResume and released in onPause, so the screen stays
     * bright only while the page is in front.
     */
    private PowerManager.WakeLock wakeLock;
    private ResultPageFragment resultFragment;
    private TextView calText, calHintText, calTagText, durationText, cupText,
            workoutsText;
    private TextView reminderText;
    private TextView dayText;
    private TextView titleText;
    private FrameLayout funnyAdLayout;
    private RelativeLayout reminderLayout;
    private LinearLayout reminderShowLayout;

    private MenuItem appWallItem;
    private ImageView scrollDownButton;
    private AppBarLayout appBarLayout;

    /**
     * Applies the text built by showReminderTimes. Message 1 with empty text shows the "set
     * reminder" row; any other text hides that row and shows the text in the reminder-times row.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String text = (String) msg.obj;
                if (TextUtils.isEmpty(text)) {
                    // Only the empty case needs two views; the non-empty case also needs
                    // reminderText, because it writes into it.
                    if (reminderLayout != null && reminderShowLayout != null) {
                        reminderLayout.setVisibility(View.VISIBLE);
                        reminderShowLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (reminderLayout != null && reminderShowLayout != null
                            && reminderText != null) {
                        reminderLayout.setVisibility(View.GONE);
                        reminderShowLayout.setVisibility(View.VISIBLE);
                        reminderText.setText(text);
                    }
                }
            }
        }
    };
    /**
     * Delays the start of the title animation by 500 ms.
     */
    private Handler delayHandler = new Handler();
    /**
     * True while the full-screen ad from initViews is up, and false again once it is dismissed.
     * startTitleAnimation does nothing while it is true, so the animation waits for a later
     * onResume.
     */
    private boolean adShowing = false;
    /**
     * Choices for the reminder dialog. The last entry is an opt-out row and shows a fixed string
     * instead of a time, and bindView and the done button both detect it as the last index.
     */
    private ArrayList<TimeOfDay> reminderItems = new ArrayList<>();
    /**
     * Becomes true at the end of the first initViews and survives recreation through the saved
     * bundle, so a recreated page skips the greeting and the ad.
     */
    private boolean created = false;

    private View bulbView = null;
    private ImageView bulbBgView = null;
    private ImageView bulbIconView = null;
    /**
     * Total exercise time in milliseconds, from the intent extra; it is 0 when the extra is
     * missing.
     */
    private long workoutDuration = 0;
    private boolean hasPendingTip = false;
    /**
     * Non-null while the banner ad is attached to funnyAdLayout. Back, the ad's close callback and
     * onDestroy each release it and set it to null.
     */
    private TimedBannerAdController funnyAdHelper;
    /**
     * The finished workout's day; routines have a day below -1 (ThirtyDayUtils.isInvalidIndex).
     * The result cards read it to find the matching reminder.
     */
    public int currentDay;
    public int workoutType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start there is no bundle, so created stays false.
        if (savedInstanceState != null) {
            created = savedInstanceState.getBoolean(TAG_HAS_CREATE);
        }
    }

    @Override
    public String getPageName() {
        return "结果页";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exercise_result;
    }

    @Override
    public void findViews() {
        funnyAdLayout = (FrameLayout) findViewById(R.id.ly_funny_ad);
        titleText = (TextView) findViewById(R.id.tv_result_title);
        workoutsText = (TextView) findViewById(R.id.tv_workouts);
        durationText = (TextView) findViewById(R.id.tv_duration);
        calText = (TextView) findViewById(R.id.tv_cal);
        calTagText = (TextView) findViewById(R.id.tv_tag_cal);
        calHintText = (TextView) findViewById(R.id.tv_cal_hint);
        cupText = (TextView) findViewById(R.id.tv_cup);
        scrollDownButton = (ImageView) findViewById(R.id.btn_scroll_down);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        dayText = (TextView) findViewById(R.id.tv_result_day);
        reminderLayout = (RelativeLayout) findViewById(R.id.item_set_reminder);
        reminderShowLayout = (LinearLayout) findViewById(R.id.item_set_reminder_show);
        reminderText = (TextView) findViewById(R.id.tv_reminder);
        aloneAdsLayout = (LinearLayout) findViewById(R.id.ly_alone_self_ads);
    }

    protected LinearLayout aloneAdsLayout;

    @Override
    public void initViews() {
        // Clicks are set on the calorie and reminder views found here and on the buttons found in
        // initFragment, so both lookups must run before initViews.
        ThirtyDayManager.getInstance(this).markUnlocked();
        //设置点亮屏幕
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen-bright wake lock is only created here; onResume acquires it.
        wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "Result");

        // initFragment must run before the listeners below, because it looks up the six buttons;
        // setting a listener earlier would hit a null field.
        initFragment();
        saveButton.setOnClickListener(this);
        saveVerButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareVerButton.setOnClickListener(this);
        reminderButton.setOnClickListener(this);
        reminderVerButton.setOnClickListener(this);
        calTagText.setOnClickListener(this);
        calHintText.setOnClickListener(this);
        reminderLayout.setOnClickListener(this);
        reminderShowLayout.setOnClickListener(this);

        //是否欢迎语
        if (!UserSession.getInstance().resultAdShown && !created) {
            if (!ThirtyDayManager.getInstance(this).isLoaded) {
                ThirtyDayManager.getInstance(this).isLoaded = true;
                TtsManager.getInstance(this).speak(getApplicationContext(), toLowerCase(getString(R.string.td_congratulations)), false);
            }
        }

        // 弹出广告
        if (showReminderDialog() && !created && !UserSession.getInstance().resultAdShown) {
            // The flag is set before showAd, so a second result page in the same session shows no
            // ad. onDestroy clears it again.
            UserSession.getInstance().resultAdShown = true;
            adShowing = FullScreenAdManager.getInstance().showAd(this, new FullScreenAdManager.FullScreenCallback() {
                @Override
                public void onDismiss() {
                    adShowing = false;
                }
            });
        }
        created = true;

        ReminderManager.getInstance().refreshAlarms(this, 0);

        //finish event
        AnalyticsUtils.trackEvent(this, "ExerciseResultActivity", "完成运动",
                AppUtils.getScreenWidth(this) + "-" + AppUtils.getScreenHeight(this) + "-" + getResources().getDisplayMetrics().density);

        // google fit
        if (AppPrefs.getBoolean2(this, "google_fit_option", false)) {
            // Errors as well as exceptions are caught, so a device without working Play Services
            // does not crash the result page.
            try {
                // The service starts only when the user turned the Fit option on, Play Services
                // reports SUCCESS and Fit was authorised.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
                        && AppPrefs.getBoolean2(this, "google_fit_authed", false)) {
                    startService(new Intent(this, GoogleFitService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error er) {
                er.printStackTrace();
            }
        }

        // The title starts invisible; startTitleAnimation fades it in.
        titleText.setAlpha(0);
        // The cup counter is the saved day count plus one, so 4 saved days show "5". The day title
        // below uses the count without the added one.
        int totalComplete = ThirtyDayUtils.getSavedDayCount(this);
        totalComplete += 1;
        cupText.setText(totalComplete + "");

        int days = ThirtyDayUtils.getSavedDayCount(this);
        String title = ThirtyDayUtils.getDayTitle(this, days);
        dayText.setText(title);

        initResultInfo();
        initTts();

        // 提示向下滑动
        if (UserSession.getInstance().scrollTipEnabled && !AppPrefs.getBoolean2(this, "has_click_scroll_down_tip", false)) {
            scrollDownButton.setVisibility(View.VISIBLE);
            if (appBarLayout != null) {
                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                        if (i < -AppUtils.dpToPx(ExerciseResultActivity.this, 20)) {
                            AppPrefs.putBoolean2(ExerciseResultActivity.this, "has_click_scroll_down_tip", true);
                            scrollDownButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        // Tapping the hint collapses the bar, scrolls the fragment to its bottom if its scroll
        // view exists, and records the dismissal just as scrolling does.
        scrollDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(false);
                }
                if (resultFragment != null && resultFragment.scrollView != null) {
                    resultFragment.scrollView.fullScroll(View.FOCUS_DOWN);
                }
                AppPrefs.putBoolean2(ExerciseResultActivity.this, "has_click_scroll_down_tip", true);
                scrollDownButton.setVisibility(View.GONE);
            }
        });

        // createView may return null, and then nothing is added; onDestroy empties the layout.
        View selfSpreadView = new SelfSpreadItem().createView(this, aloneAdsLayout);
        if (selfSpreadView != null) {
            aloneAdsLayout.addView(selfSpreadView);
        }
    }

    /**
     * 初始化tts
     */
    private void initTts() {
        // 服务
        Intent synthesizeService = new Intent(this, SynthesizeAllTtsSoundsService.class);
        startService(synthesizeService);
    }

    /**
     * 标题动画
     */
    private void startTitleAnimation() {
        // 动画
        if (!adShowing && !titleAnimationStarted) {
            titleAnimationStarted = true;
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With a 1080 px screen and a 400 px title, the title starts at x = -400 and
                    // moves 540 + 200 = 740 px, which puts its left edge at 340 and its centre at
                    // 540, the middle of the screen.
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // The width is read when the delayed task runs, 500 ms after onResume, and
                    // every later step reuses that value.
                    int width = titleText.getWidth();

                    titleText.setX(-width);

                    titleText.animate().translationXBy(screenWidth / 2 + width / 2)
                            .alpha(1).setDuration(1200).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // If a step throws, the exception is printed and the rest of the chain
                            // does not run.
                            try {
                                titleText.animate().translationXBy(screenWidth / 2 + width / 2)
                                        .alpha(0).setDuration(1200).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        try {
                                            titleText.setX(-width);

                                            int days = ThirtyDayUtils.getSavedDayCount(ExerciseResultActivity.this);
                                            String title = ThirtyDayUtils.getDayTitle(ExerciseResultActivity.this, days);
                                            // The final text uses a fresh read of the saved day
                                            // count, so it shows the same day title as dayText.
                                            AppUtils.setTextSafe(titleText, title + " " + getString(R.string.complete));
                                            titleText.animate().translationXBy(screenWidth / 2 + width / 2)
                                                    .alpha(1).setDuration(1200).setListener(null).start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                }).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
                }
            }, 500);
        }
    }

    private boolean titleAnimationStarted;

    /**
     * 方法描述：得到卡路里信息
     */
    public void initResultInfo() {
        // 读取运动总时长
        workoutDuration = getIntent().getLongExtra(
                BLDoActionActivity.EXTRA_TOTAL_EXERCISE_TIME, 0);

        WorkoutRecord dayInfo = ThirtyDayManager.getInstance(
                getApplicationContext()).getCurrentDay();
        currentDay = dayInfo.getDay();
        workoutType = dayInfo.getDay();
        workoutsText.setText(String.valueOf(dayInfo.getTemp5()));
        long ts = workoutDuration / 1000;
        long minutes = ts / 60;
        long seconds = ts % 60;

        // Locale.ENGLISH keeps the digits ASCII whatever the device language is.
        durationText.setText(
                String.format(Locale.ENGLISH, "%02d", minutes)
                        + ":"
                        + String.format(Locale.ENGLISH, "%02d", seconds));

        //计算卡路里
        showCalories(dayInfo);

    }

    /**
     * Shows the figures again, after the weight or profile was changed on the page.
     */
    public void refreshData() {
        // It reruns initResultInfo, which reads the intent and the day record again and recomputes
        // calories, so a weight saved on the page changes the calorie figure.
        initResultInfo();
    }

    /**
     * 计算卡路里
     */
    protected void showCalories(WorkoutRecord dayInfo) {
        // Calories are shown only when both a birth date and a latest weight are stored, both
        // non-zero. Otherwise an underlined hint appears, and onClick on the hint or tag opens
        // weight editing under the same test.
        float weight = (float) WeightDataStore.getLatestWeight(this);
        long birthDay = AppPrefs.getLong2(this, "user_birth_date", 0L);
        if (birthDay != 0L
                && weight != 0) {
            calHintText.setVisibility(View.GONE);
            calText.setVisibility(View.VISIBLE);

            double calorieCount = CalorieCalculator.getCalories(this, dayInfo.getDuring(),
                    dayInfo.getExerciseCount(), dayInfo.getDay());
            // Math.round rounds half up, so 37.5 becomes 38 and 37.4 becomes 37.
            long calLong = Math.round(calorieCount);
            AnalyticsUtils.trackEvent(this, "结果页", "卡路里计算成功",
                    "calLong:" + calLong);
            calText.setText(calLong + "");
            // The tag's underline is on only in the hint state, where tapping it leads to weight
            // entry.
            calTagText.getPaint().setUnderlineText(false);
            calTagText.setText(getString(R.string.kcal));
        } else {
            calText.setVisibility(View.GONE);
            calHintText.setVisibility(View.VISIBLE);
            calHintText.setText(Html.fromHtml("<u>" + getString(R.string.calorie) + "</u>"));
            calTagText.getPaint().setUnderlineText(true);
            calTagText.setText(getString(R.string.cal_hint));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Stores created so onCreate can restore it after recreation.
            outState.putBoolean(TAG_HAS_CREATE, created);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 弹出reminder添加弹窗
     */
    private boolean showReminderDialog() {
        if (ReminderManager.getInstance().countReminders(this) != 0) {
            return true;
        }

        long now = System.currentTimeMillis();
        long lastShowTime = AppPrefs.getLong2(this, "reminder_show_time", 0L);
        int showCount = AppPrefs.getInt2(this, "reminder_show_count", 0);
        // 没有提醒设置过，并且距离上次提示超过一周，且不超过两次
        if (now - lastShowTime > 7 * 24 * 60 * 60 * 1000
                && showCount < 2) {
            // 生成item数据
            reminderItems.add(new TimeOfDay(8, 0));
            reminderItems.add(new TimeOfDay(9, 0));
            reminderItems.add(new TimeOfDay(10, 0));
            reminderItems.add(new TimeOfDay(11, 0));
            reminderItems.add(new TimeOfDay(12, 0));
            reminderItems.add(new TimeOfDay(13, 0));
            reminderItems.add(new TimeOfDay(14, 0));
            reminderItems.add(new TimeOfDay(15, 0));
            reminderItems.add(new TimeOfDay(16, 0));
            reminderItems.add(new TimeOfDay(17, 0));
            reminderItems.add(new TimeOfDay(18, 0));
            reminderItems.add(new TimeOfDay(19, 0));
            reminderItems.add(new TimeOfDay(20, 0));
            reminderItems.add(new TimeOfDay(21, 0));
            reminderItems.add(new TimeOfDay(22, 0));
            reminderItems.add(new TimeOfDay(23, 0));
            reminderItems.add(new TimeOfDay(0, 0));
            reminderItems.add(new TimeOfDay());
            // The time and count are stored before the dialog is built, so an attempt counts
            // toward the limit of two even if show fails.
            AppPrefs.putLong2(this, "reminder_show_time", now);
            showCount += 1;
            AppPrefs.putInt2(this, "reminder_show_count", showCount);

            // 弹窗
            ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(this);
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.alert_reminder, null);
            builder.setView(contentView);
            final AlertDialog dialog = builder.create();
            final ListView listView = (ListView) contentView
                    .findViewById(R.id.list);
            final Button doneButton = (Button) contentView
                    .findViewById(R.id.btn_done);
            final TextView titleView = (TextView) contentView
                    .findViewById(R.id.tv_title);
            // After 200 ms the title has been laid out. If it fits on one line, its parent is
            // centred vertically; a parent that is not a LinearLayout is caught by the catch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (titleView != null) {
                        if (titleView.getLineCount() == 1) {
                            try {
                                ((LinearLayout) titleView.getParent()).setGravity(Gravity.CENTER_VERTICAL);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, 200);
            final BaseViewHolderAdapter<TimeOfDay> adapter = new BaseViewHolderAdapter<TimeOfDay>(
                    this, reminderItems, R.layout.item_alert_reminder) {
                @Override
                public void bindView(ViewHolder2 holder,
                                      TimeOfDay item, int pos) {
                    RadioButton rb = (RadioButton) holder.findView(R.id.rb);
                    rb.setChecked(item.checked);
                    // Every row but the last shows its time via format(false); the last row shows
                    // the opt-out text.
                    if (pos != reminderItems.size() - 1) {
                        holder.setText2(R.id.tv_title,
                                item.format(false));
                    } else {
                        holder.setText2(R.id.tv_title,
                                getString(R.string.btn_reminder_alert));
                    }
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Checks are cleared before the tapped row is checked, so at most one row is
                    // checked at a time.
                    clearReminderChecked();
                    reminderItems.get(position).checked = true;
                    adapter.notifyDataSetChanged();
                }
            });
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done acts on the checked row. The opt-out row only logs an event; any other
                    // row adds a reminder with its format(true) text. With nothing checked, the
                    // dialog just closes.
                    for (int i = 0; i < reminderItems.size(); i++) {
                        if (reminderItems.get(i).checked) {
                            if (i == reminderItems.size() - 1) {
                                AnalyticsUtils.trackEvent(ExerciseResultActivity.this, "结果页", "提醒弹窗",
                                        "点击不再提醒");
                            } else {
                                String time = reminderItems.get(i).format(true);
                                ReminderManager.getInstance().addReminder(ExerciseResultActivity.this, time);
                                AnalyticsUtils.trackEvent(ExerciseResultActivity.this, "结果页", "提醒弹窗",
                                        "点击" + time);
                            }
                        }
                    }
                    dialog.dismiss();
                }
            });
            try {
                AnalyticsUtils.trackEvent(this, "结果页", "弹出提醒弹窗", "");
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // False tells initViews that the dialog took this visit, so no ad is shown.
            return false;
        }
        return true;
    }

    /**
     * 方法描述：清除所有item的选中状态
     */
    private void clearReminderChecked() {
        for (TimeOfDay r : reminderItems) {
            r.checked = false;
        }
    }

    /**
     * fragement 初始化
     */
    private void initFragment() {
        // The six buttons for both rows are looked up here rather than in findViews, and initViews
        // relies on that.
        saveButton = (Button) findViewById(R.id.btn_save);
        shareButton = (Button) findViewById(R.id.btn_share);
        reminderButton = (Button) findViewById(R.id.btn_set_reminder);
        saveVerButton = (Button) findViewById(R.id.btn_save_ver);
        shareVerButton = (Button) findViewById(R.id.btn_share_ver);
        reminderVerButton = (Button) findViewById(R.id.btn_set_reminder_ver);
        horButtonsLayout = (LinearLayout) findViewById(R.id.ly_btn_hor);
        verButtonsLayout = (LinearLayout) findViewById(R.id.ly_btn_ver);

        // 绑定fragement
        resultFragment = new ResultPageFragment();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // The tag "FragmentEnd" is the one onActivityResult looks the fragment up by. commit is
        // asynchronous, so the fragment's views may not exist yet right after this call.
        transaction.replace(R.id.ly_cal, resultFragment, "FragmentEnd");
        transaction.commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Button widths are real only after layout, so the check waits for the window to get
            // focus.
            adjustButtonLayout();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 方法描述：如果超过宽度，则按钮以竖向方式排列
     */
    private void adjustButtonLayout() {
        // Switches to the vertical row when the three horizontal buttons are wider than 5/6 of the
        // display. On a 1080 px display the limit is 900, so buttons of 320, 300 and 310 px (930
        // in total) switch rows. Nothing switches back.
        if (saveButton.getWidth() + shareButton.getWidth()
                + reminderButton.getWidth() > getWindowManager()
                .getDefaultDisplay().getWidth() * 5 / 6) {
            horButtonsLayout.setVisibility(View.GONE);
            verButtonsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 读取已保存的提醒时间并显示
     */
    private void showReminderTimes() {
        // Parses the "reminders" preference as a JSON array, but only when the text contains "[";
        // a parse error keeps the reminders read so far. Selected reminders, sorted, are joined as
        // " HH:MM " with commas, and single digits get a leading zero. Reminders at 8:05 and 21:30
        // give " 08:05 , 21:30 ". Each candidate is tried in reminderText, and the first that
        // wraps ends the list with "...".
        String ret = "";
        String last = "";
        String data = AppPrefs.getString2(this,
                "reminders", "");
        Log.e("--reminder-", data);
        ArrayList<Reminder> reminders = new ArrayList<>();
        if (data.contains("[")) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject el = jsonArray.getJSONObject(i);
                    reminders.add(new Reminder(el));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(reminders, new ReminderComparator());
        for (Reminder re : reminders) {
            if (!re.selected) {
                continue;
            }
            String split = ",";
            if (TextUtils.isEmpty(ret)) {
                split = "";
            }
            String min = re.minute + "";
            String hour = re.hour + "";
            String line;
            if (!TextUtils.isEmpty(hour)
                    && hour.length() == 1) {
                line = ret + split + " 0" + hour;
            } else {
                line = ret + split + " " + hour;
            }
            if (min != null && min.length() == 1) {
                line += ":0" + min + " ";
            } else {
                line += ":" + min + " ";
            }
            // Line counts are measured by putting each candidate in the real view, so the result
            // depends on its current width.
            reminderText.setText(line);
            // If the first entry already wraps, the result is just "...". Otherwise "..." is added
            // to the text so far. If that still wraps, the text before the previous entry plus
            // "..." is used, or "..." alone when there was none.
            if (reminderText.getLineCount() > 1) {
                if (TextUtils.isEmpty(ret)) {
                    ret = "...";
                } else {
                    ret += "...";
                    reminderText.setText(ret);
                    if (reminderText.getLineCount() > 1) {
                        if (TextUtils.isEmpty(last)) {
                            ret = "...";
                        } else {
                            ret = last + "...";
                        }
                    }
                }

                break;
            } else {
                last = ret;
                ret = line;
            }
        }
        // The message is sent even when the result is empty, so the handler switches back to the
        // "set reminder" row.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = ret;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void setToolbar() {
        if (toolbar != null) {
            // The cross icon replaces the default up arrow, and the bar's title is blanked.
            toolbar.setNavigationIcon(R.drawable.ic_cross);
        }
        getSupportActionBar().setTitle("");
    }

    @Override
    protected void onResume() {
        try {
            // Exceptions from acquire are only printed; the page still resumes.
            wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        startTitleAnimation();
        updateBulbIcon();

        if (reminderText != null) {
            // Posted to the view's queue so that it runs on the UI thread after work already
            // queued there, such as layout.
            reminderText.post(new Runnable() {

                @Override
                public void run() {
                    showReminderTimes();
                }
            });
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // The app-wall item's action view is replaced with the bulb layout, whose click opens
            // tips for English locales and a banner ad for other locales. Any exception is
            // printed, and true is still returned so the menu shows.
            getMenuInflater().inflate(R.menu.menu_result_bulb, menu);

            Long tipTime = AppPrefs.getLong2(this, "tips_card_time", 0L);
            int typeIndex = AppPrefs.getInt2(
                    this, "tips_card_type",
                    0);
            appWallItem = menu.findItem(R.id.action_appwall);

            bulbView = getLayoutInflater().inflate(R.layout.light_house_bulb_animation, null);
            if (bulbView != null) {
                //初始化对象
                bulbBgView = (ImageView) bulbView.findViewById(R.id.ani_bg);
                bulbIconView = (ImageView) bulbView.findViewById(R.id.ani_icon);
                if (bulbBgView != null && bulbIconView != null) {
                    appWallItem.setActionView(bulbView);
                    bulbView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isEnglish()) {
                                Intent intent = new Intent(ExerciseResultActivity.this, TipsActivity.class);
                                intent.putExtra("comepage", 2);
                                startActivity(intent);
                                AnalyticsUtils.trackEventWithLabel(ExerciseResultActivity.this, "ExerciseResultActivity", "点击mobvista", "显示Tips", null);
                                AnalyticsUtils.trackEvent(ExerciseResultActivity.this, "结果页", "点击Tips", "");
                            } else {// 显示趣味广告
                                AppUtils.setFullScreen(ExerciseResultActivity.this, true);
                                // The helper is created once and reused on later taps. Its close
                                // callback restores normal screen mode and releases it.
                                if (funnyAdHelper == null) {
                                    funnyAdHelper = new TimedBannerAdController(ExerciseResultActivity.this,
                                            new AdCallback() {
                                                @Override
                                                public void onAdClosed() {
                                                    if (funnyAdHelper != null) {
                                                        AppUtils.setFullScreen(ExerciseResultActivity.this, false);
                                                        funnyAdHelper.release(ExerciseResultActivity.this);
                                                        funnyAdHelper = null;
                                                    }
                                                }
                                            });
                                }
                                funnyAdHelper.attachToLayout(ExerciseResultActivity.this, funnyAdLayout);
                                AnalyticsUtils.trackEventWithLabel(ExerciseResultActivity.this, "ExerciseResultActivity", "点击mobvista", "显示趣味广告", null);
                                AnalyticsUtils.trackEvent(ExerciseResultActivity.this, "结果页", "点击灯塔", "");
                            }
                        }

                    });

                    if (isEnglish()) {
                        // The static "no" bulb is used when the tips card time is today or the
                        // stored type is negative. Otherwise the animated bulb and its repeating
                        // pulse are used.
                        if (ThirtyDayUtils.isSameDay(tipTime, System.currentTimeMillis()) || typeIndex < 0) {
                            bulbBgView.setVisibility(View.GONE);
                            bulbBgView.clearAnimation();
                            bulbIconView.setImageResource(R.drawable.lightbulb_no);
                        } else {
                            bulbIconView.setImageResource(R.drawable.ani_lightbulb1);
                            bulbBgView.setImageResource(R.drawable.ani_lightbulb_bg);
                            bulbBgView.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(ExerciseResultActivity.this, R.anim.index_bulb);
                            animation.setRepeatMode(Animation.RESTART);
                            animation.setRepeatCount(Animation.INFINITE);
                            bulbBgView.startAnimation(animation);
                        }
                    } else {

                        // Other locales always get the pulsing lighthouse.
                        bulbIconView.setImageResource(R.drawable.ani_lighthouse);
                        bulbBgView.setImageResource(R.drawable.ani_lighthouse_bg);
                        bulbBgView.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(ExerciseResultActivity.this, R.anim.index_bulb);
                        animation.setRepeatMode(Animation.RESTART);
                        animation.setRepeatCount(Animation.INFINITE);
                        bulbBgView.startAnimation(animation);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs the same icon choice as onCreateOptionsMenu on each resume. The bulb views are null
     * until the menu has been created, and then nothing changes.
     */
    private void updateBulbIcon() {
        try {
            if (isEnglish()) {
                Long tipTime = AppPrefs.getLong2(this, "tips_card_time", 0L);
                int typeIndex = AppPrefs.getInt2(
                        this, "tips_card_type",
                        0);
                if (ThirtyDayUtils.isSameDay(tipTime, System.currentTimeMillis()) || typeIndex < 0) {
                    if (bulbIconView != null && bulbBgView != null) {
                        bulbBgView.setVisibility(View.GONE);
                        bulbBgView.clearAnimation();
                        bulbIconView.setImageResource(R.drawable.lightbulb_no);
                    }
                } else {
                    if (bulbIconView != null && bulbBgView != null) {
                        bulbIconView.setImageResource(R.drawable.ani_lightbulb1);
                        bulbBgView.setImageResource(R.drawable.ani_lightbulb_bg);
                        bulbBgView.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(ExerciseResultActivity.this, R.anim.index_bulb);
                        animation.setRepeatMode(Animation.RESTART);
                        animation.setRepeatCount(Animation.INFINITE);
                        bulbBgView.startAnimation(animation);
                    }
                }
            } else {
                if (bulbIconView != null && bulbBgView != null) {
                    bulbIconView.setImageResource(R.drawable.ani_lighthouse);
                    bulbBgView.setImageResource(R.drawable.ani_lighthouse_bg);
                    bulbBgView.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(ExerciseResultActivity.this, R.anim.index_bulb);
                    animation.setRepeatMode(Animation.RESTART);
                    animation.setRepeatCount(Animation.INFINITE);
                    bulbBgView.startAnimation(animation);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // Home goes to the history page. Share shares but stays on this page, unlike the share
            // buttons, which also leave.
            case android.R.id.home:
                backToHistory();
                break;
            case R.id.action_share:
                shareResult();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 方法描述：根据系统语言判断是否为英文
     */
    private boolean isEnglish() {
        // True when the locale's language code, lowercased, starts with "en"; for example "en"
        // gives true and "de" gives false.
        boolean isEnglish = false;
        String lan = getResources().getConfiguration().locale.getLanguage();
        if (!TextUtils.isEmpty(lan)) {
            if (toLowerCase(lan).startsWith("en")) { // english language
                isEnglish = true;
            }
        }
        return isEnglish;
    }

    /**
     * 方法描述：转为小写，null返回空串
     */
    private String toLowerCase(String s) {
        // Never returns null, so callers can use startsWith or speak without checks.
        return s != null ? s.toLowerCase() : "";

    }

    /**
     * 是否显示历史页
     */
    private void checkLevelComplete() {
        // Counts progress entries at the current level with progress of at least 100. With 30 or
        // more, the level-complete dialog is shown; otherwise the history page opens at once, so
        // 29 finished days go straight to history.
        HashMap<String, DayProgress> finishDays = ThirtyDayUtils
                .loadProgressMap(this);

        int level = ThirtyDayUtils.getLevelPos(this);

        int month = 0;
        for (String key : finishDays.keySet()) {
            DayProgress b = finishDays.get(key);
            if (b != null && b.level == level
                    && b.progress >= 100) {
                month += 1;
            }
        }

        if (month >= 30) {
            try {
                final CommonPopupDialog dialog = new CommonPopupDialog(
                        this, getString(R.string.td_tip), String.format(
                        getString(R.string.td_tip_complete),
                        getString(R.string.app_name)),
                        getString(R.string.td_reset_current_level),
                        getString(R.string.td_start_new_level), true);
                // The dialog cannot be cancelled, so the user must pick one button. Both leave for
                // the history page; the left one restarts the level, the right one moves to the next.
                dialog.setCancelable(false);
                dialog.setLeftListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.trackEvent(ExerciseResultActivity.this, "结果页", "level完成弹窗点击reset", "");
                        // reset
                        ThirtyDayUtils.clearLevelProgress(ExerciseResultActivity.this, level);
                        dialog.dismiss();
                        ThirtyDayManager.getInstance(ExerciseResultActivity.this).markUnlocked();
                        backToHistory();
                    }
                });
                dialog.setRightListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.trackEvent(ExerciseResultActivity.this, "结果页", "level完成弹窗点击start new", "");
                        dialog.dismiss();
                        // The plan goes on with the next level of the body part, if there is one.
                        if (level + 1 < ThirtyDayManager.getInstance(ExerciseResultActivity.this)
                                .bodyPaths[ThirtyDayUtils.getDefaultLevel(ExerciseResultActivity.this)].length) {
                            ThirtyDayUtils.setLevelPos(ExerciseResultActivity.this, level + 1);
                        }
                        ThirtyDayManager.getInstance(ExerciseResultActivity.this).markUnlocked();
                        backToHistory();
                    }
                });
                dialog.showDialog();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return;
        }

        showHistory();

    }

    /**
     * 显示历史页
     */
    private void showHistory() {
        // finish removes this page, so back from the history page does not return to it.
        startActivity(new Intent(this, LWHistoryActivity.class));
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        finish();
    }

    /**
     * 方法描述：添加提醒
     */
    private void addReminder() {
        // Opens the reminder settings page; reminder times shown here are read again in the next
        // onResume.
        openReminderSetting();
    }

    /**
     * 方法描述：打开提醒设置页
     */
    private void openReminderSetting() {
        Intent intent = new Intent(this, SettingReminder.class);
        intent.putExtra("id", 2049);
        intent.putExtra("from_notification", false);
        this.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open banner ad and stays on the page; with no ad open it leaves for
        // history. Back is always consumed; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (funnyAdHelper != null) {
                AppUtils.setFullScreen(this, false);
                funnyAdHelper.release(this);
                funnyAdHelper = null;
            } else {
                backToHistory();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void backToHistory() {
        startActivity(new Intent(this, LWHistoryActivity.class));
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
        // Only request code 3 with RESULT_OK is handled: it asks the tagged fragment to connect to
        // Google Fit.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            try {
                ResultPageFragment fragment = (ResultPageFragment) getSupportFragmentManager()
                        .findFragmentByTag("FragmentEnd");
                if (fragment != null) {
                    fragment.connectGoogleFit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        super.onActivityResult(requestCode, resultCode, Data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cal_hint:
            case R.id.tv_tag_cal:
                // Weight editing opens only when the birth date or weight is missing, which is the
                // same test showCalories uses. The event is logged either way.
                float weight = (float) WeightDataStore.getLatestWeight(this);
                long birthDay = AppPrefs.getLong2(this, "user_birth_date", 0L);
                if (birthDay == 0L
                        || weight == 0) {
                    resultFragment.editWeight();
                }
                AnalyticsUtils.trackEvent(this, "结果页", "点击顶部卡路里", "");
                break;
            case R.id.btn_save:
            case R.id.btn_save_ver:
                // Without a fragment the save counts as done. A false result from saveWeight keeps
                // the user on this page.
                boolean save = true;
                if (resultFragment != null) {
                    save = resultFragment.saveWeight();
                }
                AnalyticsUtils.trackEvent(this, "结果页", "运动结束弹窗点击save and exit", "");
                if (save) {
                    checkLevelComplete();
                }
                break;
            case R.id.btn_share:
            case R.id.btn_share_ver:
                shareResult();
                backToHistory();
                break;
            case R.id.btn_set_reminder:
            case R.id.item_set_reminder:
            case R.id.item_set_reminder_show:
            case R.id.btn_set_reminder_ver:
                // The weight is saved before the reminder page opens, and its result does not stop
                // the move.
                if (resultFragment != null) {
                    resultFragment.saveWeight();
                }
                AnalyticsUtils.trackEvent(this, "结果页", "运动结束设置reminder", "");
                addReminder();
                break;

            default:
                break;
        }
    }

    /**
     * 方法描述：分享结果
     */
    private void shareResult() {
        // Saves the weight first, then starts sharing; a sharing failure is only printed. The
        // event is logged either way.
        if (resultFragment != null) {
            resultFragment.saveWeight();
        }
        try {
            ThirtyDayManager.getInstance(getApplicationContext())
                    .shareProgress(this, "https://app.example/share");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        AnalyticsUtils.trackEvent(this, "结果页", "运动结束弹窗点击share", "");
    }

    @Override
    protected void onDestroy() {

        // Releases the banner ad and the sound pool. It then clears resultAdShown so the next
        // result page can show an ad and, subject to isLoaded, the greeting.
        if (funnyAdHelper != null) {
            funnyAdHelper.release(this);
            funnyAdHelper = null;
        }
        SoundPlayer.getInstance(this).releasePool();
        // 弹广告的标志复原
        UserSession.getInstance().resultAdShown = false;
        aloneAdsLayout.removeAllViews();
        super.onDestroy();
    }
}
