/*
 * Runs one exercise screen of a workout. It shows the current action as a looping frame animation,
 * counts seconds or repetitions on a background timer, speaks counts and tips, and moves the
 * shared session to the next action when this one ends. A java.util.Timer ticks once a second off
 * the UI thread and posts numbered messages to the handler, which updates the labels, the progress
 * bars and the two animation players. The screen switches between a running layout and a
 * scrollable pause layout through resumeExercise and pauseExercise. It can also load a web video
 * player; while that player exists, resuming or leaving goes through showInterstitial first. State
 * shared across these paths lives in actionSession (index, startTime, phase, adShown) and in the
 * counters declared at the end of the class.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zj.lib.tts.EventTracker;
import com.zj.lib.tts.SpeechText;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import com.cylalor.thirtydaylib.utils.ActionPlayer;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.LanguageUtils;
import com.cylalor.thirtydaylib.utils.SoundPlayer;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.cylalor.thirtydaylib.utils.WebVideoPlayer;
import com.cylalor.thirtydaylib.views.SoundSettingsDialog;
import com.obrobex.firebase_analytics.AnalyticsHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * currentState holds STATE_RUNNING or STATE_PAUSED. The timer and the handler check it on every
 * tick and message to decide whether to count or only to animate the pause view.
 */
public class DoActionFragment extends BaseActionFragment {
    private LinearLayout progressBgLayoutPause;
    private RelativeLayout actionLayout;
    private ScrollView pauseScroll;
    private ImageButton backButton;
    private ImageButton backPauseButton;
    private ImageView watchVideoButton;
    private LinearLayout watchVideoInfoLayout;
    private ImageView actionImage;
    private ImageView actionImagePause;
    private ImageView finishButton;
    private TextView introduceText;
    private TextView actionText;
    private TextView actionTotalText;
    private TextView alternationText;
    private TextView alternationAlwaysText;
    private TextView actionProgressText;
    private ProgressBar actionProgressBar;
    private ImageView soundButton;
    /**
     * Non-null only from the moment showVideo creates a player until it is released. While it is
     * set, resumeExercise and handleNextStep go through showInterstitial and release it.
     */
    private WebVideoPlayer videoController;
    private ImageView pauseButtonImage;
    private ProgressBar progressTop;
    private LinearLayout progressBgLayout;

    private ProgressBar progressPause;

    /**
     * Replaced on each startTimer call, because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    private Timer timer;
    private TextView timeCountText;
    private TextView restStepNameText;
    private TextView videoText;

    private String language;

    private ImageView helpButton;

    private FrameLayout nativeAdLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout webLayout;
    private RelativeLayout nativeAdRowLayout;

    private ImageView videoIcon;

    /**
     * Animates actionImage on the running layout. resumeExercise unpauses it, and handler message
     * 1 drives it.
     */
    private ActionPlayer readySmallHelper;
    /**
     * Animates actionImagePause on the pause layout. It is driven by handler message 4, which the
     * timer sends only while paused.
     */
    private ActionPlayer readyBigHelper;

    /**
     * When coachMode is set before setupViews, the screen opens paused. The pause-side back
     * button, the pause image and the back key then leave with handleNextStep(4) instead of
     * toggling pause.
     */
    public void setCoachMode(boolean coachMode) {
        this.coachMode = coachMode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_action;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // Cleared so that timer ticks and handler message 1 are not ignored because of an earlier
        // stop.
        this.isStopped = false;
        // Without a valid session no listener is wired up and the timer never starts, so the
        // screen stays inert.
        if (!hasValidSession())
            return;
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit confirmation belongs to the hosting activity. The tap is ignored once the
                // fragment is detached or hosted by any other activity.
                if (!DoActionFragment.this.isAdded() || !(DoActionFragment.this.getActivity() instanceof BLDoActionActivity))
                    return;
                ((BLDoActionActivity) DoActionFragment.this.getActivity()).confirmExit();
            }
        });
        // bindViews fills the texts, resets the per-action counters and starts the timer. The
        // remaining listeners and the progress bar setup come after it.
        bindViews();
        // This button is visible only when AppConstants.isDebug is set. It ends the current action
        // at once, without the one-tick adjustment a timer finish gets in onActionFinished.
        this.finishButton.setOnClickListener(new DebouncedClickListener2() {
            @Override
            public void onDebouncedClick(View view) {
                DoActionFragment.this.onActionFinished();
            }
        });
        this.watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // videoFromPause tells the player's onReady callback to switch to the pause layout
                // once the video is ready.
                DoActionFragment.this.videoRequested = true;
                DoActionFragment.this.videoFromPause = true;
                DoActionFragment.this.showVideo();
            }
        });
        this.watchVideoInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If videoLayout is visible, showVideo creates the player, or switches to the
                // animation state when a player already exists. Otherwise the labels return to the
                // video state and any playing video is paused. videoFromPause is cleared so
                // onReady will not force a pause.
                DoActionFragment.this.videoFromPause = false;
                if (DoActionFragment.this.videoLayout != null && DoActionFragment.this.videoLayout.getVisibility() == View.VISIBLE)
                    DoActionFragment.this.showVideo();
                else {
                    DoActionFragment.this.showVideoState();
                    if (DoActionFragment.this.videoController != null)
                        DoActionFragment.this.videoController.pauseVideo();
                }
            }
        });
        this.pauseButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DoActionFragment.this.isAdded())
                    return;
                // Both analytics events are logged on every tap, whether the tap pauses or
                // resumes.
                AnalyticsHelper.logEvent(DoActionFragment.this.getActivity(), "action_pause", "action");
                AnalyticsUtils.trackEventWithValue(DoActionFragment.this.getActivity(), "DoActions页面", "运动页面暂停", "", 10);
                if (DoActionFragment.this.currentState == STATE_PAUSED) {
                    DoActionFragment.this.resumeExercise();
                } else {
                    DoActionFragment.this.pauseExercise();
                }
            }
        });
        this.backPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DoActionFragment.this.isAdded())
                    return;

                // The priority order matches onBackPressed. A session restored from saved progress
                // exits with state 5, coach mode moves on with state 4, and only otherwise does
                // the button toggle pause.
                if (DoActionFragment.this.actionSession != null && DoActionFragment.this.actionSession.hasSavedProgress()) {
                    DoActionFragment.this.stopWithState(5);
                    return;
                }
                if (DoActionFragment.this.coachMode) {
                    DoActionFragment.this.handleNextStep(4);
                    return;
                }
                if (DoActionFragment.this.currentState == STATE_PAUSED) {
                    DoActionFragment.this.resumeExercise();
                } else {
                    DoActionFragment.this.pauseExercise();
                }
            }
        });
        this.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DoActionFragment.this.isAdded())
                    return;
                // Toggles pause exactly as the main pause button does, without logging analytics.
                if (DoActionFragment.this.currentState == STATE_PAUSED) {
                    DoActionFragment.this.resumeExercise();
                } else {
                    DoActionFragment.this.pauseExercise();
                }
            }
        });
        this.actionImagePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DoActionFragment.this.isAdded())
                    return;
                // In coach mode, tapping the pause image leaves for the next step instead of
                // resuming.
                if (DoActionFragment.this.coachMode) {
                    DoActionFragment.this.handleNextStep(4);
                    return;
                }
                if (DoActionFragment.this.currentState == STATE_PAUSED) {
                    DoActionFragment.this.resumeExercise();
                } else {
                    DoActionFragment.this.pauseExercise();
                }
            }
        });
        // Each action owns 100 units of the top and pause progress bars, so partial progress
        // within an action can appear as secondary progress. For 5 actions at index 2, the max is
        // 500 and the filled part is 200.
        int actionCount = this.actionSession.actions.size();
        this.progressTop.setMax(actionCount * 100);
        this.progressTop.setProgress(this.actionSession.index * 100);
        this.progressPause.setMax(actionCount * 100);
        this.progressPause.setProgress(this.actionSession.index * 100);

        // Segment width is truncated to whole pixels. On a 1080 px screen with 7 actions, each
        // segment gets 154 px and addProgressBackgrounds gives the last one the 156 px remainder.
        int itemWidth = (int) (getResources().getDisplayMetrics().widthPixels / (float) actionCount);
        addProgressBackgrounds(actionCount, itemWidth, this.progressBgLayout);
        addProgressBackgrounds(actionCount, itemWidth, this.progressBgLayoutPause);
        this.soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot open after the session has become invalid.
                if (!DoActionFragment.this.hasValidSession()) {
                    return;
                }
                AnalyticsUtils.trackEvent(DoActionFragment.this.getActivity(), "DoActionActivity", "运动界面点击声音", "");
                DoActionFragment.this.showVoiceDialog();
            }
        });
        // Both players must exist before the pause or resume calls below. Those calls set the
        // players' paused flags and skip any player that is still null.
        initSmallReadyAnim();
        initBigReadyAnim();
        // A session restored from saved progress opens paused, with the video player loading and
        // the labels in the animation state. Coach mode opens paused without video. Otherwise the
        // exercise starts, possibly after an interstitial.
        if (this.actionSession.hasSavedProgress()) {
            pauseExercise();
            showVideo();
            showAnimationState();
            return;
        }
        if (this.coachMode) {
            pauseExercise();
            return;
        }
        resumeExercise();
    }

    /**
     * Switches the toggle to its animation label and icon and hides videoLayout and the ad row;
     * showVideoState is the exact inverse. Both return early once detached, because getString
     * needs an attached fragment.
     */
    private void showAnimationState() {
        if (!isAdded())
            return;
        this.videoText.setText(getString(R.string.animation));
        this.videoIcon.setImageResource(R.drawable.ic_animation);
        this.watchVideoInfoLayout.setBackgroundResource(R.drawable.bg_video_btn_2);
        this.videoLayout.setVisibility(View.GONE);
        this.nativeAdRowLayout.setVisibility(View.GONE);
    }

    /**
     * Used when the exercise starts and after a failed video load, to make the image container and
     * the ad row visible again.
     */
    private void showVideoState() {
        if (!isAdded())
            return;
        this.videoText.setText(getString(R.string.td_video));
        this.videoIcon.setImageResource(R.drawable.td_ic_video_white);
        this.watchVideoInfoLayout.setBackgroundResource(R.drawable.bg_video_btn);
        this.videoLayout.setVisibility(View.VISIBLE);
        this.nativeAdRowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates one background cell per action into viewGroup. The first cell hides its divider
     * line. With a single action, the first branch is taken and itemWidth already equals the
     * screen width.
     */
    private void addProgressBackgrounds(int actionCount, int itemWidth, ViewGroup viewGroup) {
        for (int i = 0; i < actionCount; i++) {
            View itemView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.td_item_progress_bg, null);
            boolean first = (i == 0);
            boolean last = (i == actionCount - 1);
            if (first) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                itemView.findViewById(R.id.td_divide_line).setVisibility(View.GONE);
            } else if (last) {
                // the last item takes the remaining width so the row fills the screen exactly
                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        getResources().getDisplayMetrics().widthPixels - (actionCount - 1) * itemWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            viewGroup.addView(itemView);
        }
    }

    /**
     * Builds the running-layout player with a 300 by 262 dp frame over the current action's images
     * and shows its first frame. Auto-play is turned off for short-duration actions.
     */
    public void initSmallReadyAnim() {
        if (!isAdded() || this.actionImage == null)
            return;
        this.readySmallHelper = new ActionPlayer(getActivity(), this.actionImage,
                ThirtyDayUtils.dpToPx(getActivity(), 300.0F), ThirtyDayUtils.dpToPx(getActivity(), 262.0F), "readySmall");
        this.readySmallHelper.setActions(this.actionSession.getCurrentActionImage());
        this.readySmallHelper.setAutoPlay(!this.actionSession.isShortDuration());
        this.readySmallHelper.showFirstFrame();
    }

    /**
     * Same as initSmallReadyAnim, but for the pause-layout image at 276 by 242 dp. Handler message
     * 4 drives this player.
     */
    public void initBigReadyAnim() {
        if (!isAdded() || this.actionImagePause == null)
            return;
        this.readyBigHelper = new ActionPlayer(getActivity(), this.actionImagePause,
                ThirtyDayUtils.dpToPx(getActivity(), 276.0F), ThirtyDayUtils.dpToPx(getActivity(), 242.0F), "readyBig");
        this.readyBigHelper.setActions(this.actionSession.getCurrentActionImage());
        this.readyBigHelper.setAutoPlay(!this.actionSession.isShortDuration());
        this.readyBigHelper.showFirstFrame();
    }

    /**
     * Unpauses both players when the host resumes. Unlike resumeExercise, it does not choose one
     * layout's player.
     */
    public void resumeAnimations() {
        if (this.readySmallHelper != null)
            this.readySmallHelper.setPaused(false);
        if (this.readyBigHelper != null)
            this.readyBigHelper.setPaused(false);
    }

    /**
     * Pauses both players regardless of state, for when the host goes to the background.
     */
    public void pauseAnimations() {
        if (this.readySmallHelper != null)
            this.readySmallHelper.setPaused(true);
        if (this.readyBigHelper != null)
            this.readyBigHelper.setPaused(true);
    }

    /**
     * Destroys and clears both players. After this, handler messages 1 and 4 find null players and
     * return.
     */
    public void releaseAnimations() {
        if (this.readySmallHelper != null) {
            this.readySmallHelper.destroy();
            this.readySmallHelper = null;
        }
        if (this.readyBigHelper != null) {
            this.readyBigHelper.destroy();
            this.readyBigHelper = null;
        }
    }

    @Override
    public void onHostPause() {
        // isStopped makes running ticks and message 1 return early while the host is in the
        // background. Pending progress, time-text and animation messages are dropped and progress
        // is saved. Message 7, sent 300 ms later, then switches to the pause layout so the screen
        // comes back paused.
        this.isStopped = true;
        if (this.handler != null) {
            this.handler.removeMessages(0);
            this.handler.removeMessages(3);
            this.handler.removeMessages(1);
        }
        saveProgress();
        this.handler.sendEmptyMessageDelayed(7, 300L);
        pauseAnimations();
        if (this.videoController != null)
            this.videoController.pauseVideo();
    }

    @Override
    public void onHostResume() {
        // startTimer builds a fresh timer but keeps actionProgressCount and actionIndex. Counting
        // therefore continues where it stopped once the state is running again.
        this.isStopped = false;
        startTimer();
        resumeAnimations();
    }

    /**
     * Formats getRemainingSeconds as minutes and seconds: 125 seconds gives 2 and 5, shown as
     * 02:05.
     */
    private void updateTimeText() {
        int seconds = getRemainingSeconds();
        String minutesStr = formatTwoDigits(String.valueOf(seconds / 60));
        String secondsStr = formatTwoDigits(String.valueOf(seconds % 60));
        this.timeCountText.setText(minutesStr + ":" + secondsStr);
    }

    /**
     * A single digit gets a leading zero, so 7 becomes 07. Two or more digits, such as 12 or 130,
     * are returned unchanged.
     */
    private String formatTwoDigits(String value) {
        if (value.length() == 0)
            return "00";
        if (value.length() == 1)
            return "0" + value;
        return value;
    }

    /**
     * Each call logs an analytics event. If a player already exists, the call only switches the
     * labels to the animation state. Otherwise it creates a player for the session's video link
     * inside webLayout and reacts to its load result.
     */
    private void showVideo() {
        if (!isAdded())
            return;
        AnalyticsHelper.logEvent(getActivity(), "action_video", "");
        if (this.videoController != null) {
            showAnimationState();
            return;
        }
        this.videoController = new WebVideoPlayer(getActivity(), this.actionSession.getVideoLink(getActivity()));
        this.videoController.initWebView(this.webLayout, new WebVideoPlayer.WebVideoListener() {
            @Override
            public void onFail() {
                DoActionFragment.this.showVideoState();
                if (DoActionFragment.this.videoController != null) {
                    DoActionFragment.this.videoController.openInYoutube();
                    DoActionFragment.this.showInterstitial(null);
                    DoActionFragment.this.videoController.release();
                    DoActionFragment.this.videoController = null;
                }
                DoActionFragment.this.videoFromPause = false;
                if (DoActionFragment.this.actionSession != null && DoActionFragment.this.actionSession.hasSavedProgress()) {
                    DoActionFragment.this.stopWithState(5);
                }
            }

            @Override
            public void onReady() {
                if (!DoActionFragment.this.hasValidSession())
                    return;
                if (DoActionFragment.this.videoFromPause) {
                    DoActionFragment.this.pauseExercise();
                }
                DoActionFragment.this.videoFromPause = false;
                if (DoActionFragment.this.videoController != null && DoActionFragment.this.actionSession != null &&
                        !DoActionFragment.this.actionSession.adShown &&
                        ThirtyDayManager.getInstance(DoActionFragment.this.getActivity()).actionTickListener != null &&
                        !DoActionFragment.this.actionSession.hasSavedProgress()) {
                    ThirtyDayManager.getInstance(DoActionFragment.this.getActivity()).actionTickListener.prepare(DoActionFragment.this.getActivity());
                }
                DoActionFragment.this.showAnimationState();
            }
        });
    }

    /**
     * Any setting change clears initialized, so the next spoken count or tip is not held back
     * waiting for an earlier speech to complete.
     */
    private void showVoiceDialog() {
        if (!hasValidSession())
            return;
        SoundSettingsDialog soundSettingsDialog = new SoundSettingsDialog(getActivity());
        soundSettingsDialog.setListener(new SoundSettingsDialog.SoundChangeListener() {
            @Override
            public void onSettingChanged() {
                DoActionFragment.this.initialized = false;
            }
        });
        soundSettingsDialog.show();
    }

    private void bindViews() {
        this.language = getActivity().getResources().getConfiguration().locale.getLanguage();
        if (!isAdded())
            return;
        // The manual finish button appears only in debug builds.
        if (AppConstants.isDebug) {
            this.finishButton.setVisibility(View.VISIBLE);
        } else {
            this.finishButton.setVisibility(View.GONE);
        }

        // Without a video link, both video entry points are hidden.
        if (TextUtils.isEmpty(this.actionSession.getVideoLink(getActivity()))) {
            this.watchVideoButton.setVisibility(View.GONE);
            this.watchVideoInfoLayout.setVisibility(View.GONE);
        } else {
            this.watchVideoButton.setVisibility(View.VISIBLE);
            this.watchVideoInfoLayout.setVisibility(View.VISIBLE);
        }
        // These three flags fix how startTimer counts for the whole action. soundOn gates rep-mode
        // tips, isTimeBased counts seconds, and isSimpleMode counts two ticks per rep instead of
        // four.
        this.soundOn = actionSession.isCoachTipEnabled();
        this.isTimeBased = this.actionSession.isTimeBased();
        this.isSimpleMode = this.actionSession.isStretchType();
        if (TextUtils.isEmpty(this.actionSession.getVideoLink(getActivity()))) {
            this.watchVideoButton.setVisibility(View.GONE);
        } else {
            this.watchVideoButton.setVisibility(View.VISIBLE);
        }

        ExerciseInfo exerciseInfo = this.actionSession.getCurrentInfo();
        ActionStep exerciseAction = this.actionSession.getCurrentAction();
        String actionName = ThirtyDayUtils.getActionName(getActivity(), exerciseInfo.id);
        // The per-action counters restart at zero before startTimer, which sizes the action bar
        // and restores its progress from them.
        this.actionProgressCount = 0;
        this.actionIndex = 0;
        this.extraCount = 0;
        this.pendingCount = 0;
        this.restCounter = 0;
        startTimer();
        ThirtyDayUtils.setTextOrEmpty(this.restStepNameText, this.actionSession.getCurrentInfo().title);
        ThirtyDayUtils.setTextOrEmpty(this.introduceText, actionName);
        // Time-based actions get a seconds suffix, such as 30s; rep actions show the bare count.
        ThirtyDayUtils.setTextOrEmpty(this.actionTotalText, "" + this.actionSession.getCurrentAction().duration + (this.isTimeBased ? "s" : ""));
        // Stretch or time-based actions read as the title plus 30s; rep actions read as the title
        // x 12.
        if (this.actionSession.fromStretch || this.actionSession.isTimeBased()) {
            ThirtyDayUtils.setTextOrEmpty(this.actionText, this.actionSession.getCurrentInfo().title + " " + this.actionSession.getCurrentAction().duration + "s");
        } else {
            ThirtyDayUtils.setTextOrEmpty(this.actionText, this.actionSession.getCurrentInfo().title + " x " + this.actionSession.getCurrentAction().duration);
        }
        // The count label starts at the narrow 53 dp width; handler message 5 widens it once the
        // count reaches 10.
        ViewGroup.LayoutParams layoutParams = this.actionProgressText.getLayoutParams();
        layoutParams.width = ThirtyDayUtils.dpToPx(getActivity(), 53.0F);
        this.actionProgressText.setLayoutParams(layoutParams);
        ThirtyDayUtils.setTextOrEmpty(this.actionProgressText, "0");
        // Highlighted rep actions are done per side, so half the count is shown: 20 reps reads as
        // each side x 10. RTL languages right-align the label and put the number first.
        if (exerciseInfo.highlighted &&
                !this.actionSession.fromStretch && !this.actionSession.isTimeBased()) {
            this.alternationText.setVisibility(View.VISIBLE);
            this.alternationAlwaysText.setVisibility(View.VISIBLE);
            String text = getString(R.string.td_each_side) + " x " + exerciseAction.duration / 2;
            if (LanguageUtils.isRtlLanguage(getActivity())) {
                this.alternationText.setGravity(Gravity.RIGHT);
                text = exerciseAction.duration / 2 + " x " + getString(R.string.td_each_side);
            }
            this.alternationText.setText(text);
            this.alternationAlwaysText.setText(text);
        } else {
            this.alternationText.setVisibility(View.GONE);
            this.alternationAlwaysText.setVisibility(View.GONE);
        }
        this.videoText.getPaint().setUnderlineText(true);
        // Fills the timer label right away instead of waiting for the first tick one second later.
        updateTimeText();
    }

    @Override
    public void bindViewsFromActivity() {
        // Looks up every view by id. Most of these fields are dereferenced without null checks
        // elsewhere, so each id has to exist in the layout from getLayoutId.
        this.actionLayout = (RelativeLayout) findView(R.id.td_rl_action);
        this.pauseScroll = (ScrollView) findView(R.id.td_sl_pause);
        this.backButton = (ImageButton) findView(R.id.td_btn_back);
        this.backPauseButton = (ImageButton) findView(R.id.td_btn_back_pause);
        this.watchVideoButton = (ImageView) findView(R.id.btn_watch_video);
        this.watchVideoInfoLayout = (LinearLayout) findView(R.id.btn_watch_info_video);
        this.actionImage = (ImageView) findView(R.id.iv_action_imgs);
        this.actionImagePause = (ImageView) findView(R.id.iv_action_imgs_pause);
        this.finishButton = (ImageView) findView(R.id.td_finish);
        this.introduceText = (TextView) findView(R.id.tv_introduce);
        this.actionProgressBar = (ProgressBar) findView(R.id.progress_action);
        this.actionProgressText = (TextView) findView(R.id.tv_action_progress);
        this.actionText = (TextView) findView(R.id.tv_action);
        this.actionTotalText = (TextView) findView(R.id.tv_action_total);
        this.alternationText = (TextView) findView(R.id.tv_alternation);
        this.soundButton = (ImageView) findView(R.id.iv_sound);
        this.pauseButtonImage = (ImageView) findView(R.id.td_start_pause);
        this.progressTop = (ProgressBar) findView(R.id.td_progress);
        this.progressBgLayout = (LinearLayout) findView(R.id.td_progress_bg_layout);
        this.progressPause = (ProgressBar) findView(R.id.td_progress_pause);
        this.progressBgLayoutPause = (LinearLayout) findView(R.id.td_progress_bg_layout_pause);
        this.timeCountText = (TextView) findView(R.id.td_time_count);
        this.restStepNameText = (TextView) findView(R.id.tv_rest_step_name);
        this.alternationAlwaysText = (TextView) findView(R.id.tv_alternation_always);
        this.helpButton = (ImageView) findView(R.id.td_action_help);
        this.nativeAdLayout = (FrameLayout) findView(R.id.native_ad_layout);
        this.videoLayout = (RelativeLayout) findView(R.id.ly_img_container);
        this.videoText = (TextView) findView(R.id.text_video_pause);
        this.videoIcon = (ImageView) findView(R.id.iv_video);
        this.nativeAdRowLayout = (RelativeLayout) findView(R.id.native_ad_rl_layout);
        this.webLayout = (RelativeLayout) findView(R.id.web_rl);
    }

    /**
     * Returns unless coach tips are enabled for the session. It stores actionProgressCount in
     * savedProgress, then posts the speech to the handler so it runs on the handler's thread
     * rather than on the timer thread that usually calls it. Exceptions from the speech call are
     * printed and dropped.
     */
    private void speakActionTip(boolean interrupt) {
        if (!hasValidSession() || !actionSession.isCoachTipEnabled())
            return;
        this.savedProgress = this.actionProgressCount;
        this.speakRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!DoActionFragment.this.hasValidSession()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(DoActionFragment.this.actionSession.tipSpeech)) {
                        DoActionFragment.this.speak(DoActionFragment.this.actionSession.tipSpeech, interrupt, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.handler.post(this.speakRunnable);
    }

    /**
     * initialized works as a busy flag shared with the timer's own speech. It is set here and
     * cleared only when the completion callback reports the same text, ignoring case. Speech is
     * also skipped for empty text, or when the enable_coach_tip preference (on by default) is off.
     */
    private void speak(String text, boolean interrupt, boolean useLocalVoice) {
        if (this.initialized || TextUtils.isEmpty(text) ||
                !AppPrefs.getBoolean2(getActivity(), "enable_coach_tip", true)) {
            return;
        }
        this.initialized = true;
        EventTracker.getInstance().speak(getActivity(), new SpeechText(text, 1), interrupt, new SpeechCallback() {
            @Override
            public void onSpeechDone(String coacherText) {
                if (text != null && coacherText != null &&
                        TextUtils.equals(coacherText.toLowerCase(), text.toLowerCase())) {
                    DoActionFragment.this.initialized = false;
                }
            }
        });
    }

    /**
     * Unpauses the running-layout player and pauses the pause-layout one. With a video player
     * present, the switch to running happens in the interstitial callback, which showInterstitial
     * calls directly when no tick listener is registered. The player is released right away either
     * way, and adShown is recorded when an interstitial appeared.
     */
    private void resumeExercise() {
        if (!isAdded())
            return;
        if (this.readySmallHelper != null)
            this.readySmallHelper.setPaused(false);
        if (this.readyBigHelper != null)
            this.readyBigHelper.setPaused(true);
        if (this.videoController != null) {
            boolean showingInterstitial = showInterstitial(new BLDoActionActivity.ActionCallback() {
                @Override
                public void onFinish() {
                    DoActionFragment.this.startExercise();
                }
            });
            this.videoController.release();
            this.videoController = null;
            if (showingInterstitial) {
                this.actionSession.adShown = true;
            }
        } else {
            startExercise();
        }
    }

    /**
     * Switches to the running layout and state and records phase 2 on the session. restCounter is
     * reset so the first paused tick after a later pause plays the pause animation. The host is
     * told the ad is detached, and the labels return to the video state.
     */
    private void startExercise() {
        this.actionLayout.setVisibility(View.VISIBLE);
        this.pauseScroll.setVisibility(View.GONE);
        setActivityProgressVisible(true);
        this.restCounter = 0;
        this.currentState = STATE_RUNNING;
        this.pauseButtonImage.setImageResource(R.drawable.td_fab_pause);
        this.actionSession.phase = 2;
        if (ThirtyDayManager.getInstance(getActivity()).doActionListener != null)
            ThirtyDayManager.getInstance(getActivity()).doActionListener.onAdDetached(getActivity());
        showVideoState();
    }

    /**
     * The inverse of startExercise: the pause layout shows, the host's progress view hides, and
     * the state becomes paused with session phase 3. currentState is set before message 4 is sent,
     * because that message is ignored while running; it starts the pause animation without waiting
     * for the next tick.
     */
    private void pauseExercise() {
        if (this.readySmallHelper != null)
            this.readySmallHelper.setPaused(true);
        if (this.readyBigHelper != null)
            this.readyBigHelper.setPaused(false);
        this.actionLayout.setVisibility(View.GONE);
        this.pauseScroll.setVisibility(View.VISIBLE);
        setActivityProgressVisible(false);
        this.restCounter = 0;
        this.pauseButtonImage.setImageResource(R.drawable.td_fab_play);
        this.currentState = STATE_PAUSED;
        // A throwing pause or ad listener is caught here, so the rest of the pause still
        // completes.
        try {
            if (ThirtyDayManager.getInstance(getActivity()).actionPauseListener != null)
                ThirtyDayManager.getInstance(getActivity()).actionPauseListener.handle(getActivity());
            if (ThirtyDayManager.getInstance(getActivity()).doActionListener != null)
                ThirtyDayManager.getInstance(getActivity()).doActionListener.loadAd(getActivity(), this.nativeAdLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.handler.sendEmptyMessage(4);
        this.actionSession.phase = 3;
        // The pause view opens scrolled to the top.
        this.pauseScroll.fullScroll(View.FOCUS_UP);
    }

    /**
     * Touches the host's progressView only when the host is BLDoActionActivity and the view
     * exists; otherwise it does nothing.
     */
    private void setActivityProgressVisible(boolean visible) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BLDoActionActivity) {
            BLDoActionActivity actionActivity = (BLDoActionActivity) activity;
            if (actionActivity.progressView != null) {
                if (visible) {
                    actionActivity.progressView.setVisibility(View.VISIBLE);
                } else {
                    actionActivity.progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns true when it consumed the key. Restored sessions exit with state 5, coach mode moves
     * on with state 4, and a paused screen resumes. A running exercise returns false, so the
     * caller handles the key itself.
     */
    public boolean onBackPressed() {
        boolean handled = true;
        if (this.actionSession != null && this.actionSession.hasSavedProgress()) {
            stopWithState(5);
        } else if (this.coachMode) {
            handleNextStep(4);
        } else if (this.currentState == STATE_PAUSED) {
            resumeExercise();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Stops future ticks but keeps the reference. startTimer replaces it with a new Timer.
     */
    private void cancelTimer() {
        if (this.timer != null)
            this.timer.cancel();
    }

    /**
     * Sizes the per-action progress bar and schedules a tick every second after a one-second
     * delay. Time-based actions use the duration as the max. Rep actions count ticks, two per rep
     * in simple mode and four otherwise, minus one: 10 reps give 39, or 19 in simple mode. The bar
     * resumes at actionProgressCount.
     */
    public void startTimer() {
        if (!hasValidSession())
            return;
        int duration = this.actionSession.getCurrentAction().duration;
        if (!this.isTimeBased) {
            if (this.isSimpleMode) {
                duration *= 2;
            } else {
                duration *= 4;
            }
            duration--;
        }
        this.actionProgressBar.setMax(duration);
        this.actionProgressBar.setProgress(this.actionProgressCount);
        if (this.timer == null) {
            this.timer = new Timer();
        } else {
            this.timer.cancel();
            this.timer = new Timer();
        }
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!DoActionFragment.this.hasValidSession()) {
                        return;
                    }
                    // While paused, a tick only animates the pause image and never counts. The
                    // first paused tick sends message 4. After that, time-based and simple-mode
                    // actions animate every second, while four-tick rep actions animate on even
                    // restCounter values, that is, every two seconds.
                    if (DoActionFragment.this.currentState == STATE_PAUSED) {
                        if (DoActionFragment.this.restCounter == 0) {
                            DoActionFragment.this.handler.sendEmptyMessage(4);
                        } else if (DoActionFragment.this.isTimeBased) {
                            DoActionFragment.this.handler.sendEmptyMessage(4);
                        } else if (DoActionFragment.this.isSimpleMode) {
                            DoActionFragment.this.handler.sendEmptyMessage(4);
                        } else if (DoActionFragment.this.restCounter % 2 == 0) {
                            DoActionFragment.this.handler.sendEmptyMessage(4);
                        }
                        DoActionFragment.this.restCounter++;
                        return;
                    }
                    // Counting stops once actionIndex passes the duration, after a stop, or when
                    // the session is no longer valid.
                    if (DoActionFragment.this.actionIndex > DoActionFragment.this.actionSession.getCurrentAction().duration ||
                            DoActionFragment.this.isStopped ||
                            !DoActionFragment.this.hasValidSession() ||
                            DoActionFragment.this.currentState == STATE_PAUSED) {
                        return;
                    }
                    // actionProgressCount drives the action bar, the remaining time and the
                    // startTime accounting in onActionFinished.
                    DoActionFragment.this.actionProgressCount++;
                    // Each tick is one second. actionIndex advances by one, and the action ends on
                    // the tick that takes it to duration + 1, so a 30 s action finishes on the
                    // 31st tick via message 2. The other ticks refresh the time text, the progress
                    // bars, the count label and the running animation.
                    if (DoActionFragment.this.isTimeBased) {
                        if (DoActionFragment.this.actionIndex <= DoActionFragment.this.actionSession.getCurrentAction().duration) {
                            DoActionFragment.this.actionIndex++;
                            if (DoActionFragment.this.actionIndex == DoActionFragment.this.actionSession.getCurrentAction().duration + 1) {
                                DoActionFragment.this.cancelTimer();
                                DoActionFragment.this.handler.sendEmptyMessage(2);
                                return;
                            }
                            DoActionFragment.this.handler.sendEmptyMessage(3);
                            DoActionFragment.this.handler.sendEmptyMessage(0);
                            DoActionFragment.this.handler.sendEmptyMessage(5);
                            DoActionFragment.this.handler.sendEmptyMessage(1);
                        }
                        // At the midpoint of actions longer than 15 s, such as second 15 of 30, a
                        // half-time phrase is spoken if nothing else is being spoken and voice and
                        // sound are enabled. initialized stays set until the matching completion
                        // callback, and meanwhile counts and ticks are silent.
                        int totalDuration = DoActionFragment.this.actionSession.getCurrentAction().duration;
                        if (DoActionFragment.this.actionIndex == totalDuration / 2 && totalDuration > 15 &&
                                !DoActionFragment.this.initialized &&
                                !EventTracker.getInstance().isTtsDisabled(DoActionFragment.this.getActivity()) &&
                                !EventTracker.isSoundDisabled(DoActionFragment.this.getActivity())) {
                            DoActionFragment.this.initialized = true;
                            EventTracker.getInstance().speak(DoActionFragment.this.getActivity(), new SpeechText(DoActionFragment.this.normalize(DoActionFragment.this.getString(R.string.td_v_half_time))), false, new SpeechCallback() {
                                @Override
                                public void onSpeechDone(String coacherText) {
                                    if (TextUtils.equals(coacherText, DoActionFragment.this.normalize(DoActionFragment.this.getString(R.string.td_v_half_time)))) {
                                        DoActionFragment.this.initialized = false;
                                    }
                                }
                            });
                        }
                        // At second 7, the session's tip, if it has one, is queued through
                        // speakActionTip with interrupt on.
                        if (DoActionFragment.this.actionIndex == 7 && DoActionFragment.this.actionSession.hasTip()) {
                            DoActionFragment.this.speakActionTip(true);
                        }
                        // The last three seconds of actions longer than 15 s are counted down
                        // aloud: for 30 s, seconds 28, 29 and 30 speak 3, 2 and 1. With voice off,
                        // a countdown sound plays instead. Outside this window each second plays a
                        // tick sound. Nothing plays while initialized is set.
                        if (DoActionFragment.this.actionIndex > totalDuration - 3 &&
                                DoActionFragment.this.actionIndex <= totalDuration && totalDuration > 15) {
                            DoActionFragment.this.handler.sendEmptyMessage(0);
                            if (!DoActionFragment.this.initialized &&
                                    !EventTracker.getInstance().isTtsDisabled(DoActionFragment.this.getActivity())) {
                                EventTracker.getInstance().speak(DoActionFragment.this.getActivity(), DoActionFragment.this.normalize(String.valueOf(totalDuration - DoActionFragment.this.actionIndex + 1)), false);
                            } else if (!DoActionFragment.this.initialized &&
                                    !EventTracker.isSoundDisabled(DoActionFragment.this.getActivity())) {
                                SoundPlayer.getInstance(DoActionFragment.this.getActivity()).playSound(SoundPlayer.countdownId);
                            }
                        } else if (!DoActionFragment.this.initialized &&
                                !EventTracker.isSoundDisabled(DoActionFragment.this.getActivity())) {
                            SoundPlayer.getInstance(DoActionFragment.this.getActivity()).playSound(SoundPlayer.tickId);
                        }
                    } else {
                        // Simple-mode rep actions take two ticks per rep. The running animation
                        // advances on every tick, and odd ticks (1, 3, 5...) advance actionIndex.
                        // For 10 reps, rep 10 arrives on tick 19, and tick 21 takes actionIndex to
                        // 11 and ends the action.
                        if (DoActionFragment.this.isSimpleMode) {
                            DoActionFragment.this.handler.sendEmptyMessage(1);
                            if (DoActionFragment.this.actionProgressCount % 2 == 1) {
                                if (DoActionFragment.this.actionIndex <= DoActionFragment.this.actionSession.getCurrentAction().duration) {
                                    DoActionFragment.this.actionIndex++;
                                    if (DoActionFragment.this.actionIndex == DoActionFragment.this.actionSession.getCurrentAction().duration + 1) {
                                        DoActionFragment.this.cancelTimer();
                                        DoActionFragment.this.handler.sendEmptyMessage(2);
                                        return;
                                    }
                                    DoActionFragment.this.handler.sendEmptyMessage(5);
                                }
                                DoActionFragment.this.handler.sendEmptyMessage(0);
                                // At rep 7 with a tip, the tip is queued and the count logic still
                                // runs. The rep is spoken, with rep 1 delayed 500 ms through
                                // message 6, or a countdown sound plays when voice is off or busy
                                // and sound is enabled.
                                if (DoActionFragment.this.soundOn && DoActionFragment.this.actionIndex == 7 && DoActionFragment.this.actionSession.hasTip()) {
                                    DoActionFragment.this.speakActionTip(true);
                                    if (!DoActionFragment.this.initialized && !EventTracker.getInstance().isTtsDisabled(DoActionFragment.this.getActivity())) {
                                        if (DoActionFragment.this.actionIndex == 1) {
                                            DoActionFragment.this.handler.sendEmptyMessageDelayed(6, 500L);
                                        } else {
                                            EventTracker.getInstance().speak(DoActionFragment.this.getActivity(), DoActionFragment.this.normalize(String.valueOf(DoActionFragment.this.actionIndex)), true);
                                        }
                                    } else if (!EventTracker.isSoundDisabled(DoActionFragment.this.getActivity())) {
                                        SoundPlayer.getInstance(DoActionFragment.this.getActivity()).playSound(SoundPlayer.countdownId);
                                    }
                                } else if (!DoActionFragment.this.initialized && !EventTracker.getInstance().isTtsDisabled(DoActionFragment.this.getActivity())) {
                                    if (DoActionFragment.this.actionIndex == 1) {
                                        DoActionFragment.this.handler.sendEmptyMessageDelayed(6, 500L);
                                    } else {
                                        EventTracker.getInstance().speak(DoActionFragment.this.getActivity(), DoActionFragment.this.normalize(String.valueOf(DoActionFragment.this.actionIndex)), true);
                                    }
                                } else if (!EventTracker.isSoundDisabled(DoActionFragment.this.getActivity())) {
                                    SoundPlayer.getInstance(DoActionFragment.this.getActivity()).playSound(SoundPlayer.countdownId);
                                }
                            }
                        } else if (DoActionFragment.this.actionProgressCount % 4 == 1) {
                            if (DoActionFragment.this.actionIndex <= DoActionFragment.this.actionSession.getCurrentAction().duration) {
                                DoActionFragment.this.actionIndex++;
                                if (DoActionFragment.this.actionIndex == DoActionFragment.this.actionSession.getCurrentAction().duration + 1) {
                                    DoActionFragment.this.cancelTimer();
                                    DoActionFragment.this.handler.sendEmptyMessage(2);
                                    return;
                                }
                                DoActionFragment.this.handler.sendEmptyMessage(5);
                            }
                            DoActionFragment.this.handler.sendEmptyMessage(1);
                            DoActionFragment.this.handler.sendEmptyMessage(0);
                            if (!DoActionFragment.this.initialized) {
                                if (!EventTracker.getInstance().isTtsDisabled(DoActionFragment.this.getActivity())) {
                                    if (DoActionFragment.this.actionIndex == 1) {
                                        DoActionFragment.this.handler.sendEmptyMessageDelayed(6, 500L);
                                    } else {
                                        EventTracker.getInstance().speak(DoActionFragment.this.getActivity(), DoActionFragment.this.normalize(String.valueOf(DoActionFragment.this.actionIndex)), true);
                                    }
                                } else if (!EventTracker.isSoundDisabled(DoActionFragment.this.getActivity())) {
                                    SoundPlayer.getInstance(DoActionFragment.this.getActivity()).playSound(SoundPlayer.countdownId);
                                }
                            }
                        } else if (DoActionFragment.this.actionProgressCount % 4 == 3) {
                            DoActionFragment.this.handler.sendEmptyMessage(1);
                            DoActionFragment.this.handler.sendEmptyMessage(0);
                            if (DoActionFragment.this.soundOn && DoActionFragment.this.actionIndex == 7 && DoActionFragment.this.actionSession.hasTip()) {
                                DoActionFragment.this.speakActionTip(true);
                                if (EventTracker.getInstance().isTtsDisabled(DoActionFragment.this.getActivity()) && !DoActionFragment.this.initialized && !EventTracker.isSoundDisabled(DoActionFragment.this.getActivity())) {
                                    SoundPlayer.getInstance(DoActionFragment.this.getActivity()).playSound(SoundPlayer.countdownId);
                                }
                            } else if (!DoActionFragment.this.initialized && !EventTracker.isSoundDisabled(DoActionFragment.this.getActivity())) {
                                SoundPlayer.getInstance(DoActionFragment.this.getActivity()).playSound(SoundPlayer.countdownId);
                            }
                        }
                        // Every rep-mode tick that does not end the action refreshes the
                        // remaining-time label, including the silent even ticks.
                        DoActionFragment.this.handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000L, 1000L);
    }

    /**
     * Ends the current action and moves the session one step on. A ding plays only when voice is
     * off but sound is on. The first action ever completed sets both the has_do_exercise and
     * first_exercise preferences.
     */
    private void onActionFinished() {
        if (!hasValidSession())
            return;
        if (EventTracker.getInstance().isTtsDisabled(getActivity()) && !EventTracker.isSoundDisabled(getActivity())) {
            SoundPlayer.getInstance(getActivity()).playSound(SoundPlayer.dingId);
        }
        if (!AppPrefs.getBoolean2(getActivity(), "has_do_exercise", false)) {
            AppPrefs.putBoolean2(getActivity(), "has_do_exercise", true);
            AppPrefs.putBoolean2(getActivity(), "first_exercise", true);
        }

        if (this.actionSession.actions.size() == 0) {
            finishAction();
            return;
        }
        // startTime accumulates the time spent. A timer finish, marked by hasSkipped from message
        // 2, counted the finishing tick too, so one tick is subtracted: a 30 s action ends with
        // actionProgressCount 31 and adds 30000 ms. A manual finish adds the full count.
        if (this.hasSkipped) {
            this.actionSession.startTime += (-1 + this.actionProgressCount) * 1000;
        } else {
            this.actionSession.startTime += this.actionProgressCount * 1000;
        }
        // Cleared so the next action's manual finish is not shortened.
        this.hasSkipped = false;
        this.currentState = STATE_RUNNING;
        // The index moves before the checks below. Reaching size - 1 means the last action is now
        // current, and the host listener is told. Reaching size means the workout is done.
        this.actionSession.index += 1;
        this.actionSession.reloadImagePath(getActivity());
        if (this.actionSession.index == -1 + this.actionSession.actions.size()) {
            try {
                if (ThirtyDayManager.getInstance(getActivity()).actionListener != null)
                    ThirtyDayManager.getInstance(getActivity()).actionListener.onFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A completed workout stores its level and day positions, the day's progress and the
        // accumulated startTime. It then marks the manager ready and issues an interrupting speak
        // call.
        if (this.actionSession.index == this.actionSession.actions.size()) {
            AppPrefs.putInt2(getActivity(), "tag_category_last_pos", ThirtyDayUtils.getDefaultLevel(getActivity()));
            AppPrefs.putInt2(getActivity(), "tag_level_last_pos", ThirtyDayUtils.getLevelPos(getActivity()));
            ThirtyDayUtils.saveDayProgress(getActivity());
            ThirtyDayUtils.setDaysDuring(getActivity(), ThirtyDayUtils.getDefaultLevel(getActivity()), ThirtyDayUtils.getLevelPos(getActivity()), ThirtyDayUtils.getDayPos(getActivity()), this.actionSession.startTime);

            ThirtyDayManager.getInstance(getActivity()).markReady();
            EventTracker.getInstance().speak(getActivity(), "", true);
        }
        // Progress is saved after the index moves, so it counts this action as completed.
        // finishAction then leaves with state 1.
        saveProgress();
        finishAction();
    }

    /**
     * Stretch sessions store nothing. Otherwise the day position is stored under the current
     * last-day key. When the level and day are known and the index is in range, the completed
     * percentage is stored too: index 3 of 8 actions stores 37 after integer division, and a
     * finished workout stores 100.
     */
    private void saveProgress() {
        if (!hasValidSession())
            return;
        if (this.actionSession.fromStretch)
            return;
        AppPrefs.putInt2(getActivity(), ThirtyDayUtils.getCurrentLastDayKey(getActivity()), ThirtyDayUtils.getDayPos(getActivity()));
        int actionsDuring = ThirtyDayUtils.getDayPos(getActivity());
        int level = ThirtyDayUtils.getLevelPos(getActivity());
        if (this.actionSession.actions != null && level != -1 && actionsDuring != -1 &&
                this.actionSession.actions.size() > 0 &&
                this.actionSession.index <= this.actionSession.actions.size()) {
            int total = this.actionSession.actions.size();
            int progress = (int) (100 * this.actionSession.index / total);
            ThirtyDayUtils.saveProgress(getActivity(), level, actionsDuring, progress);
        }
    }

    /**
     * State 1 is the code passed on after a normal action end.
     */
    private void finishAction() {
        handleNextStep(1);
    }

    /**
     * With a video player open, leaving waits for the interstitial callback, as in resumeExercise.
     * The player is released immediately, and adShown is recorded when an ad appeared. Without a
     * player, the fragment stops at once.
     */
    private void handleNextStep(final int nextState) {
        if (this.videoController != null) {
            boolean showingInterstitial = showInterstitial(new BLDoActionActivity.ActionCallback() {
                @Override
                public void onFinish() {
                    DoActionFragment.this.stopWithState(nextState);
                }
            });
            this.videoController.release();
            this.videoController = null;
            if (showingInterstitial && hasValidSession()) {
                this.actionSession.adShown = true;
            }
            return;
        }
        stopWithState(nextState);
    }

    /**
     * Returns true only when the tick listener intercepts. With a listener present, the callback
     * goes to intercept and is not called here. With no listener, a non-null callback runs
     * immediately and false is returned. Nothing happens once the fragment is detached.
     */
    public boolean showInterstitial(BLDoActionActivity.ActionCallback callback) {
        boolean shown = false;
        if (isAdded()) {
            if (ThirtyDayManager.getInstance(getActivity()).actionTickListener != null) {
                if (ThirtyDayManager.getInstance(getActivity()).actionTickListener.intercept(getActivity(), callback))
                    shown = true;
            } else if (callback != null) {
                callback.onFinish();
            }
        }
        return shown;
    }

    /**
     * Halts counting for this action and passes state to the listener. isStopped blocks ticks and
     * message 1, initialized is cleared so later speech is not blocked, and pending progress and
     * time-text messages are dropped.
     */
    private void stopWithState(int state) {
        if (!hasValidSession()) {
            return;
        }
        this.isStopped = true;
        this.initialized = false;
        this.actionProgressBar.setProgress(0);
        cancelTimer();
        this.handler.removeMessages(0);
        this.handler.removeMessages(3);
        if (this.listener != null) {
            this.listener.onPositionChanged(state);
        }
    }

    /**
     * The action's tick total depends on the exercise type: s counts the duration once, s1 twice
     * and any other type four times, so s1 with 10 reps gives 20. Elapsed ticks are subtracted,
     * and the value calculateProgress returns for this fragment is added.
     */
    private int getRemainingSeconds() {
        int actionDuration;
        if (this.actionSession.getCurrentInfo().type.equals("s")) {
            actionDuration = this.actionSession.getCurrentAction().duration;
        } else if (this.actionSession.getCurrentInfo().type.equals("s1")) {
            actionDuration = 2 * this.actionSession.getCurrentAction().duration;
        } else {
            actionDuration = 4 * this.actionSession.getCurrentAction().duration;
        }
        return actionDuration - this.actionProgressCount + calculateProgress(this);
    }

    /**
     * Adds the current action's fraction to the completed actions, on the 100-per-action scale.
     * Index 2 with 10 ticks against a calculateCurrent of 40 gives 200 + 25 = 225.
     */
    private int getSecondaryProgress() {
        int completed = this.actionSession.index * 100;
        return completed + (int) (100.0F * this.actionProgressCount / calculateCurrent());
    }

    /**
     * After the base reset, the next tick counts again instead of only animating the pause image.
     */
    @Override
    public void onReset() {
        super.onReset();
        this.currentState = STATE_RUNNING;
    }

    /**
     * Prepared means paused: ticks only animate the pause image until the user resumes.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        this.currentState = STATE_PAUSED;
    }

    /**
     * Stops the timer and frees both players and the video. It then removes every pending message
     * and posted tip, so none of them runs against a destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
        releaseAnimations();
        if (this.videoController != null) {
            this.videoController.release();
            this.videoController = null;
        }
        this.handler.removeCallbacksAndMessages(null);
        this.watchVideoInfoLayout = null;
    }

    /**
     * Current rep or second within the action, starting at 0. It reaches duration + 1 on the tick
     * that ends the action.
     */
    private int actionIndex;
    /**
     * Running ticks in the current action. bindViews resets it for each action, and pausing leaves
     * it untouched.
     */
    private int actionProgressCount;
    private final int STATE_START = 0;
    private final int STATE_ACTION = 1;
    private final int STATE_REST = 2;
    private final int STATE_COUNTDOWN = 3;
    private final int STATE_FINISH = 4;
    private final int STATE_SPEAK = 5;
    private final int STATE_TTS = 6;
    private final int STATE_VIDEO = 7;
    /**
     * These are the two values currentState takes.
     */
    private final int STATE_RUNNING = 10;
    private final int STATE_PAUSED = 11;
    private boolean isSimpleMode;
    /**
     * Copy of actionProgressCount taken each time a tip is queued.
     */
    private int savedProgress;
    private boolean soundOn;
    private Runnable speakRunnable;
    private boolean isTimeBased;
    private int pendingCount;
    private int extraCount;
    /**
     * Counts paused ticks to pace the pause animation. It is reset on each pause or resume.
     */
    private int restCounter;
    private int currentState = STATE_RUNNING;
    /**
     * Set by message 2 when the timer ends an action, so onActionFinished drops the finishing tick
     * from startTime.
     */
    private boolean hasSkipped;
    private boolean coachMode;
    private boolean videoRequested;
    /**
     * True only between a watchVideoButton tap and the player's onReady or onFail.
     */
    private boolean videoFromPause;
    /**
     * While true, running ticks, message 1 and message 4 do nothing.
     */
    private boolean isStopped = false;
    /**
     * Message codes: 0 progress bars, 1 running-animation frame, 2 timer finish, 3 remaining time,
     * 4 pause-animation frame, 5 count label, 6 delayed spoken count, 7 pause. The no-argument
     * Handler constructor binds it to the looper of the thread that created the fragment, which
     * keeps view work off the timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!DoActionFragment.this.hasValidSession()) {
                return;
            }
            // Skipped while paused, so the mm:ss label holds its last running value.
            if (msg.what == 3) {
                if (DoActionFragment.this.currentState == STATE_PAUSED || !DoActionFragment.this.hasValidSession()) {
                    return;
                }
                if (DoActionFragment.this.actionSession.getCurrentAction() == null) {
                    return;
                }
                DoActionFragment.this.updateTimeText();
                return;
            } else if (msg.what == 0) {
                if (DoActionFragment.this.currentState == STATE_PAUSED || !DoActionFragment.this.hasValidSession()) {
                    return;
                }
                DoActionFragment.this.actionProgressBar.setProgress(DoActionFragment.this.actionProgressCount);
                DoActionFragment.this.progressTop.setProgress(DoActionFragment.this.actionSession.index * 100);
                DoActionFragment.this.progressTop.setSecondaryProgress(DoActionFragment.this.getSecondaryProgress());
                DoActionFragment.this.progressPause.setProgress(DoActionFragment.this.actionSession.index * 100);
                DoActionFragment.this.progressPause.setSecondaryProgress(DoActionFragment.this.getSecondaryProgress());
                return;
            } else if (msg.what == 1 && !DoActionFragment.this.isStopped) {
                if (DoActionFragment.this.currentState == STATE_PAUSED || DoActionFragment.this.isStopped ||
                        DoActionFragment.this.readySmallHelper == null) {
                    return;
                }
                DoActionFragment.this.readySmallHelper.playIfAutoPlay();
                return;
            } else if (msg.what == 2) {
                DoActionFragment.this.hasSkipped = true;
                DoActionFragment.this.onActionFinished();
                return;
            } else if (msg.what == 4) {
                if (DoActionFragment.this.currentState == STATE_RUNNING || DoActionFragment.this.isStopped ||
                        DoActionFragment.this.readyBigHelper == null) {
                    return;
                }
                DoActionFragment.this.readyBigHelper.playIfAutoPlay();
                return;
            } else if (msg.what == 5) {
                if (DoActionFragment.this.currentState == STATE_PAUSED || DoActionFragment.this.actionSession.getCurrentAction() == null) {
                    return;
                }
                int countdown = DoActionFragment.this.actionIndex;
                if (countdown == 10) {
                    // two-digit counts need a wider label
                    ViewGroup.LayoutParams layoutParams = DoActionFragment.this.actionProgressText.getLayoutParams();
                    layoutParams.width = ThirtyDayUtils.dpToPx(DoActionFragment.this.getActivity(), 81.0F);
                    DoActionFragment.this.actionProgressText.setLayoutParams(layoutParams);
                }
                ThirtyDayUtils.setTextOrEmpty(DoActionFragment.this.actionProgressText, "" + countdown);
                return;
            } else if (msg.what == 6) {
                EventTracker.getInstance().speak(DoActionFragment.this.getActivity(), DoActionFragment.this.normalize("" + DoActionFragment.this.actionIndex), false);
                return;
            } else if (msg.what == 7) {
                DoActionFragment.this.pauseExercise();
                return;
            }
        }
    };

    int counter = 0;
}
