/*
 * Process-wide singleton that holds the workout library's configuration, host callbacks and cached
 * exercise data. getInstance builds it once, reading saved AppConfig2 values and the stored
 * "td_locale" preference, and passes them to init. init saves them back, builds the category list
 * from string arrays and fills the action id map. Later calls parse asset JSON into exercise tips,
 * frame lists, plans and action id sets, caching frame lists in levelCache and tips and categories
 * in public fields. clearCache and markUnlocked reset the cached categories and their finished
 * marks.
 */
package com.cylalor.thirtydaylib;

import android.app.Activity;
import android.content.Context;

import com.zj.lib.guidetips.ExerciseVo;
import com.zj.lib.guidetips.GuideTip;
import com.zj.lib.guidetips.ExercisesUtils;
import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.LanguageUtils;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionFrames;
import unnamed.ActionList;
import unnamed.ActionStep;
import unnamed.AppConfig2;
import unnamed.Category;
import unnamed.AppConstants;
import unnamed.CategoryItem;
import unnamed.ExerciseInfo;
import unnamed.Workout;
import unnamed.WorkoutDatabase;
import unnamed.WorkoutRecord;

public class ThirtyDayManager {

  public static boolean logEnabled = true;

  public static Activity currentActivity;
  public static Activity rootActivity;

  /**
   * Application context given to init; every loader reads resources, assets or preferences through
   * it.
   */
  private Context appContext;
  public boolean initialized = false;

  public boolean ready = false;

  public boolean dataLoaded = false;

  /**
   * Static although init assigns it through this, so it holds the key from the latest init call.
   */
  public static String appKey;
  public int mode = 1;

  public boolean busy = false;

  public boolean showHints = true;
  /** Set once the result page has spoken its congratulation. */
  public boolean isLoaded = false;

  public BLDoActionActivity.ActivityCallback actionPauseListener;

  public BLDoActionActivity.ActivityInterceptor actionTickListener;
  public Class homeClass;
  public Class resultClass;

  public BLDoActionActivity.ContextCallback actionStartListener;

  public BLDoActionActivity.ActivityHostCallbacks actionEndListener;

  /** The pause and rest ad of the player. */
  public BLDoActionActivity.AdLifecycleListener doActionListener;

  /** Told when a workout has finished, to get the result page's ads ready. */
  public BLDoActionActivity.ActionCallback actionListener;

  public ActivityFilter activityFilter;

  public UpdateListener updateListener;


  public Map<Integer, Integer> exerciseIds = new HashMap<Integer, Integer>();

  public List<String> shortLocales = Arrays.asList("de", "en", "fr", "pt", "ru");
  public List<String> localeList = new ArrayList<>();

  public List<String> fullLocales = Arrays.asList("de", "en", "es", "fr", "it", "nl", "pt", "ru", "sv");
  public List<String> pendingLocales = new ArrayList<>();
  public Map<Integer, String> actionNames = new HashMap<Integer, String>();
  public HashMap<Integer, Integer> actionIdMapping = new HashMap<Integer, Integer>();

  public Map<Integer, String> actionTitles = new HashMap<Integer, String>();
  public String[][] bodyPaths = {
      {"td_body/beginner1", "td_body/beginner2"}
  };

  public ArrayList<Category> categories = new ArrayList<>();

  public HashMap<Integer, ExerciseInfo> exerciseTips = new HashMap<>();
  public Map<Integer, List<GuideTip>> tipsByAction = new HashMap<>();
  /**
   * Frame lists keyed by action id, built by the first loadLevels call and then returned
   * unchanged.
   */
  private Map<Integer, ActionList> levelCache;

  public void setActionPauseListener(BLDoActionActivity.ActivityCallback actionPauseListener) {
    this.actionPauseListener = actionPauseListener;
  }

  public void setActionTickListener(BLDoActionActivity.ActivityInterceptor actionTickListener) {
    this.actionTickListener = actionTickListener;
  }

  private static ThirtyDayManager instance;

  public void setUpdateListener(UpdateListener updateListener) {
    this.updateListener = updateListener;
  }

  public void setActionStartListener(BLDoActionActivity.ContextCallback actionStartListener) {
    this.actionStartListener = actionStartListener;
  }

  public void setActionEndListener(BLDoActionActivity.ActivityHostCallbacks actionEndListener) {
    this.actionEndListener = actionEndListener;
  }

  public void setDoActionListener(BLDoActionActivity.AdLifecycleListener doActionListener) {
    this.doActionListener = doActionListener;
  }

  public void setActionListener(BLDoActionActivity.ActionCallback actionListener) {
    this.actionListener = actionListener;
  }

  public void setActivityFilter(ActivityFilter activityFilter) {
    this.activityFilter = activityFilter;
  }

  /**
   * True when the shared exercise map already holds at least one exercise.
   */
  public boolean hasExercises() {
    return com.zj.lib.guidetips.ExercisesUtils.getInstance(appContext).exercises.size() != 0;
  }

  public void setTipsByAction(Map<Integer, List<GuideTip>> tipsByAction) {
    this.tipsByAction = tipsByAction;
  }

  /**
   * Synchronized lazy creation: only the first call builds the instance and runs init, and later
   * calls ignore their context and return the same object.
   */
  public static synchronized ThirtyDayManager getInstance(Context context) {
    if (instance == null) {
      instance = new ThirtyDayManager();
      AppConfig2 info = new AppConfig2(context);
      if (info != null) {
        // The saved locale wins; the device's current locale is used only when nothing has been
        // saved yet.
        String local =
            AppPrefs.getString2(context, "td_locale", LanguageUtils.getCurrentLocaleString(context));
        // init gets the application context, so the singleton does not keep the passed context
        // itself.
        instance.init(context.getApplicationContext(), local, info.gaId, info.beginClass, info.resultClass, info.showAd);

      }
    }
    return instance;
  }

  /**
   * Order matters: appContext must be set before loadCategories reads resources.
   */
  public void init(Context context, String locale, String appKey, Class homeClass, Class
      resultClass, boolean showHints) {
    this.appContext = context;

    AppPrefs.putString2(appContext, "td_locale", locale);
    this.appKey = appKey;
    this.homeClass = homeClass;
    this.resultClass = resultClass;
    this.showHints = showHints;

    // Persisting the values lets getInstance rebuild the singleton in a new process from what was
    // last saved.
    AppConfig2 info = new AppConfig2();
    info.gaId = appKey;
    info.beginClass = homeClass;
    info.resultClass = resultClass;
    info.showAd = showHints;
    info.save(context);

    AnalyticsUtils.trackingCategory = appKey;

    onInitComplete();

    loadCategories();

    initActionIdMapping();
  }

  public void setInitCallback(InitCallback initCallback) {
    this.initCallback = initCallback;
  }

  public InitCallback initCallback;

  public interface InitCallback {

    public void onInit();
  }

  public interface ActivityFilter {
    boolean accept(Activity activity);
  }

  public interface UpdateListener {

    public void onUpdate();
  }

  /**
   * Builds one Category per name in td_category_name, with its levels split from the matching
   * td_level_name entry.
   */
  public void loadCategories() {
    try {
      String[] names = appContext.getResources().getStringArray(R.array.td_category_name);
      String[] levels = appContext.getResources().getStringArray(R.array.td_level_name);
      String[] shortNames = appContext.getResources().getStringArray(R.array.td_short_level_name);
      String[] shortNamesPlan = appContext.getResources().getStringArray(R.array.td_short_level_name_plan);
      // The list is built only when empty, so repeated calls keep the first result until
      // clearCache empties it.
      if (categories == null || categories.size() == 0) {
        categories = new ArrayList<Category>();
        for (int i = 0; i < names.length; i++) {
          String name = names[i];
          Category category = new Category();
          category.name = name;
          // categoryTotals and levels are indexed in parallel with names; if either is shorter,
          // the exception is logged and the categories built so far are kept.
          category.total = AppConstants.categoryTotals[i];
          category.id = i;
          ArrayList<CategoryItem> exerciseCategorys = new ArrayList<CategoryItem>();
          // For example, a level entry "a_b_c" gives three levels, which take short names 0, 0 and
          // 1.
          String[] levelKeysSub = levels[i].split("_");
          for (int j = 0; j < levelKeysSub.length; j++) {
            CategoryItem categorySub = new CategoryItem(levelKeysSub[j], false);
            // Levels pair up for short names: levels 0 and 1 use index 0, 2 and 3 use index 1, and
            // 4 and 5 use index 2; a seventh level or later gets none.
            if (j == 0 || j == 1) {
              categorySub.shortName = shortNames[0];
              categorySub.shortNamePlan = shortNamesPlan[0];
            }
            if (j == 2 || j == 3) {
              categorySub.shortName = shortNames[1];
              categorySub.shortNamePlan = shortNamesPlan[1];
            }
            if (j == 4 || j == 5) {
              categorySub.shortName = shortNames[2];
              categorySub.shortNamePlan = shortNamesPlan[2];
            }
            exerciseCategorys.add(categorySub);
          }
          category.exercises = exerciseCategorys;
          categories.add(category);
        }
      }
    } catch (Exception e) {
      AnalyticsUtils.logException(appContext, "App-initData", e, false);
      e.printStackTrace();
    }
  }

  public HashMap<Integer, ExerciseInfo> getExerciseTips() {
    return loadExerciseTips(false);
  }

  /**
   * Rebuilds exerciseTips from the shared exercise map on each call and returns that new map;
   * simple forces every type to "s".
   */
  public HashMap<Integer, ExerciseInfo> loadExerciseTips(boolean simple) {
    // Applies the saved locale first, so the exercise data is read in the chosen language.
    LanguageUtils.setLocaleFromString(appContext, AppPrefs.getString2(appContext, "td_locale", LanguageUtils.getCurrentLocaleString(appContext)));
    exerciseTips = new HashMap<Integer, ExerciseInfo>();
    Map<Integer, ExerciseVo> map = ExercisesUtils.getInstance(appContext).exercises;
    for (Integer key : map.keySet()) {
      ExerciseInfo info = new ExerciseInfo();
      ExerciseVo tip = map.get(key);
      // A null entry still gets an empty ExerciseInfo under its key.
      if (tip != null) {
        info.id = tip.exerciseId;
        info.highlighted = tip.alternation;
        info.imagePath = tip.imagePath;
        info.title = tip.exerciseName;
        if (simple) {
          info.type = "s";
        } else {
          info.type = tip.unit;
        }
        // A speed of 0 falls back to 1000, so speed 0 gives 1000 and 800 stays 800.
        info.durationMillis = tip.speed == 0 ? 1000 : tip.speed;
      }
      exerciseTips.put(key, info);
    }
    return exerciseTips;
  }

  /**
   * Sets the three flags on the shared instance, which is this object when it is reached through
   * getInstance.
   */
  public void markReady() {
    instance.ready = true;
    instance.initialized = true;
    instance.dataLoaded = true;
  }

  /**
   * Reads each entry's image count, actionId and optional speed, and builds one frame path per
   * image.
   */
  public Map<Integer, ActionList> loadLevels(String locale) {
    // Once built, the cache is returned whatever locale is passed.
    if (levelCache != null) {
      return levelCache;
    }
    levelCache = new HashMap<Integer, ActionList>();
    try {
      String rawData = ThirtyDayUtils.readAsset(appContext, locale);
      JSONArray jsonArray = new JSONArray(rawData);
      for (int i = 0; i < jsonArray.length(); i++) {
        ArrayList<ActionFrames> days = new ArrayList<ActionFrames>();
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        int images = jsonObject.getInt("images");
        int actionId = jsonObject.getInt("actionId");
        int speed = 1000;
        if (jsonObject.has("speed")) {
          speed = jsonObject.getInt("speed");
        }
        // Frame numbers start at 1: images 3 and actionId 7 give td_action_log/7/1, /7/2 and /7/3,
        // each with speed 1000 unless the entry sets one.
        for (int j = 1; j < images + 1; j++) {
          days.add(new ActionFrames("td_action_log/" + actionId + "/" + j, speed));
        }
        levelCache.put(actionId, new ActionList(days));
      }
    } catch (Exception e) {
      // A parse failure keeps the partly filled cache, which later calls return as is.
      AnalyticsUtils.logException(appContext, "App-getLevelData", e, false);
      e.printStackTrace();
    }
    return levelCache;
  }

  /**
   * Parses each plan's name and exercise steps into a new list on every call; a parse failure
   * returns the plans read before it.
   */
  public ArrayList<Workout> loadPlans(String locale) {
    ArrayList<Workout> plans = new ArrayList<>();
    try {
      String rawData = com.zj.lib.guidetips.ExercisesUtils.getAllJson(appContext.getAssets(), locale);
      JSONArray jsonArray = new JSONArray(rawData);
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        Workout plan = new Workout();
        plan.title = jsonObject.getString("name");
        JSONArray jsonExercise = jsonObject.getJSONArray("exercise");
        ArrayList<ActionStep> actionSteps = new ArrayList<ActionStep>();

        for (int j = 0; j < jsonExercise.length(); j++) {
          ActionStep actionStep = new ActionStep();
          JSONObject jsonActionStep = jsonExercise.getJSONObject(j);
          actionStep.actionId = jsonActionStep.getInt("actionId");
          actionStep.duration = jsonActionStep.getInt("time");
          // Odd durations round up to even, so 15 becomes 16 while 20 stays 20.
          if (actionStep.duration % 2 == 1) {
            actionStep.duration += 1;
          }
          actionSteps.add(actionStep);
        }
        plan.steps = actionSteps;
        plans.add(plan);
      }
    } catch (Exception e) {
      AnalyticsUtils.logException(appContext, "App-getLevelData", e, false);
      e.printStackTrace();
    }
    return plans;
  }

  /**
   * Collects every actionId in the raw JSON text with a regular expression, storing each id as
   * both key and value so duplicates collapse.
   */
  public HashMap<Integer, Integer> parseActionIds(String locale) {

    HashMap<Integer, Integer> ids = new HashMap<>();
    String rawData = com.zj.lib.guidetips.ExercisesUtils.getAllJson(appContext.getAssets(), locale);
    try {
      // The lazy group takes the text up to the next comma, so "actionId": 12, yields " 12", which
      // becomes 12 once spaces are removed.
      Pattern p = Pattern.compile("\"actionId\":(.*?),");
      Matcher m = p.matcher(rawData);
      ArrayList<String> result = new ArrayList<>();
      while (m.find()) {
        result.add(m.group(1));
      }
      for (String s : result) {
        if (s != null) {
          // A value that is not a number throws, which ends the scan with the ids read so far.
          int id = Integer.parseInt(s.replace(" ", ""));
          ids.put(id, id);
        }
      }
    } catch (Exception e) {
      AnalyticsUtils.logException(appContext, "App-getLevelData", e, false);
      e.printStackTrace();
    }
    return ids;
  }

  public void shareProgress(Context context, String title) {
    String[] shareContents = context.getResources().getStringArray(R.array.td_share_content);
    // getDayPos is zero-based, so position 0 is shared as day "1"; the first template gets the
    // day, title and app name in that order.
    String content = String.format(shareContents[0], (ThirtyDayUtils.getDayPos(context) + 1) + "", title, context.getResources().getString(R.string.app_name));
    ThirtyDayUtils.shareText(context,
        String.format(context.getString(R.string.td_share_title),
            context.getString(R.string.app_name)), content);
  }

  public int normalizeId(int id) {
    return id;
  }

  /**
   * Indices below 95 map to themselves; the rest map to the listed action ids.
   */
  public void initActionIdMapping() {
    for (int i = 0; i < 95; i++) {
      actionIdMapping.put(i, i);
    }
    // Keys 95 to 105 shift up by four, so 100 gives 104; keys 106 to 114 take the listed values
    // out of order, so 106 gives 124.
    actionIdMapping.put(95, 99);
    actionIdMapping.put(96, 100);
    actionIdMapping.put(97, 101);
    actionIdMapping.put(98, 102);
    actionIdMapping.put(99, 103);
    actionIdMapping.put(100, 104);
    actionIdMapping.put(101, 105);
    actionIdMapping.put(102, 106);
    actionIdMapping.put(103, 107);
    actionIdMapping.put(104, 108);
    actionIdMapping.put(105, 109);
    actionIdMapping.put(106, 124);
    actionIdMapping.put(107, 123);
    actionIdMapping.put(108, 122);
    actionIdMapping.put(109, 126);
    actionIdMapping.put(110, 125);
    actionIdMapping.put(111, 121);
    actionIdMapping.put(112, 120);
    actionIdMapping.put(113, 127);
    actionIdMapping.put(114, 128);
  }

  private void onInitComplete() {
  }

  /**
   * Delegates to WorkoutDatabase for the most recent stored workout record.
   */
  public WorkoutRecord getCurrentDay() {
    return WorkoutDatabase.loadLatestWorkout(appContext);
  }

  public List<WorkoutRecord> getDays(boolean ascendingOrder) {
    return WorkoutDatabase.loadWorkouts(appContext, ascendingOrder);
  }

  /**
   * Clears the finished mark of every level, so a restarted level is offered again.
   */
  public void markUnlocked() {
    for (Category category : categories) {
      for (CategoryItem level : category.exercises) {
        level.isFinished = false;
      }
    }
  }

  /**
   * Clearing categories lets the next loadCategories rebuild them; exerciseTips is replaced on the
   * next loadExerciseTips in any case.
   */
  public void clearCache() {
    exerciseTips.clear();
    categories.clear();
  }
}
