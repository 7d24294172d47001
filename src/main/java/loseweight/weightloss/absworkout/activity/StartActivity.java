/*
 * Shows the splash screen, decides when to open the main index screen, and then finishes. onCreate
 * applies the saved language and the new-user flag, builds the title, and then picks one of three
 * paths. On the first launches it runs a one-time background sync of plan history and then posts
 * message 1. Otherwise it schedules message 0 according to the splash-ad state, or opens the main
 * screen at once when splash ads are disabled. Both handler messages check splashDone, so the
 * delayed messages open the main screen at most once. onDestroy sets that flag and clears the
 * handler.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zj.lib.tts.EventTracker;
import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.LanguageUtils;
import com.cylalor.thirtydaylib.utils.CrashReporter;
import com.cylalor.thirtydaylib.utils.FeatureFlags;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.obrobex.firebase_analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.base.App;
import loseweight.weightloss.absworkout.utils.reminder.ReminderNotifier;

import unnamed.SplashAdManager;
import unnamed.PrefsHelper;
import unnamed.StartPageAdManager;
import unnamed.AdTimeState;
import unnamed.WorkoutDatabase;
import unnamed.ExtraConfig;
import unnamed.PurchaseHelper;
import unnamed.Workout;
import unnamed.DayProgress;
import unnamed.WorkoutRecord;

public class StartActivity extends AppCompatActivity {

  /**
   * Set by the first handler message to act and by onDestroy; later messages see it true and do
   * nothing.
   */
  private boolean splashDone = false;
  /**
   * Keeps the "tag_from" extra only when it equals "tag_select_tts"; otherwise onCreate resets it
   * to "", so buildLaunchIntent adds the tab extras only on that path.
   */
  private String tagFrom="";

  /**
   * Captured in startTitleAnimation before the images are offset; only the Y values are read back
   * there.
   */
  private float title1X, title1Y, title2X, title2Y;
  private View titleLine;
  private ImageView titleImage1;
  private ImageView titleImage2;
  private ImageView splashBgView;

  /**
   * Created with no Looper argument, so it is bound to the thread that builds the activity.
   * Message 0 runs the splash-ad check and message 1 follows the sync thread. The title animation
   * runnables are also posted here, and onDestroy removes them all.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0: {
          if (!splashDone) {
            splashDone = true;
            Log.e("splash ads", "is new user" + AdTimeState.getInstance().isNewUser);

            // Path with a ready ad: ads are marked visible, the main screen is started, and the
            // loaded ad is shown only for users who are not new.
            if (shouldShowSplashAd()) {
              if (SplashAdManager.getInstance().canShow(StartActivity.this)) {
                // 已经加载到广告，进行展示
                if (SplashAdManager.getInstance().hasAd(StartActivity.this)) {
                  Log.e("splash ads", "check has ad - show");
                  CrashReporter.getInstance();
                  CrashReporter.appendLog(StartActivity.this, "check has ad - show");
                  setAdsVisible(true);
                  openMainAndFinish();
                  // New users are not shown the splash ad.
                  if (!AdTimeState.getInstance().isNewUser) {
                    SplashAdManager.getInstance().showLoadedAd(StartActivity.this);
                  }
                  // Leaves the switch so that the no-ad lines below do not open the main screen a
                  // second time.
                  break;
                }
              }
            }
            // Reached when ads are not allowed, cannot be shown, or none has loaded by the time
            // this message runs.
            setAdsVisible(false);
            openMainAndFinish();
          }
          break;
        }
        // Sent only by the sync thread in onCreate, one second after the sync ends; it opens the
        // main screen with no ad check.
        case 1: {
          if (!splashDone) {
            splashDone = true;
            openMainAndFinish();
          }
          break;
        }
      }
    }
  };

  /**
   * Passed to setContentView in onCreate.
   */
  public int getLayoutId() {
    return R.layout.splash;
  }

  /**
   * Always true, so every branch in onCreate and the handler that depends on it is taken.
   */
  public boolean shouldShowSplashAd() {
    return true;
  }

  /**
   * Stores the inverse of the flag: while an ad is shown, ThirtyDayManager.logEnabled becomes
   * false.
   */
  public void setAdsVisible(boolean isvisible) {
    ThirtyDayManager.logEnabled = !isvisible;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The TTS-selection return path skips language, layout, sync and ad setup and opens the main
    // screen at once, keeping tagFrom for the launch intent.
    tagFrom = getIntent().getStringExtra("tag_from");
    if(TextUtils.equals(tagFrom, "tag_select_tts")){
      openMainAndFinish();
      return;
    } else{
      tagFrom = "";
    }

    if (getIntent().getBooleanExtra("from_notification", false)) {
      AnalyticsHelper.logEvent(this, "reminder", "reminder_click");
    }

    // Uses -1 when no language index has been saved, and passes it to applyLanguage unchanged.
    int langIndex = AppPrefs.getIntValue(this, "langage_index", -1);
    LanguageUtils.applyLanguage(this, langIndex);

    // Marks the shared AdTimeState, which the handler reads later to hold back the loaded splash
    // ad.
    if (AppPrefs.consumeNewUserFlag(this)) {
      AdTimeState.getInstance().isNewUser = true;
    }
    AnalyticsUtils.trackEventWithValue(this, "Splash", "进入", "", 1);

    // requestWindowFeature must run before setContentView. Both Exception and Error are caught, so
    // a failure here does not stop startup.
    try {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error error) {
      error.printStackTrace();
    }
    setContentView(getLayoutId());
    // Needs the views from the layout, so it must follow setContentView.
    setupTitle();

    // The sync runs off the main thread until one run succeeds. When the sync path is taken, no
    // splash ad is checked on this launch, and message 1 is sent one second after the sync whether
    // it succeeded or not.
    if (!PrefsHelper.getBoolean(this, "sync_plan_history", false)) {
      new Thread() {
        @Override
        public void run() {
          super.run();
          boolean result = syncPlanHistory();
          // 只有成功时才不再尝试
          if (result) {
            // On failure the flag stays false and the next launch retries; syncPlanHistory stops
            // the retries by returning true after repeated errors.
            PrefsHelper.setBoolean(StartActivity.this, "sync_plan_history", true);
          }

          // 强制延迟1000ms
          handler.sendEmptyMessageDelayed(1, 1000);
        }
      }.start();
    } else {
      // 是否启用启动页广告
      if (SplashAdManager.getInstance().isEnabled(this)) {
        // All three branches end in message 0. A loaded ad waits a fixed 1000 ms. Otherwise the
        // wait is getDelayTime, and the handler checks hasAd again when it fires.
        if (shouldShowSplashAd()) {
          if (SplashAdManager.getInstance().canShow(StartActivity.this)) {
            // 已经加载到广告，进行展示
            if (SplashAdManager.getInstance().hasAd(this)) {
              Log.e("splash ads", "check has ad");
              CrashReporter.getInstance();
              CrashReporter.appendLog(this, "check has ad");
              handler.sendEmptyMessageDelayed(0, 1000);
            }
            // 无广告，去加载广告
            else {
              Log.e("splash ads", "check no ad - load");
              CrashReporter.getInstance();
              CrashReporter.appendLog(this, "check no ad - load");
              // Avoids starting a second load while one is still running.
              if (!SplashAdManager.getInstance().isLoading(this)) {
                Log.e("----full ad---", "--startpage load--");
                SplashAdManager.getInstance().tryShowAd(this);
              }
              // If the ad finishes loading within this delay, message 0 finds it through hasAd and
              // shows it.
              handler.sendEmptyMessageDelayed(0, SplashAdManager.getInstance().getDelayTime(StartActivity.this));
            }
          }
          else {
            handler.sendEmptyMessageDelayed(0, SplashAdManager.getInstance().getDelayTime(StartActivity.this));
          }
        } else {
          handler.sendEmptyMessageDelayed(0, SplashAdManager.getInstance().getDelayTime(StartActivity.this));
        }
      } else {
        // Set before opening so that any message would be ignored. No message is scheduled on this
        // branch.
        splashDone = true;
        openMainAndFinish();
      }
    }

    // 判断是否是从Launcher启动
    if (getIntent() != null && getIntent().getAction() != null
      && "android.intent.action.MAIN".equals(getIntent().getAction())
      && getIntent().getCategories() != null
      && getIntent().getCategories().size() > 0
      && getIntent().getCategories().contains("android.intent.category.LAUNCHER")) {
      //从桌面进入的应用展示
      App.canCountRate = true;
    } else {
      // Any entry other than the MAIN action with the LAUNCHER category, for example a reminder
      // notification, sets App.canCountRate to false.
      App.canCountRate = false;
    }

    Log.e("BOOM", "can_count_rate=" + App.canCountRate);

    // EventTracker is set up only when TTS is enabled, and its events are forwarded to
    // AnalyticsHelper.
    if (ExtraConfig.isTtsEnabled(this)) {
      EventTracker.getInstance().init(this, getResources().getConfiguration().locale, LWIndexActivity.class, new EventTracker.EventListener() {
        @Override
        public void onEvent(String category, String label) {
          AnalyticsHelper.logEvent(StartActivity.this, category, label);
        }
      });
    }

    // Reset to false on every launch except the TTS-selection return path, which has already
    // returned.
    AppPrefs.putBoolean2(this, "first_exercise", false);

    PurchaseHelper.checkPurchase(this);

    // Refreshes config, cache and data in that order on a background thread; an exception stops
    // the remaining steps and is only printed. It starts after setupTitle has already read
    // isNewSplashEnabled.
    new Thread() {
      @Override
      public void run() {
        super.run();
        try {
          FeatureFlags.updateConfig(StartActivity.this);
          FeatureFlags.updateCache(StartActivity.this);
          FeatureFlags.updateData(StartActivity.this);
        } catch (
          Exception e) {
          e.printStackTrace();
        }
      }
    }.

      start();

  }

  /**
   * In the new-splash layout, the title animation is posted to the background view so that it runs
   * after layout, when view sizes and positions are known. The old layout instead sizes ivTitle to
   * 67% of screen width and 18% of height; on 1080×1920 that is round(723.6)=724 by
   * round(345.6)=346 pixels.
   */
  private void setupTitle() {
    ImageView ivTitle = findViewById(R.id.ivTitle);
    LinearLayout nameLl = findViewById(R.id.name_ll);
    splashBgView = findViewById(R.id.splash_bg_iv);
    if (FeatureFlags.isNewSplashEnabled(StartActivity.this)) {
      ivTitle.setVisibility(View.GONE);
      nameLl.setVisibility(View.VISIBLE);
      splashBgView.setVisibility(View.VISIBLE);
      titleImage1 = findViewById(R.id.iv_Title1);
      titleImage2 = findViewById(R.id.iv_Title2);
      titleLine = findViewById(R.id.view_line);
      // 背景图片和动画
      splashBgView.post(new Runnable() {
        @Override
        public void run() {
          startTitleAnimation();
        }
      });
    } else {
      nameLl.setVisibility(View.GONE);
      splashBgView.setVisibility(View.GONE);
      ivTitle.setVisibility(View.VISIBLE);
      int widthPixel = getResources().getDisplayMetrics().widthPixels;
      int heightPixel = getResources().getDisplayMetrics().heightPixels;
      ivTitle.getLayoutParams().width = Math.round(widthPixel * 0.67f);
      ivTitle.getLayoutParams().height = Math.round(heightPixel * 0.18f);
    }
  }

  /**
   * The line starts one height above its parent. The first image starts one height lower and
   * slides up, the second starts one height higher and slides down, both over 1500 ms while
   * transparent. At 800 ms the line drops in and both images fade in. At 1200 ms all views and the
   * background slowly scale to 1.05. Returns early if the new-layout views were never found.
   */
  private void startTitleAnimation() {
    if (titleImage1 == null || titleImage2 == null || titleLine == null) {
      return;
    }
    title1X = titleImage1.getX();
    title1Y = titleImage1.getY();
    title2X = titleImage2.getX();
    title2Y = titleImage2.getY();

    // A negative Y equal to the line's height places it just above the top edge, so it can slide
    // down to 0.
    int minus = -titleLine.getHeight();
    titleLine.setY(minus);

    int title1MinusY = titleImage1.getHeight();
    int title2ValuesY = titleImage2.getHeight();


    titleImage1.setY(title1Y + title1MinusY);
    titleImage1.setAlpha(0f);
    titleImage1.setVisibility(View.VISIBLE);
    titleImage1.animate().translationYBy(-title1MinusY).setDuration(1500).start();

    titleImage2.setY(title2Y - title2ValuesY);
    titleImage2.setAlpha(0f);
    titleImage2.setVisibility(View.VISIBLE);
    titleImage2.animate().translationYBy(title2ValuesY).setDuration(1500).start();

    // Posted to the handler, so onDestroy removes these runnables if the screen closes before they
    // run.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        titleLine.setVisibility(View.VISIBLE);
        titleLine.animate().translationY(0.0f).setDuration(500).start();
        titleImage1.animate().alpha(1.0f).setDuration(1500).start();
        titleImage2.animate().alpha(1.0f).setDuration(1500).start();
      }
    }, 800);

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        titleImage1.animate().scaleX(1.05f).scaleY(1.05f).setDuration(3000).start();
        titleImage2.animate().scaleX(1.05f).scaleY(1.05f).setDuration(3000).start();
        titleLine.animate().scaleX(1.05f).scaleY(1.05f).setDuration(3000).start();
        splashBgView.animate().scaleX(1.05f).scaleY(1.05f).setDuration(3000).start();
      }
    }, 1200);
  }

  /**
   * Request code 2 carries the TTS check result, which goes to TtsManager; every other code goes
   * to the superclass.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // TTS 检查的返回结果
    if (requestCode == 2) {
      TtsManager.getInstance(this).onCheckTtsFinished(this, resultCode, data);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * The desktop extra defaults to true when the incoming intent lacks it. The TTS-selection path
   * also asks the index screen for tab 3.
   */
  public Intent buildLaunchIntent() {
    Intent intent = new Intent(this, LWIndexActivity.class);
    if (ExtraConfig.isTtsEnabled(this)) {
      intent.putExtra("EXTRA_FROM_MAIN_ACTIVITY", true);
    }
    intent.putExtra(LWIndexActivity.fromDesktopTag, getIntent().getBooleanExtra(LWIndexActivity.fromDesktopTag, true));
    intent.putExtra("from_notification", getIntent().getBooleanExtra("from_notification", false));
    if(!TextUtils.isEmpty(tagFrom)){
      intent.putExtra("tag_from", "tag_select_tts");
      intent.putExtra("TAG_TAB", 3);
    }
    return intent;
  }

  /**
   * Moves stored workout records and day progress onto two plan lists for the default level: index
   * 0 is treated as level 0 and index 1 as level 1. Returns true when the work is done or there is
   * nothing to move, and false when the caller should retry on a later launch.
   */
  private boolean syncPlanHistory() {
    AnalyticsHelper.logEvent(this, "syncPlan", "start");
    try {
      ArrayList<Workout> newLevelWorkoutsList = ThirtyDayManager.getInstance(getApplicationContext()).loadPlans(ThirtyDayManager.getInstance(getApplicationContext()).bodyPaths[ThirtyDayUtils.getDefaultLevel(this)][0]);
      ArrayList<Workout> oldLevelWorkoutsList = ThirtyDayManager.getInstance(getApplicationContext()).loadPlans(ThirtyDayManager.getInstance(getApplicationContext()).bodyPaths[ThirtyDayUtils.getDefaultLevel(this)][1]);

      // Both plans must be non-empty and of equal size, because days are compared by position
      // below.
      if (newLevelWorkoutsList == null || oldLevelWorkoutsList == null || newLevelWorkoutsList.size() == 0 || oldLevelWorkoutsList.size() == 0) {
        return false;
      }

      if (newLevelWorkoutsList.size() != oldLevelWorkoutsList.size()) {
        return false;
      }

      // 获取到训练动作Plans之后,开始同步之前的锻炼记录
      // 先handle跳过的锻炼记录，需要记录下哪个day跳过了，同时同步过程中如果发现原来day中有跳过的component
      // 需要删除掉
      List<WorkoutRecord> records = WorkoutDatabase.loadWorkouts(this, true);
      // No records means there is nothing to move, which counts as success.
      if (records == null || records.size() <= 0) {
        return true;
      }

      // 哪些哪几天不需要
      Map<Integer, String> newSkipDaysMap = new HashMap<Integer, String>();
      Map<Integer, String> compareMap = new HashMap<Integer, String>();
      for (int i = 0; i < newLevelWorkoutsList.size(); ++i) {
        Workout w1 = newLevelWorkoutsList.get(i);
        Workout w2 = oldLevelWorkoutsList.get(i);
        if (w1 == null || w2 == null) {
          continue;
        }

        // A day with no steps in either plan is a rest day. It is keyed by title minus one, the
        // zero-based day. A title that is not an integer throws and is counted as an error in the
        // catch below.
        if ((w1.steps == null || w1.steps.size() == 0)
          && (w2.steps == null || w2.steps.size() == 0)) {
          newSkipDaysMap.put(Integer.valueOf(w1.title) - 1, w1.title);
        }

        // Stores the two step counts per day: a title "3" with 12 and 16 steps gives key 2 and
        // value "12_16".
        compareMap.put(Integer.valueOf(w1.title) - 1, (w1.steps == null ? 0 : w1.steps.size()) + "_" + (w2.steps == null ? 0 : w2.steps.size()));
      }

      if (compareMap.size() <= 0) {
        return false;
      }

      int currentNewLevelProgress = 0;

      Map<Integer, ProgressEntry> compareWorkouts = new HashMap<Integer, ProgressEntry>();
      Map<Integer, List<ProgressEntry>> workoutDuplication = new HashMap<Integer, List<ProgressEntry>>();


      List<WorkoutRecord> needSavedRecords = new ArrayList<WorkoutRecord>();

      // 记录两个级别最后的Day值
      int lastNewLevelDay = 0, lastOldLevelDay = 0;

      // Records on rest days or at invalid indexes are skipped. Days missing from compareMap only
      // move lastNewLevelDay.
      if (records != null && records.size() > 0) {
        for (WorkoutRecord record : records) {
          // 判断哪些是新手容易，老手容易，个数是不同的。
          if (record == null) continue;
          int day = record.getDay();
          if (ThirtyDayUtils.isInvalidIndex(day)) {
            continue;
          }

          if (newSkipDaysMap.containsKey(day)) {
            continue;
          }

          // 有些天数在老手某天有，在新手容易没有。不存入
          if (!compareMap.containsKey(day)) {
            lastNewLevelDay = day;
            continue;
          }

          String[] titles = compareMap.get(day).split("_");
          // Reset for each record. After the loop it holds the level of the last record that got
          // this far, which setLevelPos stores below.
          currentNewLevelProgress = 0;
          // 在两个级别存在，那只能都会有值
          if (titles.length == 2) {
            int t1 = Integer.valueOf(titles[0]);
            int t2 = Integer.valueOf(titles[1]);

            // The level is picked by matching the record's total count. With "12_16" and a total
            // of 16, the record goes to level 1. If neither count matches, or both are equal, it
            // goes to level 0.
            if (t1 == record.getTotalCount()) {
              currentNewLevelProgress = 0;
              lastNewLevelDay = day;
            } else if (t2 == record.getTotalCount()) {
              currentNewLevelProgress = 1;
              lastOldLevelDay = day;
            } else {
              lastNewLevelDay = day;
            }
          }

          // 为新体系进度更新值
          if (currentNewLevelProgress != record.getLevel()) {
            record.setLevel(currentNewLevelProgress);
            needSavedRecords.add(record);
          }

          int allCounts = record.getTotalCount();
          // Integer percent: 7 of 12 completed gives 700/12 = 58.
          int percent = (allCounts == 0 ? 0 : (record.getCompletedCount() * 100 / allCounts));
          // The first record for a day goes into compareWorkouts, and a later record at the same
          // level replaces it. A record at the other level moves both entries into
          // workoutDuplication, and every later record for that day is added there.
          if (workoutDuplication.containsKey(record.getDay())) {
            List<ProgressEntry> entries = workoutDuplication.get(record.getDay());
            entries.add(new ProgressEntry(currentNewLevelProgress, percent));
            workoutDuplication.put(record.getDay(), entries);
          } else {
            if (compareWorkouts.containsKey(record.getDay())) {
              if (compareWorkouts.get(record.getDay()).type != currentNewLevelProgress) {
                List<ProgressEntry> entriesList = new ArrayList<ProgressEntry>();
                entriesList.add(compareWorkouts.get(record.getDay()));
                entriesList.add(new ProgressEntry(currentNewLevelProgress, percent));
                workoutDuplication.put(record.getDay(), entriesList);
                compareWorkouts.remove(record.getDay());
              } else {
                compareWorkouts.put(record.getDay(), new ProgressEntry(currentNewLevelProgress, percent));
              }
            } else {
              compareWorkouts.put(record.getDay(), new ProgressEntry(currentNewLevelProgress, percent));
            }
          }
        }
      }


      HashMap<String, DayProgress> progressMap = ThirtyDayUtils.loadProgressMap(this);

      HashMap<String, DayProgress> needSaveProgress = new HashMap<String, DayProgress>();

      int needRemoveTaskCount = 0;

      // Entries on rest days are dropped but counted. Keys must have the form "x-day", and the day
      // is parsed from the second part.
      if (progressMap != null && progressMap.size() > 0) {
        for (Map.Entry<String, DayProgress> entry : progressMap.entrySet()) {
          if (newSkipDaysMap.containsKey(entry.getValue().day)) {
            needRemoveTaskCount++;
            continue;
          }

          String[] keys = entry.getKey().split("-");
          if (keys == null || keys.length != 2) {
            continue;
          }

          int day = Integer.valueOf(keys[1]);
          // For a day found at both levels, each level keeps its highest percent under the key
          // "level-day". A 100% entry also marks the next day through markCompletedDay.
          if (workoutDuplication.containsKey(day)) {
            List<ProgressEntry> ll = workoutDuplication.get(day);
            for (ProgressEntry pp : ll) {
              int targetDay = day;
              String rightKey = pp.type + "-" + targetDay;
              if (needSaveProgress.containsKey(rightKey)) {
                DayProgress ttt = needSaveProgress.get(rightKey);
                if (ttt != null && ttt.progress < pp.percent) {
                  needSaveProgress.put(rightKey, new DayProgress(pp.type, targetDay, pp.percent));
                  if (pp.percent == 100) {
                    markCompletedDay(targetDay + 1, pp.type, needSaveProgress, newLevelWorkoutsList, oldLevelWorkoutsList);
                  }
                }
              } else {
                needSaveProgress.put(rightKey, new DayProgress(pp.type, targetDay, pp.percent));
                if (pp.percent == 100) {
                  markCompletedDay(targetDay + 1, pp.type, needSaveProgress, newLevelWorkoutsList, oldLevelWorkoutsList);
                }
              }
            }
            continue;
          }

          // For a day found at a single level, the stored entry is kept with its old progress
          // value and moved to the level found from the records.
          if (compareWorkouts.containsKey(day)) {
            DayProgress p = entry.getValue();
            p.day = day;
            p.level = compareWorkouts.get(day).type;
            needSaveProgress.put(compareWorkouts.get(day).type + "-" + day, p);
            if (p.progress == 100) {
              markCompletedDay(day + 1, p.level, needSaveProgress, newLevelWorkoutsList, oldLevelWorkoutsList);
            }
          } else {
            // Days with no records are copied unchanged.
            needSaveProgress.put(entry.getKey(), entry.getValue());
            if (entry.getValue().progress == 100) {
              markCompletedDay(day + 1, entry.getValue().level, needSaveProgress, newLevelWorkoutsList, oldLevelWorkoutsList);
            }
          }
        }
      }

      // 保存，进度 UI进度 workout删跳过
      ThirtyDayUtils.setLevelPos(this, currentNewLevelProgress);
      // Stores the last day seen at each level, keyed by buildLastDayKey with 0 and then 1.
      AppPrefs.putInt2(this, ThirtyDayUtils.buildLastDayKey(0, 0), lastNewLevelDay);
      AppPrefs.putInt2(this, ThirtyDayUtils.buildLastDayKey(0, 1), lastOldLevelDay);

      // 需要保存的进度少于原有进度时不保存
      if (progressMap != null && needSaveProgress.size() >= (progressMap.size() - needRemoveTaskCount)) {
        AppPrefs.putString2(this, "exercise_progress", ThirtyDayUtils.progressMapToJson(needSaveProgress));
      }

      WorkoutDatabase.saveWorkouts(this, needSavedRecords);

      AnalyticsHelper.logEvent(this, "syncPlan", "end");
    } catch (Exception e) {
      AnalyticsHelper.logEvent(this, "syncPlan", "error:" + e.getMessage());
      // The first two failures raise the count (0→1, 1→2) and ask for a retry. A failure with the
      // count already at 2 returns true, so the sync is marked done.
      int errorPlan = PrefsHelper.getInt(this, "sync_plan_history_error", 0);
      if (errorPlan >= 2) {
        return true;
      } else {
        PrefsHelper.setInt(this, "sync_plan_history_error", ++errorPlan);
        return false;
      }
    }

    return true;
  }

  /**
   * type is the level, 0 or 1, picked for a record; percent is its completion from 0 to 100.
   */
  private static class ProgressEntry {
    int type;
    int percent;

    public ProgressEntry(int type, int percent) {
      this.type = type;
      this.percent = percent;
    }
  }

  /**
   * If the given zero-based day has no steps in the plan for that level, it is saved as 100% done,
   * so a rest day after a completed day counts as finished. Only levels 0 and 1 are handled, days
   * outside the list are ignored, and only this one day is checked.
   */
  private static void markCompletedDay(int day, int newLevel, HashMap<String, DayProgress> needSaveProgress, ArrayList<Workout> newLevelWorkoutsList
    , ArrayList<Workout> oldLevelWorkoutsList) {
    if (needSaveProgress == null) {
      return;
    }

    if (newLevel == 0) {
      if (newLevelWorkoutsList == null || day < 0 || day >= newLevelWorkoutsList.size()) return;
      Workout w1 = newLevelWorkoutsList.get(day);
      if (w1 == null || !(w1.steps == null || w1.steps.size() == 0)) {
        return;
      }
      needSaveProgress.put(newLevel + "-" + day, new DayProgress(newLevel, day, 100));
    } else if (newLevel == 1) {
      if (oldLevelWorkoutsList == null || day < 0 || day >= oldLevelWorkoutsList.size()) return;
      Workout w2 = oldLevelWorkoutsList.get(day);
      if (w2 == null || !(w2.steps == null || w2.steps.size() == 0)) {
        return;
      }
      needSaveProgress.put(newLevel + "-" + day, new DayProgress(newLevel, day, 100));
    }
  }

  /**
   * Clears all pending messages and animation runnables, so nothing opens the main screen or
   * touches views after the activity is gone.
   */
  @Override
  protected void onDestroy() {
    splashDone = true;
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * Synchronized on the activity. Reminder notifications are cancelled first, and the activity
   * finishes even when the start throws ActivityNotFoundException.
   */
  private synchronized void openMainAndFinish() {
    new ReminderNotifier(this).cancelAll();

    try {
      this.startActivity(buildLaunchIntent());
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
    this.finish();
  }
}
