/*
 * Builds a dialog for the exercise at index pos of the given step list: a frame animation played
 * by ActionPlayer, the step's count with an " s" suffix for timed moves, and its description,
 * titled with the exercise's name from ThirtyDayManager's tips. The list and animation map come in
 * through the constructor; when the framework recreates the fragment through the empty
 * constructor, onCreate dismisses it at once. The player made in onCreateDialog lives until
 * onDestroy releases it.
 */
package loseweight.weightloss.absworkout.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.utils.ActionPlayer;
import com.cylalor.thirtydaylib.utils.ExerciseMaps;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import java.util.ArrayList;
import java.util.Map;

import loseweight.weightloss.absworkout.R;
import unnamed.ActionList;
import unnamed.ActionStep;
import unnamed.ExerciseInfo;

/**
 * One exercise of the day's list: its name, count, animation and description.
 */
public class ExerciseInfoDialog extends DialogFragment {

    private final ArrayList<ActionStep> actions;
    private final Map<Integer, ActionList> actionImages;
    private final int pos;
    private final boolean isStretch;
    private ActionPlayer player;

    public ExerciseInfoDialog(ArrayList<ActionStep> actions, Map<Integer, ActionList> actionImages,
                              int pos, boolean isStretch) {
        this.actions = actions;
        this.actionImages = actionImages;
        this.pos = pos;
        this.isStretch = isStretch;
    }

    /**
     * The framework's form, used when it recreates the dialog. It has no list to show then, so
     * onCreate closes it.
     */
    public ExerciseInfoDialog() {
        this(null, null, 0, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With dialog display off, the framework builds no dialog, so onCreateDialog never reads
        // the null list.
        if (actions == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ActionStep step = actions.get(pos);
        ExerciseInfo info = ThirtyDayManager.getInstance(getActivity()).getExerciseTips().get(step.actionId);
        // A move is timed when the whole list is a stretch routine or its tip's type is "s"; a
        // missing tip counts as reps unless isStretch.
        boolean timed = isStretch || (info != null && "s".equals(info.type));

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = ThirtyDayUtils.dpToPx(getActivity(), 20);
        content.setPadding(padding, padding, padding, padding);

        ImageView image = new ImageView(getActivity());
        int width = ThirtyDayUtils.dpToPx(getActivity(), 240);
        int height = ThirtyDayUtils.dpToPx(getActivity(), 180);
        content.addView(image, new LinearLayout.LayoutParams(width, height));
        player = new ActionPlayer(getActivity(), image, width, height, "ExerciseInfoDialog");
        // The animation frames are looked up by the step's actionId in the map passed in.
        player.setActions(actionImages.get(step.actionId));
        player.showFirstFrame();
        // The first frame shows at once, then the animation runs.
        player.setPaused(false);

        TextView count = new TextView(getActivity());
        // For a duration of 30 this reads "x30 s" when timed and "x30" otherwise.
        count.setText("x" + step.duration + (timed ? " s" : ""));
        content.addView(count);

        TextView description = new TextView(getActivity());
        description.setText(ExerciseMaps.getExerciseTips(getActivity()).get(step.actionId));
        content.addView(description);

        // With no tip entry the title is empty; the OK button only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(info != null ? info.title : "")
                .setView(content)
                .setPositiveButton(R.string.OK, null)
                .create();
    }

    @Override
    public void onDestroy() {
        // player is set only once onCreateDialog has run, so a fragment dismissed in onCreate
        // arrives here with null.
        if (player != null) {
            player.destroy();
        }
        super.onDestroy();
    }
}
