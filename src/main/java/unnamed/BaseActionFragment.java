/*
 * Base for screens that run inside an exercise session, with hooks that subclasses override for
 * setup, pause, resume, refresh and release. initViews only looks up views; initData then takes
 * the host's ExerciseState when the host is a BLDoActionActivity and calls setupViews, so
 * setupViews can use actionSession in that case. It also turns the session's steps into weighted
 * duration totals.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import loseweight.weightloss.absworkout.base.BaseFragment;

public abstract class BaseActionFragment extends BaseFragment {

    public boolean initialized;
    public StepListener listener;

    /**
     * The host activity's own state object, set in initData; stays null under any other host.
     */
    protected BLDoActionActivity.ExerciseState actionSession;

    @Override
    public void initViews() {
        bindViewsFromActivity();
    }

    @Override
    public void initData() {
        if (getActivity() instanceof BLDoActionActivity) {
            this.actionSession = ((BLDoActionActivity) getActivity()).state;
        }
        setupViews();
    }

    /** Looks up the layout's views. */
    public abstract void bindViewsFromActivity();

    /** Wires the views to the session and starts the screen; runs once the session is bound. */
    public void setupViews() {
    }

    /** The host activity went to the background. */
    public void onHostPause() {
    }

    /** The host activity came back after onHostPause. */
    public void onHostResume() {
    }

    /**
     * Null becomes an empty string; other text is lowercased using the default locale.
     */
    protected String normalize(String s) {
        return s != null ? s.toLowerCase() : "";
    }

    /**
     * True only while the fragment is attached and the session has its action list, current action
     * and current info.
     */
    protected boolean hasValidSession() {
        return isAdded() && actionSession != null
                && actionSession.actions != null
                && actionSession.getCurrentAction() != null
                && actionSession.getCurrentInfo() != null;
    }

    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    /**
     * Sums weighted durations from the session's index to the end: type "s" counts once, "s1"
     * twice, any other type four times. The step at the index counts only when currentFragment is
     * a ReadyRestFragment; each later step adds 10 more when fromStretch is set. Example: index 0,
     * steps [20 of "s", 15 of "s1"], not ready rest, fromStretch: 15*2 + 10 = 40.
     */
    protected int calculateProgress(Fragment currentFragment) {
        int res = 0;
        if (actionSession.actions != null) {
            int actionDuration = 1;
            boolean isFirstFragment = currentFragment instanceof ReadyRestFragment;
            if (isFirstFragment) {
                // ready rest阶段，当前动作尚未开始
                actionDuration = 0;
            }
            for (int i = actionSession.index; i < actionSession.actions.size(); i++) {
                ActionStep action = actionSession.actions.get(i);
                // Step info is looked up by the step's actionId, not by its position.
                ExerciseInfo info = actionSession.actionInfos.get(action.actionId);
                if (i == actionSession.index) {
                    if (actionDuration == 0) {
                        // 如果是ready rest，将当前动作的时长计入进度
                        if (info.type.equals("s")) {
                            res += action.duration;
                        } else if (info.type.equals("s1")) {
                            res += action.duration * 2;
                        } else {
                            res += action.duration * 4;
                        }
                    }
                } else {
                    if (info.type.equals("s")) {
                        res += action.duration;
                    } else if (info.type.equals("s1")) {
                        res += action.duration * 2;
                    } else {
                        res += action.duration * 4;
                    }
                    if (actionSession.fromStretch) {
                        res += 10;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Weighted duration of the current step with the same multipliers, read from currentAction and
     * currentInfo; expects actionSession to be set. Example: duration 15 of type "s1" gives 30.
     */
    protected int calculateCurrent() {
        int res = 0;
        ActionStep action = actionSession.currentAction;
        ExerciseInfo info = actionSession.currentInfo;
        if (info.type.equals("s")) {
            res += action.duration;
        } else if (info.type.equals("s1")) {
            res += action.duration * 2;
        } else {
            res += action.duration * 4;
        }
        return res;
    }

    public void refresh() {
    }

    public void onPrepared() {

    }

    public void onReset() {

    }

    public void clearListener() {
        this.listener = null;
    }

    public static interface StepListener {

        void onPositionChanged(int curIndex);

    }

    public void release() {
    }
}
