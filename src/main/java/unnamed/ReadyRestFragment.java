/*
 * Runs the countdown screen shown between exercises: a "get ready" view before the first exercise
 * and a rest view with a small preview and an ad slot otherwise. setupViews picks the length,
 * builds the countdown view and starts two loops. A java.util.Timer on a background thread lowers
 * countdownSeconds once a second and triggers spoken or sound cues. A 30 ms main-thread message
 * loop redraws the countdown view and, once the count reaches zero, ends the rest through
 * stopRest, which notifies the listener. Both loops share countdownSeconds, state and paused, and
 * the inherited initialized flag marks speech in progress so tick sounds stay quiet.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import com.cylalor.thirtydaylib.views.CountDownView.CountDownBaseView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on the base class for actionSession, listener, initialized, hasValidSession, normalize
 * and findView.
 */
public class ReadyRestFragment extends BaseActionFragment {
    private ScrollView infoScrollView;
    private LinearLayout countdownRestLayout;
    private TextView addTimeText;
    private TextView finishText;
    private TextView nextText;
    private TextView introduceText;
    private RelativeLayout readyWaitLayout;
    private TextView restTypeText;
    private TextView restStepNameText;
    private LinearLayout countdownLayout;
    private LinearLayout progressBgLayout;
    private CardView adCard;
    private ProgressBar progressBar;
    private TextView timeCountText;
    private Button skipButton;
    private ImageButton backButton;
    private FloatingActionButton startPauseButton;
    private CountDownBaseView countDownView;
    private ImageView soundImage;
    private LinearLayout restLayout;
    private LinearLayout readyLayout;
    private TextView exerciseText;
    private ImageView exerciseImage;
    private ImageView nextActionImage;

    private TextView exerciseCountText;
    private LinearLayout bottomLayout;
    private com.cylalor.thirtydaylib.utils.ActionPlayer readySmallAnim;
    private com.cylalor.thirtydaylib.utils.ActionPlayer readyBigAnim;

    private Timer timer;

    /**
     * The handler and the timer use the literals 0 and 2 directly, so these values must stay in
     * step with those call sites.
     */
    private final int msgRefresh = 0;
    private final int msgUpdateTime = 2;
    /**
     * Pause state driven by the play/pause button, onPrepared and onHostPause, kept separate from
     * the paused flag below.
     */
    private final int stateRunning = 10;
    private final int statePaused = 11;

    /**
     * Number of +10 s presses during this rest; setupViews adds 10 s per press to the rest length,
     * so resetState must clear it between rests.
     */
    private int addCount;
    /**
     * Full length of the current countdown in seconds; the countdown view is always given elapsed
     * time as totalTime - countdownSeconds.
     */
    private int totalTime;
    /**
     * Remaining seconds, lowered on the timer thread under the fragment's lock and read by the
     * main thread for drawing and clicks.
     */
    private int countdownSeconds;
    /**
     * -1 means no saved position; a value of 0 or more replaces the remaining time in setupViews
     * and also suppresses the opening speech in playReadyTts.
     */
    private int presetTime = -1;
    private int count = 0;
    private int state = stateRunning;
    /**
     * Hard stop set by onHostPause and stopRest: the timer task cancels itself and message 0 is no
     * longer reposted while it is true.
     */
    private boolean paused = false;
    /**
     * Remembers whether the user had paused before the host paused, so onHostResume does not
     * silently resume a user pause.
     */
    private boolean pausedBeforeHostPause = false;
    private String actionName;

    /**
     * Cleared once the rest reaches 60 s; later presses only show a toast.
     */
    private boolean canAddTime = true;
    /**
     * These three guards let the coach tip, the next-exercise announcement and the delayed special
     * tip each fire at most once per rest until resetState clears them.
     */
    private boolean coachTipAudioPlayed = false;
    private boolean nextTvPlayed = false;
    private boolean coachTipRunnable = false;

    // message 0 redraws the countdown view, message 2 refreshes the elapsed time and progress
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached, when getString and view access
            // would fail, so all work is skipped then.
            if (isAdded()) {
            if (msg.what == 0 && !paused) {
                // While the user has paused, the redraw is skipped but the loop below keeps
                // reposting, so drawing resumes as soon as state flips back.
                if (state != statePaused) {
                    if (countDownView != null) {
                        countDownView.invalidate();
                    }
                }

                // The loop reposts itself every 30 ms until the count reaches zero, and the rest
                // ends here on the main thread rather than on the timer thread.
                if (countdownSeconds != 0) {
                    handler.sendEmptyMessageDelayed(0, 30);
                } else {
                    onCountdownFinished();
                }
            } else if (msg.what == 2 && !paused) {
                if (state != statePaused) {
                    // For stretch sessions the remaining seconds are added to the base value
                    // before formatting.
                    int progress = getCountdownSeconds();
                    if (!(actionSession == null || !actionSession.fromStretch)) {
                        progress += countdownSeconds;
                    }
                    // Splits seconds into zero-padded minutes and seconds, e.g. 75 becomes "01"
                    // and "15", shown as 01:15.
                    String ttMin = new DecimalFormat("00").format(progress / 60);
                    String ttSec = new DecimalFormat("00").format(progress % 60);
                    timeCountText.setText(ttMin + ":" + ttSec);
                    // Sets the bar to index * 100, which fills one whole segment per exercise
                    // already done.
                    progressBar.setProgress(getProgressMax());
                }
            }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_ready;
    }

    @Override
    public void bindViewsFromActivity() {
        soundImage = (ImageView) findView(R.id.iv_sound);
        restLayout = (LinearLayout) findView(R.id.td_rest);
        backButton = (ImageButton) findView(R.id.td_btn_back);
        skipButton = (Button) findView(R.id.btn_skip);
        progressBgLayout = (LinearLayout) findView(R.id.td_progress_bg_layout);
        readyLayout = (LinearLayout) findView(R.id.td_ready);
        exerciseText = (TextView) findView(R.id.tv_exercise);
        exerciseImage = (ImageView) findView(R.id.iv_exercise);
        nextActionImage = (ImageView) findView(R.id.iv_next_action_ready);
        addTimeText = (TextView) findView(R.id.tv_add_time);
        countdownRestLayout = (LinearLayout) findView(R.id.ly_countdown_rest);
        bottomLayout = (LinearLayout) findView(R.id.ly_bottom);
        exerciseCountText = (TextView) findView(R.id.tv_exercise_count);
        restTypeText = (TextView) findView(R.id.tv_rest_type);
        restStepNameText = (TextView) findView(R.id.tv_rest_step_name);
        nextText = (TextView) findView(R.id.tv_next);
        startPauseButton = (FloatingActionButton) findView(R.id.td_start_pause);
        finishText = (TextView) findView(R.id.td_finish);
        timeCountText = (TextView) findView(R.id.td_time_count);
        progressBar = (ProgressBar) findView(R.id.td_progress);
        infoScrollView = (ScrollView) findView(R.id.td_info_sv);
        introduceText = (TextView) findView(R.id.tv_introduce);
        adCard = (CardView) findView(R.id.ly_native_ad);
        readyWaitLayout = (RelativeLayout) findView(R.id.td_ready_waitlayout);
        countdownLayout = (LinearLayout) findView(R.id.ly_countdown);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // Clears both pause flags so a rebuilt view always starts counting.
        paused = false;
        state = stateRunning;
        // Without a valid session nothing is bound or started, so the screen stays static.
        if (hasValidSession()) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAdded() && getActivity() instanceof BLDoActionActivity) {
                        ((BLDoActionActivity) getActivity()).confirmExit();
                    }
                }
            });

            // Ready length: 20 s on the first run, 10 s for stretch sessions, otherwise the stored
            // maximum ready time.
            if (actionSession.isAtStart()) {
                if (actionSession.isFirstTime()) {
                    countdownSeconds = 20;
                } else {
                    if (actionSession.fromStretch) {
                        countdownSeconds = 10;
                    } else {
                        countdownSeconds = com.cylalor.thirtydaylib.utils.ThirtyDayUtils.getMaxReadyTime(getActivity());
                    }
                }
                totalTime = countdownSeconds;
                restLayout.setVisibility(View.GONE);
                readyLayout.setVisibility(View.VISIBLE);
                setBottomBarVisible(true);
                loadBigAnimation();
            } else {
                // Rest length: 10 s for stretch sessions, otherwise the stored maximum rest time.
                if (actionSession.fromStretch) {
                    countdownSeconds = 10;
                } else {
                    countdownSeconds = com.cylalor.thirtydaylib.utils.ThirtyDayUtils.getMaxRestTime(getActivity());
                }
                totalTime = countdownSeconds;
                restLayout.setVisibility(View.VISIBLE);
                readyLayout.setVisibility(View.GONE);
                // Ad loading is wrapped so a failure there cannot stop the countdown from being
                // set up.
                try {
                    if (com.cylalor.thirtydaylib.ThirtyDayManager.getInstance(getActivity()).doActionListener != null) {
                        com.cylalor.thirtydaylib.ThirtyDayManager.getInstance(getActivity()).doActionListener.loadAd(getActivity(), adCard);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setBottomBarVisible(false);
                loadSmallAnimation();
                // Reapplies earlier +10 s presses, e.g. a 30 s base rest with addCount 2 becomes
                // 50 s, and totalTime follows.
                countdownSeconds = countdownSeconds + 10 * addCount;
                totalTime = countdownSeconds;
            }
            finishText.setVisibility(View.VISIBLE);

            // Posted so the scroll happens after layout; called directly it could run before the
            // content has a height.
            infoScrollView.post(new Runnable() {
                @Override
                public void run() {
                    infoScrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
            // Runs before the timer starts so the opening phrase sets initialized and holds back
            // the first tick sounds.
            playReadyTts();

            // Must follow the length calculation, because setSpeed reads countdownSeconds, and
            // must precede the preset handling below, which uses countDownView.
            setupCountDownView();

            // A preset restores a saved position: with totalTime 30 and presetTime 12, the
            // remaining time becomes 12 and the view is told 18 s have passed.
            if (presetTime >= 0) {
                countdownSeconds = presetTime;
            }
            if (presetTime >= 0) {
                countDownView.setCountdownSeconds(totalTime - countdownSeconds);
            } else {
                countDownView.setCountdownSeconds(0);
            }

            startCountdownTimer();

            actionName = actionSession.getCurrentInfo().title;
            // On the ready screen only the exercise title is shown; on the rest screen the "next"
            // label uses index + 1, e.g. index 2 of 10 actions shows "3/10".
            if (actionSession != null && actionSession.isAtStart()) {
                com.cylalor.thirtydaylib.utils.ThirtyDayUtils.setTextOrEmpty(restStepNameText, actionName);
            } else {
                com.cylalor.thirtydaylib.utils.ThirtyDayUtils.setTextOrEmpty(nextText, getString(R.string.td_next) + " " + (actionSession.index + 1) + "/" + actionSession.actions.size());
                com.cylalor.thirtydaylib.utils.ThirtyDayUtils.setTextOrEmpty(exerciseText, actionName);
                String countTxt;
                // Time-based actions show their duration converted from seconds to milliseconds
                // and formatted; counted ones show "x " and the repeat count, e.g. "x 12".
                if (actionSession.isTimeBased()) {
                    countTxt = com.cylalor.thirtydaylib.utils.ThirtyDayUtils.formatTime(actionSession.getCurrentAction().duration * 1000);
                } else {
                    countTxt = "x " + actionSession.getCurrentAction().duration;
                }
                com.cylalor.thirtydaylib.utils.ThirtyDayUtils.setTextOrEmpty(exerciseCountText, countTxt);
            }

            updateAddTimeButton(canAddTime);

            int countdown = countdownSeconds;
            // Extra time is only offered during a rest that is still under 60 s.
            if (actionSession.isAtStart() || countdown >= 60) {
                addTimeText.setVisibility(View.GONE);
            }
            addTimeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAdded()) {
                        // Once the cap is reached, a press only resets totalTime to 60 and shows a
                        // tip.
                        if (!canAddTime) {
                            totalTime = 60;
                            Toast.makeText(getActivity(), getString(R.string.tip_add_rest_time), Toast.LENGTH_SHORT).show();
                        } else {
                            // Each press adds 10 s to both the remaining and total time, so the
                            // elapsed value given to the view is unchanged while its speed follows
                            // the new length.
                            addCount++;
                            synchronized (ReadyRestFragment.this) {
                                countdownSeconds += 10;
                            }
                            totalTime += 10;
                            countDownView.setSpeed(totalTime);
                            countDownView.setCountdownSeconds(totalTime - countdownSeconds);
                            // For example, a rest grown from 50 to 60 s hits the cap here, so
                            // totalTime is held at 60 and the button turns gray.
                            if (totalTime >= 60) {
                                totalTime = 60;
                                canAddTime = false;
                                updateAddTimeButton(canAddTime);
                            }
                        }
                    }
                }
            });

            ExerciseInfo info = actionSession.getCurrentInfo();
            String des = com.cylalor.thirtydaylib.utils.ThirtyDayUtils.getActionName(getActivity(), info.id);
            com.cylalor.thirtydaylib.utils.ThirtyDayUtils.setTextOrEmpty(introduceText, des);
            finishText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        // Current speech is cut first so "start" plays at once; the remaining
                        // seconds are logged before the rest ends.
                        com.zj.lib.tts.EventTracker.getInstance().stop(getActivity());
                        if (!com.zj.lib.tts.EventTracker.getInstance().isTtsDisabled(getActivity())) {
                            com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), normalize(getString(R.string.td_start)), true);
                        } else if (!com.zj.lib.tts.EventTracker.isSoundDisabled(getActivity())) {
                            com.cylalor.thirtydaylib.utils.SoundPlayer.getInstance(getActivity()).playSound(com.cylalor.thirtydaylib.utils.SoundPlayer.whistleId);
                        }
                        com.obrobex.firebase_analytics.AnalyticsHelper.logEvent(getActivity(), "action_rest_skip", "" + countdownSeconds);
                        com.cylalor.thirtydaylib.utils.AnalyticsUtils.trackEventWithValue(getActivity(), "DoActions页面", "点击休息界面按钮，剩余休息时间:" + countdownSeconds, "", 10);
                        // Passing true keeps stopRest from stopping speech again, so the "start"
                        // phrase just queued is not cut off.
                        endRest(true);
                    }
                }
            });

            // Same as the finish action but without stopping the current speech first.
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAdded()) {
                        if (!com.zj.lib.tts.EventTracker.getInstance().isTtsDisabled(getActivity())) {
                            com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), normalize(getString(R.string.td_start)), true);
                        } else if (!com.zj.lib.tts.EventTracker.isSoundDisabled(getActivity())) {
                            com.cylalor.thirtydaylib.utils.SoundPlayer.getInstance(getActivity()).playSound(com.cylalor.thirtydaylib.utils.SoundPlayer.whistleId);
                        }
                        com.obrobex.firebase_analytics.AnalyticsHelper.logEvent(getActivity(), "action_rest_skip", "" + countdownSeconds);
                        com.cylalor.thirtydaylib.utils.AnalyticsUtils.trackEventWithValue(getActivity(), "DoActions页面", "点击休息界面按钮，剩余休息时间:" + countdownSeconds, "", 10);
                        endRest(true);
                    }
                }
            });

            startPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        // The button only flips state. The timer and the 30 ms loop keep running
                        // but freeze, whereas onHostPause stops them outright.
                        if (state == statePaused) {
                            resumeFromPause();
                        } else {
                            state = statePaused;
                            startPauseButton.setImageResource(R.drawable.td_fab_play);
                        }
                        com.obrobex.firebase_analytics.AnalyticsHelper.logEvent(getActivity(), "action_pause", "rest");
                        com.cylalor.thirtydaylib.utils.AnalyticsUtils.trackEventWithValue(getActivity(), "DoActions页面", "休息页面暂停", "", 10);
                    }
                }
            });

            // Leaving through the bottom bar ends the rest with reason 3, which stores the
            // remaining seconds.
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        exitRest();
                        com.obrobex.firebase_analytics.AnalyticsHelper.logEvent(getActivity(), "action_pause", "rest");
                        com.cylalor.thirtydaylib.utils.AnalyticsUtils.trackEventWithValue(getActivity(), "DoActions页面", "休息页面暂停", "", 10);

                    }
                }
            });

            // Opens the sound settings dialog; the tracking label names the exercise screen.
            soundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasValidSession()) {
                        com.cylalor.thirtydaylib.utils.AnalyticsUtils.trackEvent(getActivity(), "DoActionActivity", "运动界面点击声音", "");
                        showHelpDialog();
                    }
                }
            });

            // The bar uses 100 units per action, e.g. 10 actions give a maximum of 1000 and index
            // 3 shows 300.
            int maxProgressCount = actionSession.actions.size();
            progressBar.setMax(maxProgressCount * 100);
            progressBar.setProgress(getProgressMax());

            // Splits the screen into one background cell per action; the last cell absorbs the
            // rounding, e.g. 1080 px and 7 actions give six cells of 154 and a last cell of 156.
            int maxWidth = (int) ((float) getResources().getDisplayMetrics().widthPixels / maxProgressCount);
            for (int i = 0; i < maxProgressCount; i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.td_item_progress_bg, null);
                if (i == 0) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                    View viewLine = view.findViewById(R.id.td_divide_line);
                    // The first cell hides its divider so no line is drawn at the left edge.
                    viewLine.setVisibility(View.GONE);
                } else if (i == maxProgressCount - 1) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels - (maxProgressCount - 1) * maxWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    view.setLayoutParams(new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                progressBgLayout.addView(view);
            }

            // Shows the clock and progress straight away instead of waiting for the timer's first
            // tick one second later.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Clears the per-rest counters and one-shot guards; it must run before a new rest is set up,
     * or old +10 s presses and played cues carry over.
     */
    public void resetState() {
        canAddTime = true;
        addCount = 0;
        coachTipAudioPlayed = false;
        nextTvPlayed = false;
        coachTipRunnable = false;
    }

    /**
     * On API 21 and above the ripple backgrounds are used; the gray "notouch" look marks the
     * button as used up.
     */
    private void updateAddTimeButton(boolean isEnable) {
        if (isAdded()) {
            if (isEnable) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    addTimeText.setBackgroundResource(R.drawable.bg_btn_add_rest_time_ripple);
                } else {
                    addTimeText.setBackgroundResource(R.drawable.bg_btn_add_rest_time);
                }
                addTimeText.setTextColor(getResources().getColor(R.color.td_red));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    addTimeText.setBackgroundResource(R.drawable.bg_btn_add_rest_time_ripple_notouch);
                } else {
                    addTimeText.setBackgroundResource(R.drawable.bg_btn_add_rest_time_notouch);
                }
                addTimeText.setTextColor(getResources().getColor(R.color.td_gray_898989));
            }
        }
    }

    /**
     * Builds the small 100 x 69 dp preview of the current exercise for the rest layout, shows its
     * first frame and starts it.
     */
    public void loadSmallAnimation() {
        if (isAdded()) {
            if (exerciseImage != null) {
                readySmallAnim = new com.cylalor.thirtydaylib.utils.ActionPlayer(getActivity(), exerciseImage, com.cylalor.thirtydaylib.utils.ThirtyDayUtils.dpToPx(getActivity(), 100.0f), com.cylalor.thirtydaylib.utils.ThirtyDayUtils.dpToPx(getActivity(), 69.0f), "readySmall");
                readySmallAnim.setActions(actionSession.getCurrentActionImage());
                readySmallAnim.showFirstFrame();
                readySmallAnim.setPaused(false);
            }
        }
    }

    /**
     * Builds the large 300 x 262 dp preview for the ready layout, in the same way as the small
     * one.
     */
    public void loadBigAnimation() {
        if (isAdded()) {
            if (nextActionImage != null) {
                readyBigAnim = new com.cylalor.thirtydaylib.utils.ActionPlayer(getActivity(), nextActionImage, com.cylalor.thirtydaylib.utils.ThirtyDayUtils.dpToPx(getActivity(), 300.0f), com.cylalor.thirtydaylib.utils.ThirtyDayUtils.dpToPx(getActivity(), 262.0f), "readyBig");
                readyBigAnim.setActions(actionSession.getCurrentActionImage());
                readyBigAnim.showFirstFrame();
                readyBigAnim.setPaused(false);
            }
        }
    }

    /**
     * Only pauses players that exist, since only one of the two is built for a given screen.
     */
    public void pauseAnimations() {
        if (readyBigAnim != null) {
            readyBigAnim.setPaused(true);
        }
        if (readySmallAnim != null) {
            readySmallAnim.setPaused(true);
        }
    }

    public void resumeAnimations() {
        if (readyBigAnim != null) {
            readyBigAnim.setPaused(false);
        }
        if (readySmallAnim != null) {
            readySmallAnim.setPaused(false);
        }
    }

    /**
     * Nulls both players after destroying them so later pause or resume calls skip them.
     */
    public void releaseAnimations() {
        if (readyBigAnim != null) {
            readyBigAnim.destroy();
            readyBigAnim = null;
        }
        if (readySmallAnim != null) {
            readySmallAnim.destroy();
            readySmallAnim = null;
        }
    }

    /**
     * Takes effect only if called before setupViews, which is where presetTime is read.
     */
    public void setPresetTime(int presetTime) {
        this.presetTime = presetTime;
    }

    /**
     * Switches back to running and resyncs the view with the elapsed time, because the timer ticks
     * stopped while paused.
     */
    private void resumeFromPause() {
        state = stateRunning;
        startPauseButton.setImageResource(R.drawable.td_fab_pause);
        readyWaitLayout.setVisibility(View.VISIBLE);
        if (countDownView != null) {
            countDownView.setCountdownSeconds(totalTime - countdownSeconds);
        }
    }

    /**
     * Returns true only when it actually resumed, letting the caller know a user pause was undone.
     */
    public boolean resumeIfPaused() {
        if (state == statePaused) {
            resumeFromPause();
            return true;
        }
        return false;
    }

    private void setupCountDownView() {
        if (isAdded()) {
            // The ready screen uses a progress view sized to width / 2.3 (469 px on a 1080 px
            // screen); the rest screen uses a ring sized from the zoom dimen times 3.5/12 of the
            // width.
            float ratio = getActivity().getResources().getDimension(R.dimen.fragment_pause_view_zoom_out_factor);
            int width = getResources().getDisplayMetrics().widthPixels;
            if (actionSession != null && actionSession.isAtStart()) {
                countDownView = new com.cylalor.thirtydaylib.views.CountDownView.CountDownProgressView(getActivity(), (int) (width / 2.3f),  getResources().getColor(R.color.td_action_progress));
            } else {
                countDownView = new com.cylalor.thirtydaylib.views.CountDownView.CountDownRingView(getActivity(), (int) (ratio * (3.5f * width / 12f)));
            }
            countDownView.setProgressDirection(com.cylalor.thirtydaylib.ThirtyDayManager.getInstance(getActivity()).mode);
            // The view pulls the live remaining count on each draw instead of being pushed values.
            countDownView.setCountChangeListener(new CountDownBaseView.CountSource() {
                @Override
                public int getCount() {
                    return countdownSeconds;
                }
            });
            countDownView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (actionSession != null && actionSession.isAtStart()) {
                countdownLayout.addView(countDownView);
            } else {
                countdownRestLayout.addView(countDownView);
            }
            // Receives the length at creation time, before any preset is applied, so it reflects
            // the full countdown.
            countDownView.setSpeed(countdownSeconds);
        }
    }

    @Override
    public void onHostPause() {
        // Setting paused makes the timer task cancel its own Timer on its next tick, and removing
        // message 0 ends the redraw loop at once.
        paused = true;
        if (handler != null) {
            handler.removeMessages(0);
        }
        if (countDownView != null) {
            countDownView.running = false;
        }
        // The user's own pause is saved before state is forced to paused for the host pause.
        pausedBeforeHostPause = state == statePaused;
        state = statePaused;
        if (startPauseButton != null) {
            startPauseButton.setImageResource(R.drawable.td_fab_play);
        }
        pauseAnimations();
    }

    @Override
    public void onHostResume() {
        // Clears paused before restarting, because both loops stop themselves while it is set.
        paused = false;
        if (countDownView != null) {
            countDownView.running = true;
            countDownView.setCountdownSeconds(totalTime - countdownSeconds);
        }
        // A rest the user had paused stays paused; only a running one gets the pause icon back.
        if (pausedBeforeHostPause) {
            state = statePaused;
        } else {
            state = stateRunning;
            if (startPauseButton != null) {
                startPauseButton.setImageResource(R.drawable.td_fab_pause);
            }
        }
        // Creates a new Timer and restarts the 30 ms loop, since the old Timer cancelled itself
        // during the pause.
        startCountdownTimer();
        resumeAnimations();
    }

    private void playReadyTts() {
        // Skipped while other speech is marked in progress; the speech call runs on a new thread.
        if (!initialized) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only a fresh countdown is announced; a restored position from
                        // setPresetTime stays silent.
                        if (hasValidSession() && !com.zj.lib.tts.EventTracker.getInstance().isTtsDisabled(getActivity()) && presetTime == -1) {
                            String text = "";
                            if (actionSession.isAtStart()) {
                                text = getString(R.string.td_ready_to_go);
                            } else {
                                text = getString(R.string.td_have_a_rest);
                            }
                            final String txt = text;
                            // Marking speech in progress keeps the tick sound quiet until the
                            // callback sees this exact phrase finish.
                            initialized = true;
                            com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), new com.zj.lib.tts.SpeechText(normalize(text)), true, new SpeechCallback() {
                                @Override
                                public void onSpeechDone(String msg) {
                                    if (TextUtils.equals(normalize(txt), msg)) {
                                        initialized = false;
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The bottom bar belongs to the host activity and is shown only on the ready screen.
     */
    private void setBottomBarVisible(boolean visible) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BLDoActionActivity) {
            BLDoActionActivity doingActivity = (BLDoActionActivity) activity;
            if (doingActivity.bottomView != null) {
                if (visible) {
                    doingActivity.bottomView.setVisibility(View.VISIBLE);
                } else {
                    doingActivity.bottomView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Speaks the session's tip once per rest, triggered at 18 s left on a first run, and only if
     * nothing else is speaking and the coach tip setting is on.
     */
    private void playCoachTip() {
        if (!initialized) {
            if (coachTipAudioPlayed) {
                return;
            }
            coachTipAudioPlayed = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (hasValidSession() && com.cylalor.thirtydaylib.utils.AppPrefs.getBoolean2(getActivity(), "enable_coach_tip", true) && actionSession != null && !TextUtils.isEmpty(actionSession.tipSpeech)) {
                            final String coachTip = actionSession.tipSpeech;
                            initialized = true;
                            com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), new com.zj.lib.tts.SpeechText(normalize(coachTip)), true, new SpeechCallback() {
                                @Override
                                public void onSpeechDone(String msg) {
                                    if (TextUtils.equals(normalize(coachTip), msg)) {
                                        initialized = false;
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Announces the next exercise once per rest on a new thread, queuing "last exercise" or "the
     * next", the count, "seconds" for timed actions, then the title.
     */
    private void playNextTts() {
        if (isAdded() && !nextTvPlayed) {
            nextTvPlayed = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (hasValidSession()) {
                            if (!com.zj.lib.tts.EventTracker.getInstance().isTtsDisabled(getActivity())) {
                                SpeechCallback cb = new SpeechCallback() {
                                    @Override
                                    public void onSpeechDone(String msg) {

                                        // When the title ends (or "each side" for highlighted
                                        // actions), the delayed coach tip is scheduled.
                                        if (!actionSession.getCurrentInfo().highlighted && TextUtils.equals(msg, normalize(actionName))) {
                                            scheduleCoachTip();
                                        } else if (actionSession.getCurrentInfo().highlighted && TextUtils.equals(msg, normalize(getString(R.string.td_each_side)))) {
                                            scheduleCoachTip();
                                        }
                                        if (TextUtils.equals(msg, normalize(getString(R.string.td_each_side)))) {
                                            initialized = false;
                                        }
                                        // When the special tip finishes, tick sounds may play
                                        // again, and a blank phrase is queued after it.
                                        if (TextUtils.equals(msg, normalize(actionSession.specialTip))) {
                                            initialized = false;
                                            com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), " ", false, null);
                                        }
                                    }
                                };
                                initialized = true;
                                // Reloaded so the callback above compares against the title
                                // actually spoken.
                                actionName = actionSession.currentInfo.title;

                                if (actionSession.isLastAction()) {
                                    com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), normalize(getString(R.string.last_exercise)), false);
                                } else {
                                    com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), normalize(getString(R.string.td_the_next)), false);
                                }

                                com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), normalize(actionSession.getCurrentAction().duration + ""), false);

                                if (actionSession.isTimeBased()) {
                                    com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), normalize(getString(R.string.td_seconds)), false);
                                }

                                com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), normalize(actionSession.getCurrentInfo().title), false, cb);

                                // Highlighted actions add half the count and "each side", e.g. a
                                // duration of 30 speaks "15" then "each side".
                                if (actionSession.getCurrentInfo().highlighted) {
                                    com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), normalize(actionSession.getCurrentAction().duration / 2 + ""), false);
                                    com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), normalize(getString(R.string.td_each_side)), false, cb);
                                }
                            } else {
                                // With speech off there is no callback, so the coach tip is
                                // scheduled directly when the setting allows.
                                if (com.cylalor.thirtydaylib.utils.AppPrefs.getBoolean2(getActivity(), "enable_coach_tip", true)) {
                                    scheduleCoachTip();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Posts the special tip one second later on the main handler, once per rest and only when the
     * session has special tips and coach tips are enabled.
     */
    private void scheduleCoachTip() {
        if (!hasValidSession() || !actionSession.isCoachTipEnabled()) {
            return;
        }
        if (coachTipRunnable) {
            return;
        }
        coachTipRunnable = true;
        // Cleared so ticks can play during the one second before the tip starts.
        initialized = false;
        if (actionSession.specialTips != null && actionSession.specialTips.size() > 0) {
            try {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Checked again when it runs, because the session or setting may have
                        // changed during the delay and tips are not spoken on the ready screen.
                        if (hasValidSession() && com.cylalor.thirtydaylib.utils.AppPrefs.getBoolean2(getActivity(), "enable_coach_tip", true) && !actionSession.isAtStart()) {
                            speakCoachTip(actionSession.specialTip, false, true);
                        }
                    }
                }, 1000L);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void showHelpDialog() {
        if (hasValidSession()) {
            com.cylalor.thirtydaylib.views.SoundSettingsDialog dialog = new com.cylalor.thirtydaylib.views.SoundSettingsDialog(getActivity());
            dialog.show();
        }
    }

    private void startCountdownTimer() {
        // Starts the 30 ms redraw loop alongside the one-second timer.
        handler.sendEmptyMessageDelayed(0, 30);
        // A cancelled Timer cannot be scheduled again, so any old one is cancelled and a new one
        // is always created.
        if ((timer != null ? 0 : 1) == 0) {
            timer.cancel();
            timer = new Timer();
        } else {
            timer = new Timer();
        }
        // First tick after one second, then one every second on the Timer's background thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!hasValidSession()) {
                        return;
                    }
                    // When the count reaches zero or the host pauses, the task cancels its Timer;
                    // the rest itself is ended by message 0 on the main thread.
                    if (countdownSeconds != 0 && !paused) {
                        if (state != statePaused) {
                            // The lock and the recheck stop a +10 s press on the main thread from
                            // racing the decrement.
                            synchronized (ReadyRestFragment.this) {
                                if (countdownSeconds != 0) {
                                    countdownSeconds--;
                                }
                            }
                            if (actionSession.fromStretch) {
                                actionSession.startTime += 1000L;
                            }
                            handler.sendEmptyMessage(2);
                            // The next exercise is announced at 8 s left on the ready screen and
                            // at 15 s left during a rest.
                            int all2ndtipTime = actionSession.isAtStart() ? 8 : 15;

                            if (countdownSeconds == all2ndtipTime) {
                                playNextTts();
                            }
                            if (actionSession.isFirstTime() && countdownSeconds == 18) {
                                playCoachTip();
                            }
                            // The last three seconds are spoken, or a countdown beep plays when
                            // speech is off and sound is on.
                            if (countdownSeconds <= 3 && countdownSeconds > 0) {
                                if (!com.zj.lib.tts.EventTracker.getInstance().isTtsDisabled(getActivity())) {
                                    com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), normalize(countdownSeconds + ""), false);
                                } else if (!com.zj.lib.tts.EventTracker.isSoundDisabled(getActivity())) {
                                    com.cylalor.thirtydaylib.utils.SoundPlayer.getInstance(getActivity()).playSound(com.cylalor.thirtydaylib.utils.SoundPlayer.countdownId);
                                }
                            }
                            // At zero "start" is spoken, or a whistle plays when speech is off.
                            if (countdownSeconds == 0) {
                                if (!com.zj.lib.tts.EventTracker.getInstance().isTtsDisabled(getActivity())) {
                                    com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), normalize(getString(R.string.td_start)), true);
                                } else if (!com.zj.lib.tts.EventTracker.isSoundDisabled(getActivity())) {
                                    com.cylalor.thirtydaylib.utils.SoundPlayer.getInstance(getActivity()).playSound(com.cylalor.thirtydaylib.utils.SoundPlayer.whistleId);
                                }
                            }
                            // Above three seconds a tick plays each second, but only while no
                            // phrase is marked as speaking.
                            if (countdownSeconds > 3) {
                                if ((!initialized && !com.zj.lib.tts.EventTracker.isSoundDisabled(getActivity()))) {
                                    com.cylalor.thirtydaylib.utils.SoundPlayer.getInstance(getActivity()).playSound(com.cylalor.thirtydaylib.utils.SoundPlayer.tickId);
                                }
                            }
                        }
                    } else {
                        cancelTimer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Natural end from the redraw loop: speech is stopped and the listener gets reason 0.
     */
    private void onCountdownFinished() {
        stopRest(false, 0);
    }

    private void endRest(boolean continueTimer) {
        stopRest(continueTimer, 0);
    }

    /**
     * Reason 3 is the only one that stores the remaining seconds in speakCount.
     */
    private void endRestWithReason(int reason) {
        // reason 3 means the user left the rest screen, so the remaining time is kept
        if (reason == 3 && actionSession != null) {
            actionSession.speakCount = countdownSeconds;
        }
        stopRest(false, reason);
    }

    /**
     * Single exit path: it halts both loops, stops speech unless told to keep it, cancels the
     * timer, reports the reason to the listener and marks the session as out of rest.
     */
    private void stopRest(boolean continueTimer, int reason) {
        if (hasValidSession()) {
            paused = true;
            handler.removeMessages(0);
            if (!continueTimer) {
                com.zj.lib.tts.EventTracker.getInstance().stop(getActivity());
            }
            // Cleared so the next screen does not start with tick sounds muted.
            initialized = false;
            cancelTimer();
            if (listener != null) {
                listener.onPositionChanged(reason);
            }
            actionSession.inRest = false;
        }
    }

    private void exitRest() {
        endRestWithReason(3);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Plays a coach tip when its text is non-empty and the setting is on, marking speech in
     * progress until this text is reported done.
     */
    protected void speakCoachTip(final String text, boolean continueTimer, boolean flush) {
        if (isAdded() && !TextUtils.isEmpty(text) && com.cylalor.thirtydaylib.utils.AppPrefs.getBoolean2(getActivity(), "enable_coach_tip", true)) {
            initialized = true;
            com.zj.lib.tts.EventTracker.getInstance().speak(getActivity(), new com.zj.lib.tts.SpeechText(text, 1), continueTimer, new SpeechCallback() {
                @Override
                public void onSpeechDone(String msg) {
                    if (TextUtils.equals(msg, normalize(text))) {
                        initialized = false;
                    }
                }
            });
        }
    }

    /**
     * Value formatted as the elapsed clock in message 2.
     */
    private int getCountdownSeconds() {
        return calculateProgress(this);
    }

    /**
     * One 100-unit segment per completed action, matching setMax in setupViews.
     */
    private int getProgressMax() {
        return actionSession.index * 100;
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Prepared means held: the countdown freezes until onReset.
        state = statePaused;
    }

    @Override
    public void onReset() {
        super.onReset();
        state = stateRunning;
        // Resets state and resyncs the view with the elapsed time.
        resumeFromPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Animation players are destroyed here so they do not outlive the fragment.
        releaseAnimations();
    }
}
