/*
 * Robolectric tests of the meal plan: the main activity's grid of days and the per-day page it
 * opens for a result. openPlan builds the main activity and drains the main looper, and grid
 * forces a layout so that cells get bound view holders. The finished-day test walks the whole
 * round trip, because Robolectric does not deliver the day page's result by itself. It taps a
 * cell, builds the day page from the recorded intent, finishes the day, presses back, and then
 * hands the result to the main activity with receiveResult.
 */
package com.zj.lib.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.zj.lib.recipes.adapter.DaysGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecipesMainActivityTest {

    private RecipesMainActivity openPlan() {
        RecipesMainActivity main = Robolectric.buildActivity(RecipesMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private RecyclerView grid(Activity main) {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition returns null. A height of 4000 px leaves room for the
        // cells these tests read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return grid;
    }

    private View finishedMark(RecyclerView grid, int position) {
        // The position must already be bound by a grid call, or else the holder lookup yields
        // null.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.finished_image);
    }

    /** Issue 10 jobs 1 and 2: grid of 30 days; a day finished on its page shows finished after coming back. */
    @Test
    public void dayFinishedOnItsPageShowsFinishedOnTheGrid() {
        RecipesMainActivity main = openPlan();
        RecyclerView grid = grid(main);
        assertEquals(30, grid.getAdapter().getItemCount());
        // Position 2 is the third day, and it starts unmarked.
        assertEquals(View.GONE, finishedMark(grid, 2).getVisibility());

        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecipesDayActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<RecipesDayActivity> dayController =
                Robolectric.buildActivity(RecipesDayActivity.class, started.intent).setup();
        RecipesDayActivity day = dayController.get();
        RecyclerView meals = (RecyclerView) day.findViewById(R.id.recyclerView);
        assertEquals(3 + 2, meals.getAdapter().getItemCount());

        day.findViewById(R.id.fab_finished).performClick();
        // Finishing the day shows a dialog, which is found as the latest alert dialog Robolectric
        // recorded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // Back goes through onKeyDown so that the day page's own back handling sets the result.
        day.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(day).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(day).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // grid is called again to rebind after the result. Position 3 staying hidden shows that
        // only the visited day changed.
        assertEquals(View.VISIBLE, finishedMark(grid(main), 2).getVisibility());
        assertEquals(View.GONE, finishedMark(grid(main), 3).getVisibility());
    }

    /** Issue 10 job 3: back leaves the plan for the home screen the app configured at start. */
    @Test
    public void backReturnsToTheHome() {
        RecipesMainActivity main = openPlan();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("loseweight.weightloss.absworkout.LWIndexActivity", next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Day state: finishing then un-finishing a day on its page reports no change and dialogs only once. */
    @Test
    public void toggledBackDayReportsNoChange() {
        RecipesMainActivity main = openPlan();
        grid(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        RecipesDayActivity day = Robolectric.buildActivity(RecipesDayActivity.class, intent).setup().get();
        View fab = day.findViewById(R.id.fab_finished);
        fab.performClick();
        // After this dismissal the latest dialog stays this one unless the second tap opens
        // another, so isShowing being false proves that the second tap opened none.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        fab.performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        day.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Finished and then un-finished counts as no change, so the page reports RESULT_CANCELED
        // instead of RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(day).getResultCode());
    }

    /** The grid has as many cells as the plan has days, not a fixed 30. */
    @Test
    public void gridCountsTheDaysItHolds() {
        // The main activity serves only as a context here. With null data the adapter counts 0
        // cells.
        DaysGridAdapter adapter = new DaysGridAdapter(openPlan(), null);
        assertEquals(0, adapter.getItemCount());
    }
}
