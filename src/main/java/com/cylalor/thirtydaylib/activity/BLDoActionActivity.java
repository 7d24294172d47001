/*
 * Runs one workout session: it builds an ExerciseState from the intent extras, from a saved start
 * index, or from the stored plan and day progress, and then swaps between a ready/rest fragment
 * and an exercise fragment. The fragments report each step back through onPositionChanged, and
 * they read and advance the shared public state object. The state and its phase are set before
 * super.onCreate, and initData calls state.prepare() before either fragment is created. Every call
 * to finish() goes through the override at the end, which saves a WorkoutRecord if at least one
 * action was passed since the start index. The back key never leaves directly: it ends in a
 * fragment handler or in an exit confirmation that returns to the home activity.
 */
package com.cylalor.thirtydaylib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zj.lib.guidetips.GuideTip;
import com.zj.lib.guidetips.ExercisesUtils;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.DateUtils;
import com.cylalor.thirtydaylib.utils.FeatureFlags;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.cylalor.thirtydaylib.utils.WorkoutDurationUtils;
import com.obrobex.firebase_analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ActionList;
import unnamed.BaseActionFragment;
import unnamed.CommonPopupDialog;
import unnamed.DayProgress;
import unnamed.DoActionFragment;
import unnamed.ActionStep;
import unnamed.ExerciseInfo;
import unnamed.ExitDialogFragment;
import unnamed.FullScreenAdManager3;
import unnamed.ReadyRestFragment;
import unnamed.WorkoutDatabase;
import unnamed.Workout;
import unnamed.WorkoutRecord;

public class BLDoActionActivity extends BaseActivity implements BaseActionFragment.StepListener {

    private ReadyRestFragment readyFragment;
    private DoActionFragment actionFragment;
    /**
     * The fragment now on screen. It receives onHostPause/onHostResume and the back key, and
     * onPositionChanged reassigns it on every switch.
     */
    private BaseActionFragment currentFragment;

    private final int initialState = 0;

    private LinearLayout adLayout;

    /**
     * Screen-bright lock. It is acquired in onResume and released in onPause, so the screen stays
     * on only while the session is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;
    private Toolbar toolbar;
    /**
     * Static, so it is shared by all instances. The ad runnable posted in onCreate keeps a
     * reference to this activity until it runs 2000 ms later or onDestroy removes it.
     */
    private static Handler handler = new Handler();
    private Runnable adRunnable;
    private int counter = 0;
    /**
     * Set in onPause so that onResume forwards onHostResume only after a real pause, not on the
     * first resume after creation.
     */
    private boolean wasPaused;
    private boolean navigatingAway;
    private boolean isStretch = false;
    public static String EXTRA_LIST = "list";
    public static String EXTRA_TAG_IS_STRETCH = "tag_is_stretch";
    public static String EXTRA_ONLY_VIDEO_DAY = "only_video_day";
    /**
     * True from onCreate until onDestroy, so other code can check whether a session screen is
     * open.
     */
    public static boolean isRunning = false;
    public static String EXTRA_TOTAL_EXERCISE_TIME = "TAG_TOTAL_EXERCISE_TIME";
    /**
     * Public so the fragments can read and update the session (index, phase, tips, times).
     */
    public ExerciseState state;
    private CommonPopupDialog exitDialog;
    private FrameLayout fragmentContainer;
    /**
     * Chooses the ad-backed ExitDialogFragment over the plain CommonPopupDialog in confirmExit,
     * and also enables the delayed full-screen ad in onCreate.
     */
    private boolean showExitDialog = false;
    /**
     * Stays -1 unless the intent carries EXTRA_ONLY_VIDEO_DAY. Any value of 0 or more makes
     * hasSavedProgress() true, and prepare() then uses it directly as the starting action index.
     */
    private int startDay = -1;
    /** The player's progress area and bottom bar, hidden by the fragments while paused. */
    public View progressView;
    public View bottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        navigatingAway = false;
        isStretch = getIntent().getBooleanExtra(EXTRA_TAG_IS_STRETCH, false);
        showExitDialog = FeatureFlags.isExitVideoAdsEnabled(this);

        startDay = getIntent().getIntExtra(EXTRA_ONLY_VIDEO_DAY, -1);
        isRunning = true;
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen lit briefly after onPause releases the lock, instead
        // of cutting it off at once.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Exercise");
        state = new ExerciseState();
        // Phase 1 is the ready/rest stage, 2 is an exercise, and 0 marks the finished session (set
        // in onPositionChanged).
        state.phase = 1;

        AppPrefs.putLong2(this, "last_exercise_time", System.currentTimeMillis());
        try {
            // The host listener is wrapped so that an exception inside it cannot stop the activity
            // from starting.
            if (ThirtyDayManager.getInstance(this).actionEndListener != null) {
                ThirtyDayManager.getInstance(this).actionEndListener.onCreate(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tips are loaded into the shared manager only once. prepare() later copies
        // config.tipsByAction into guideTipMap, so this must run before initData.
        if (ThirtyDayManager.getInstance(this).tipsByAction == null || ThirtyDayManager.getInstance(this).tipsByAction.size() == 0) {
            Map<Integer, List<GuideTip>> tips = ExercisesUtils.getInstance(this).getExerciseTips();
            ThirtyDayManager.getInstance(this).setTipsByAction(tips);
        }
        super.onCreate(savedInstanceState);

        if (showExitDialog) {
            adRunnable = new Runnable() {
                @Override
                public void run() {
                    FullScreenAdManager3.getInstance().showAd(BLDoActionActivity.this);
                }
            };
            // The ad shows 2000 ms after creation. onDestroy removes the runnable so the ad cannot
            // be shown on a destroyed activity.
            handler.postDelayed(adRunnable, 2000);
        }

    }

    @Override
    public String getPageName() {
        return "LWDoActionActivity";
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_lw_doaction;
    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fragmentContainer = (FrameLayout) findViewById(R.id.ly_fragment);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        // The banner goes into ad_layout; the pause ad is preloaded.
        if (ThirtyDayManager.getInstance(this).actionEndListener != null) {
            ThirtyDayManager.getInstance(this).actionEndListener.attach(this, adLayout);
        }
        // Lets the host attach its own ad handling once the views exist.
        if (ThirtyDayManager.getInstance(this).doActionListener != null) {
            ThirtyDayManager.getInstance(this).doActionListener.onAdAttached(this);
        }
    }

    @Override
    public void setToolbar() {
    }

    @Override
    public void initData() {

        // Must come first: it fills actions, index, tips and actionInfos, which both fragments
        // read as soon as they are shown.
        state.prepare();

        actionFragment = new DoActionFragment();
        actionFragment.setListener(this);

        readyFragment = new ReadyRestFragment();
        readyFragment.setListener(this);

        // With a saved start index, the ready countdown is skipped and the session opens straight
        // on the exercise screen.
        if (state.hasSavedProgress()) {
            firstEntry = false;
            currentFragment = actionFragment;
            showFragment(actionFragment, "ActionFragment");
        } else {
            currentFragment = readyFragment;
            showFragment(readyFragment, "ReadyFragment");
        }
    }

    @Override
    protected void onResume() {
        try {
            if (wakeLock != null)
                wakeLock.acquire();

            // Skipped on the first resume after creation, because wasPaused is still false then.
            if (currentFragment != null && wasPaused) {
                wasPaused = false;
                currentFragment.onHostResume();
            }

            if (ThirtyDayManager.getInstance(this).updateListener != null) {
                ThirtyDayManager.getInstance(this).updateListener.onUpdate();
            }
            navigatingAway = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // release() can throw if the lock is not held (for example, if acquire failed), so the
            // exception is caught rather than blocking onPause.
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        wasPaused = true;
        if (currentFragment != null) {
            currentFragment.onHostPause();
        }
        super.onPause();
    }


    private void setActionBarTitle(String title) {
        try {
            getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ly_fragment, fragment, tag);
            // Fragments can be swapped from timer callbacks after onSaveInstanceState. Committing
            // with state loss avoids the IllegalStateException a normal commit would throw there.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getTotalExerciseTime() {
        if (state == null)
            return 0;
        // The duration is computed from the whole action list and its exercise infos, and does not
        // depend on how far the user got.
        return WorkoutDurationUtils.calculateWorkoutDuration(state.actions, state.actionInfos, state.fromStretch);
    }

    @Override
    public void onPositionChanged(int index) {

        // Step codes: 0 starts an exercise, 1 ends one, 3 starts an exercise in coach mode, 4
        // shows a rest with a preset time, 5 closes the session. Code 2 and any others fall to
        // default and do nothing.
        switch (index) {

            case 0:
                actionFragment.setCoachMode(false);

                // If the previous tip was the first-time special announcement, a fresh tip is
                // picked for the exercise screen.
                if (state.isSpecialSpeaking()) {
                    state.prepareTip();
                }
                currentFragment = actionFragment;
                state.phase = 2;

                showFragment(actionFragment, "ActionFragment");
                setActionBarTitle(state.getCurrentInfo().title);

                adLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                // 动作结束，准备开始休息
                if (state.index != 0 && state.index % 2 == 0 && ThirtyDayManager.getInstance(BLDoActionActivity.this).actionEndListener != null) {
                    ThirtyDayManager.getInstance(BLDoActionActivity.this).actionEndListener.onProgress(BLDoActionActivity.this);
                }
                // An index equal to the list size means the last action is done. For example, with
                // 10 actions, index 10 ends the session, while 9 still leads to a rest.
                if (state.index == state.actions.size()) {
                    // 训练已结束
                    state.phase = 0;
                    // finish() runs first so that saveWorkoutResult stores the record, and the
                    // result activity is then started from the finishing activity.
                    finish();
                    Intent intent = new Intent(this, ThirtyDayManager.getInstance(this).resultClass);
                    intent.putExtra(EXTRA_TOTAL_EXERCISE_TIME, getTotalExerciseTime());
                    startActivity(intent);
                } else {
                    // 休息准备开始
                    state.phase = 1;
                    currentFragment = readyFragment;
                    // Uses -1 where case 4 passes state.speakCount as the preset.
                    readyFragment.setPresetTime(-1);
                    // A new tip is prepared for the rest screen before it is shown, so the spoken
                    // text matches the next action.
                    state.prepareTip();
                    readyFragment.resetState();
                    showFragment(readyFragment, "ReadyFragment");
                    setActionBarTitle(getString(R.string.td_rest));

                    adLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (state.isSpecialSpeaking()) {
                    state.prepareTip();
                }
                currentFragment = actionFragment;

                actionFragment.setCoachMode(true);

                showFragment(actionFragment, "ActionFragment");
                setActionBarTitle(state.getCurrentInfo().title);

                adLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                currentFragment = readyFragment;
                // The rest screen is shown with the count kept in state.speakCount as its preset
                // time.
                readyFragment.setPresetTime(state.speakCount);

                showFragment(readyFragment, "ReadyFragment");
                setActionBarTitle(getString(R.string.td_rest));

                adLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is always consumed. The exercise fragment handles it first, a paused ready
        // fragment is resumed next, and otherwise the exit confirmation opens.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof DoActionFragment && ((DoActionFragment) currentFragment).onBackPressed()) {
                return true;
            } else if (currentFragment instanceof ReadyRestFragment && ((ReadyRestFragment) currentFragment).resumeIfPaused()) {
                return true;
            } else {
                confirmExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }


    public void confirmExit() {
        if (currentFragment != null) {
            // The current fragment is flagged and told onPrepared before any dialog opens. Each
            // dialog outcome clears the flag again before quitting or calling onReset.
            currentFragment.initialized = true;
            currentFragment.onPrepared();
        }

        // No dialog is shown once the activity is already finishing, for example after a quit from
        // an earlier dialog.
        if (isFinishing()) {
            return;
        }
        if (showExitDialog) {
            new ExitDialogFragment().setListener(new ExitDialogFragment.ExitListener() {
                @Override
                public void onQuit() {
                    if (currentFragment != null) {
                        currentFragment.initialized = false;
                    }
                    quitExercise();
                }

                @Override
                public void onSnooze() {
                    if (currentFragment != null) {
                        currentFragment.initialized = false;
                    }
                    if (ThirtyDayManager.getInstance(BLDoActionActivity.this).actionStartListener != null) {
                        ThirtyDayManager.getInstance(BLDoActionActivity.this).actionStartListener.onContextReady(BLDoActionActivity.this);
                    }
                    quitExercise();
                }

                @Override
                public void onDismissed() {
                    // Closing the dialog without a choice resumes the session through onReset,
                    // unless the activity is finishing.
                    if (currentFragment != null && !isFinishing()) {
                        currentFragment.initialized = false;
                        currentFragment.onReset();
                    }
                }
            }).show(getSupportFragmentManager(), "DialogExit");
        } else {
            // The popup is built once and reused on later back presses, so its listeners are
            // attached only once.
            if (exitDialog == null) {
                try {
                    exitDialog = new CommonPopupDialog(this, getString(R.string.td_tip),
                            getString(R.string.td_tip_exit_work), getString(R.string.td_no),
                            getString(R.string.td_yes), true);
                    exitDialog.setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentFragment != null && !isFinishing()) {
                                currentFragment.initialized = false;
                                currentFragment.onReset();
                            }
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            AnalyticsHelper.logEvent(BLDoActionActivity.this,
                                    "DialogExerciseExit", "no");
                        }
                    });
                    exitDialog.setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            quitExercise();
                            AnalyticsHelper.logEvent(BLDoActionActivity.this,
                                    "DialogExerciseExit", "yes");
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The isShowing check keeps repeated back presses from opening the same popup twice.
            if (!exitDialog.isShowing()) {
                try {
                    exitDialog.showDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns to the home page first, which finishes this activity and so saves the result.
     */
    private void quitExercise() {
        returnToHome();
        if (showExitDialog) {
            // The loaded ad is shown after the home activity has been started and this one
            // finished.
            FullScreenAdManager3.getInstance().showLoadedAd(this);
        }
    }

    private void returnToHome() {
        navigatingAway = true;
        Intent intent = new Intent(this, ThirtyDayManager.getInstance(this).homeClass);
        // Stretch sessions open the home screen on its tab 1.
        if (isStretch) {
            intent.putExtra("TAG_TAB", 1);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        // finish() goes through the override, so the partial result is saved before leaving.
        finish();
    }

    /**
     * 状态数据封装
     */
    public class ExerciseState {

        /**
         * The shared manager, read in prepare(). It also holds exerciseIds, the per-index tip
         * positions that pickTip reuses across calls.
         */
        public ThirtyDayManager config;

        /**
         * Plain tip texts for the current action. specialTips holds the priority-type tips, and
         * buildTipLists refills both for each action.
         */
        public ArrayList<String> tipTexts = new ArrayList<>();
        public ArrayList<GuideTip> specialTips = new ArrayList<>();

        public ArrayList<ActionStep> actions = new ArrayList<>();
        /**
         * Position in actions of the action being done or rested before. It can reach
         * actions.size() once the last action is over.
         */
        public int index;
        /**
         * Where this run began. saveWorkoutResult saves nothing while index still equals it.
         */
        public int startIndex = 0;
        /**
         * Cached by loadCurrentAction and loadCurrentInfo. After index changes, reloadImagePath
         * must be called, or the getters keep returning the old action.
         */
        public ActionStep currentAction;
        public ExerciseInfo currentInfo;
        /**
         * True only when prepareTip chose one of the two first-time special announcements. Callers
         * then call prepareTip again before the exercise starts.
         */
        public boolean specialSpoken = false;
        public String specialTip = "";
        public String tipSpeech = "";

        public Map<Integer, List<GuideTip>> guideTipMap = new HashMap<>();
        /**
         * Keyed by tip type, so each special tip type is chosen at most once per session.
         */
        public HashMap<Integer, GuideTip> shownSpecialTips = new HashMap<>();

        /**
         * Exercise details keyed by actionId, loaded at the end of prepare().
         */
        public HashMap<Integer, ExerciseInfo> actionInfos = new HashMap<>();
        public boolean finishedFlag = false;
        /**
         * Recycled and cleared by releaseBitmaps when the activity is destroyed.
         */
        private HashMap<String, Bitmap> bitmapCache = new HashMap<>();

        /**
         * True when the session starts part-way, either from startDay or from stored day progress
         * below 100.
         */
        public boolean restored = false;
        public String imagePath = "";

        /**
         * Passed to the ready fragment as its preset time in step 4.
         */
        public int speakCount = 0;
        public boolean fromStretch = false;

        /** Exercise time done in this run, in ms; the fragments add to it. */
        public long startTime;
        public int phase = 0;
        public boolean adShown = false;
        public boolean inRest = false;

        /**
         * Type "s" marks a timed exercise. Other types are treated as counted by the callers.
         */
        public boolean isTimeBased() {
            return TextUtils.equals("s", getCurrentInfo().type);
        }

        /**
         * This is true when the first frame of the action's image list lasts under 1000 ms. Any
         * failure, such as currentInfo not loaded or no image entry, gives false.
         */
        public boolean isShortDuration() {
            try {
                return getCurrentActionImage().getItem(0).getDuration() < 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        public boolean isStretchType() {
            return TextUtils.equals("s1", getCurrentInfo().type);
        }

        /**
         * 准备开始
         */
        public void prepare() {

            // In this method, state refers to the activity field, which is this same object once
            // onCreate has assigned it.
            fromStretch = isStretch;
            config = ThirtyDayManager.getInstance(BLDoActionActivity.this);
            // If the manager reports no exercises, guideTipMap stays an empty map, and
            // buildTipLists produces no tips.
            if(config.hasExercises()){
                guideTipMap = config.tipsByAction;
            }
            // The action list is read from the intent first. If it is absent, the stored plan for
            // the current level is loaded.
            state.actions = (ArrayList<ActionStep>) BLDoActionActivity.this.getIntent().getSerializableExtra(EXTRA_LIST);
            if (state.actions == null) {
                state.actions = new ArrayList<ActionStep>();
                // The plan comes from bodyPaths indexed by default level and level position. The
                // day is taken from the "tag_day_pos" preference, and a bad day index is caught,
                // which leaves the list empty.
                ArrayList<Workout> workoutDays = ThirtyDayManager.getInstance(BLDoActionActivity.this.getApplicationContext()).
                        loadPlans(ThirtyDayManager.getInstance(BLDoActionActivity.this.getApplicationContext()).
                                bodyPaths[ThirtyDayUtils.getDefaultLevel(BLDoActionActivity.this)][ThirtyDayUtils.getLevelPos(BLDoActionActivity.this)]);
                if (workoutDays != null) {
                    try {
                        state.actions = workoutDays.get(AppPrefs.getInt2(BLDoActionActivity.this, "tag_day_pos", 0)).steps;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (hasSavedProgress()) {
                state.startIndex = startDay;
                state.index = startDay;
                state.restored = true;
            } else {
                // Stored progress is keyed "levelPos-dayPos" and is a percentage of the day's
                // actions.
                HashMap<String, DayProgress> progressMap = ThirtyDayUtils.loadProgressMap(BLDoActionActivity.this);
                DayProgress dayProgress = progressMap.get(ThirtyDayUtils.getLevelPos(BLDoActionActivity.this) + "-" + ThirtyDayUtils.getDayPos(BLDoActionActivity.this));
                if (dayProgress != null && dayProgress.progress < 100) {
                    // Progress is converted to an action index. For example, 12 actions at 40%
                    // gives rint(4.8) = 5, and 10 actions at 99% gives rint(9.9) = 10, which is
                    // clamped to 9. An empty list gives -1, which is clamped to 0.
                    int index = (int) Math.rint((double) state.actions.size() * dayProgress.progress / 100.0d);
                    if (index > state.actions.size() - 1) {
                        index = state.actions.size() - 1;
                    }
                    if (index < 0) {
                        index = 0;
                    }
                    state.startIndex = index;
                    state.index = index;
                    state.restored = true;
                } else {
                    state.index = 0;
                    state.restored = false;
                }
            }

            // Tips only need the current action, so they can be prepared before actionInfos is
            // loaded on the next line.
            state.prepareTip();
            state.actionInfos = ThirtyDayManager.getInstance(getApplicationContext()).loadExerciseTips(isStretch);
            state.imagePath = getImagePath(BLDoActionActivity.this);
        }

        public boolean isCoachTipEnabled() {
            // Coach tips are on unless the user has turned them off.
            return AppPrefs.getBoolean2(BLDoActionActivity.this, "enable_coach_tip", true);
        }

        /** The ready stage: no exercise of this run is done yet. */
        public boolean isAtStart() {
            return state.index == startIndex;
        }

        /** Nobody has finished an exercise yet: the first ready countdown is longer. */
        public boolean isFirstTime() {
            return !AppPrefs.getBoolean2(BLDoActionActivity.this, "has_do_exercise", false);
        }

        public boolean hasTip() {
            return !TextUtils.isEmpty(tipSpeech);
        }

        /**
         * Looks up the video by the current exercise id. The map may have no entry for it.
         */
        public String getVideoLink(Context context) {
            return ExercisesUtils.getInstance(context).getExerciseVideos().get(getCurrentInfo().id);
        }

        /**
         * 是否包含特殊提示
         */
        public boolean isSpecialSpeaking() {
            return specialSpoken;
        }

        public ActionStep getCurrentAction() {
            return loadCurrentAction(false);
        }

        public ExerciseInfo getCurrentInfo() {
            return loadCurrentInfo(false);
        }

        /**
         * 是否是最后一个动作
         */
        public boolean isLastAction() {
            // For example, with 5 actions, index 4 is the last one.
            return state.actions.size() == state.index + 1;
        }

        /**
         * Reads the currentInfo field directly instead of getCurrentInfo(), so it returns null
         * until the info has been loaded. The JSON image table is requested again on every call.
         */
        public ActionList getCurrentActionImage() {
            if (currentInfo == null) return null;
            return (ActionList) ThirtyDayManager.getInstance(BLDoActionActivity.this).loadLevels("td_body/actionImages.json").get(currentInfo.id);
        }

        /**
         * The first visit to an index picks a random tip. Later visits take the stored position
         * plus 1, and a special pick may skip one more on odd milliseconds, wrapping to 0 past the
         * end. For example, in a 5-entry list with 3 stored, the next pick is 4, or 0 if it
         * skipped to 5.
         */
        private String pickTip(ArrayList<String> tipTexts, boolean isSpecial) {
            try {
                int randomIndex = 0;
                if (config.exerciseIds.containsKey(state.index)) {
                    randomIndex = config.exerciseIds.get(state.index) + 1;
                    if (isSpecial && System.currentTimeMillis() % 2 == 1) {
                        randomIndex = randomIndex + 1;
                    }
                    if (randomIndex >= tipTexts.size()) {
                        randomIndex = 0;
                    }
                } else {
                    randomIndex = ThirtyDayUtils.randomInt(tipTexts.size());
                }
                // The choice is stored per action index in the shared manager, so repeating an
                // action rotates through its tips.
                config.exerciseIds.put(state.index, randomIndex);

                // The last two entries are the special announcements appended by prepareTip.
                // Picking one records today's time, so they are not offered again the same day.
                if (isSpecial && randomIndex >= tipTexts.size() - 2) {
                    AppPrefs.putLong2(BLDoActionActivity.this, "special_tip_speak_time", System.currentTimeMillis());
                }

                // A failure, such as an empty list where index 0 does not exist, is caught and
                // returns "".
                return tipTexts.get(randomIndex).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        public boolean hasSavedProgress() {
            return startDay >= 0;
        }

        public String getImagePath(Context context) {
            // The image path is derived from the current action's id through its level name.
            return ThirtyDayUtils.getLevelName(context, getCurrentAction().actionId);
        }

        public void reloadImagePath(Context context) {
            // The action is refreshed first, because loadCurrentInfo looks up its info by the
            // current action's id.
            loadCurrentAction(true);
            loadCurrentInfo(true);
            imagePath = getImagePath(context);
        }

        /**
         * 加载当前动作
         */
        public ActionStep loadCurrentAction(boolean refresh) {
            // Cached unless refresh is true. An out-of-range index keeps the previous action, and
            // if there is none a blank ActionStep is returned rather than null.
            try {
                if (currentAction == null || refresh) {
                    if (actions != null && index < actions.size()) {
                        currentAction = actions.get(index);
                    }

                    if (currentAction == null) {
                        currentAction = new ActionStep();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return currentAction;
        }

        public ExerciseInfo loadCurrentInfo(boolean refresh) {
            // An unknown id gives a blank ExerciseInfo rather than null, so calls such as
            // getCurrentInfo().title do not fail.
            if (actionInfos != null && (currentInfo == null || refresh)) {
                currentInfo = actionInfos.get(getCurrentAction().actionId);
            }
            if (currentInfo == null) {
                currentInfo = new ExerciseInfo();
            }
            return currentInfo;
        }

        private void buildTipLists() {
            try {
                tipTexts.clear();
                specialTips.clear();
                ActionStep action = getCurrentAction();
                if(ThirtyDayManager.getInstance(BLDoActionActivity.this).hasExercises()) {
                    // An action with no tip entry yields null here. The loop then throws, and the
                    // catch leaves both lists empty.
                    List<GuideTip> targetTips = guideTipMap.get(action.actionId);
                    for (GuideTip exerciseTip : targetTips) {
                        if (GuideTip.isPriorityType(exerciseTip.getType())) {
                            specialTips.add(exerciseTip);
                        } else {
                            tipTexts.add(exerciseTip.getText());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Rebuilds the tip lists for the current action. It then picks an unshown special tip
         * type, if any, and chooses tipSpeech from one of three cases based on the last
         * special-tip time.
         */
        private void prepareTip() {
            buildTipLists();

            specialTip = "";
            tipSpeech = "";

            if (specialTips.size() > 0) {
                GuideTip exerciseTip = specialTips.get(ThirtyDayUtils.randomInt(specialTips.size()));
                // A random special tip is used only if its type has not been chosen before in this
                // session. Otherwise specialTip stays empty.
                if (exerciseTip != null && shownSpecialTips.get(exerciseTip.getType()) == null) {
                    specialTip = exerciseTip.getText();
                    shownSpecialTips.put(exerciseTip.getType(), exerciseTip);
                }
            }

            specialSpoken = false;

            Long specialTipSpeakTime = AppPrefs.getLong2(BLDoActionActivity.this, "special_tip_speak_time", -1L);
            // -1 means a special announcement has never been spoken. One of the two strings is
            // chosen by millisecond parity and spoken instead of a normal tip.
            if (specialTipSpeakTime == -1) {
                specialSpoken = true;
                AppPrefs.putLong2(BLDoActionActivity.this, "special_tip_speak_time", System.currentTimeMillis());
                if (System.currentTimeMillis() % 2 == 1) {
                    tipSpeech = BLDoActionActivity.this.getResources().getString(R.string.special_tip);
                } else {
                    tipSpeech = BLDoActionActivity.this.getResources().getString(R.string.special_tip_1);
                }

            } else if (!ThirtyDayUtils.isSameDay(System.currentTimeMillis(), specialTipSpeakTime)) {
                final ArrayList<String> tipTexts = new ArrayList<>();
                tipTexts.addAll(this.tipTexts);
                tipTexts.add(BLDoActionActivity.this.getResources().getString(R.string.special_tip));
                tipTexts.add(BLDoActionActivity.this.getResources().getString(R.string.special_tip_1));
                tipSpeech = pickTip(tipTexts, true);
            } else if (this.tipTexts.size() > 0) {
                tipSpeech = pickTip(this.tipTexts, false);
            }
            // The exit dialog's quote is refreshed together with each new tip.
            ExitDialogFragment.pickQuote(BLDoActionActivity.this);
        }

        /**
         * Synchronized so that recycling cannot interleave with another synchronized access to the
         * cache.
         */
        private synchronized void releaseBitmaps() {
            try {
                Set<String> keys = bitmapCache.keySet();
                for (String key : keys) {
                    Bitmap bitmap = bitmapCache.get(key);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                bitmapCache.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ActivityInterceptor {
        boolean intercept(Activity activity, ActionCallback callback);

        void prepare(Activity activity);
    }

    public interface ActionCallback {
        void onFinish();
    }

    public interface ActivityCallback {
        void handle(Activity activity);
    }


    /**
     * Its four methods match the calls this activity makes on the manager's actionEndListener:
     * attach, onCreate, onDestroy and onProgress.
     */
    public interface ActivityHostCallbacks {
        void attach(Activity activity, ViewGroup rootView);

        void onCreate(Activity activity);

        void onDestroy(Activity activity);

        void onProgress(Activity activity);
    }

    /**
     * onAdAttached matches the call made on the manager's doActionListener in initViews.
     */
    public interface AdLifecycleListener {
        void onAdAttached(Activity activity);

        void loadAd(Context context, ViewGroup container);

        void onAdDetached(Activity activity);
    }

    /**
     * onContextReady matches the call made on actionStartListener when the exit dialog is snoozed.
     */
    public interface ContextCallback {
        void onContextReady(Context context);
    }

    private void saveWorkoutResult(long startTime) {
        long time = System.currentTimeMillis();
        // Nothing is saved if no action was passed since startIndex, for example when the user
        // quits during the first ready countdown.
        if (state.index - state.startIndex == 0) {
            return;
        }
        int totalExerciseCount = 0;
        // The record is filed under the start of the current day, alongside the exact UTC time.
        time = DateUtils.getDayStart(time);
        long currentTimeMillis = DateUtils.getUtcTimeMillis();
        int totalActions = 0;
        if (state.actions != null) {
            totalActions = state.actions.size();
        }
        // The sum is over each action's duration field, and the result is stored as a string in
        // the record.
        for (ActionStep exerciseAction : state.actions) {
            totalExerciseCount += exerciseAction.duration;
        }
        // Records how far the user got (state.index) against the total actions, for the current
        // level, level position and day.
        WorkoutDatabase.saveWorkout(this, new WorkoutRecord(time, currentTimeMillis, startTime,
                ThirtyDayUtils.getDefaultLevel(this), ThirtyDayUtils.getLevelPos(this), ThirtyDayUtils.getDayPos(this), state.index,
                totalActions, "" + totalExerciseCount));
        AppPrefs.addTotalTime(this, startTime);
        AppPrefs.incrementTotalWorkouts(this);
        AppPrefs.addTotalExerciseCount(this, totalExerciseCount);
        // The pending "no action" reminder time is cleared once a workout is saved.
        AppPrefs.putLong2(this, "reminder_next_noaction_time", -1L);
    }


    @Override
    protected void onDestroy() {
        // Removing the pending ad keeps it from running on this destroyed activity and drops its
        // reference to it.
        if (adRunnable != null) {
            handler.removeCallbacks(adRunnable);
            adRunnable = null;
        }
        isRunning = false;
        state.releaseBitmaps();
        // Clears Glide's memory cache after the cached bitmaps have been recycled.
        Glide.get(this).clearMemory();
        super.onDestroy();
        if (ThirtyDayManager.getInstance(BLDoActionActivity.this).actionEndListener != null) {
            ThirtyDayManager.getInstance(BLDoActionActivity.this).actionEndListener.onDestroy(this);
        }

        // Listeners are cleared so that no fragment keeps calling back into the destroyed
        // activity.
        if (currentFragment != null) {
            currentFragment.clearListener();
            currentFragment = null;
        }

        if (actionFragment != null) {
            actionFragment.clearListener();
            actionFragment = null;
        }

        if (readyFragment != null) {
            readyFragment.clearListener();
            readyFragment = null;
        }
    }

    @Override
    public void finish() {
        // Every path out (steps 1 and 5, and returnToHome) ends here, so the partial or full
        // result is saved once before the activity closes.
        if (state != null) {
            saveWorkoutResult(state.startTime);
        }
        super.finish();
    }
}
