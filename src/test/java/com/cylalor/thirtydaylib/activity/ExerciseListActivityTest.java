/*
 * Robolectric tests of the exercise list screen and the preview it opens. open passes a category
 * index as an extra, then alternates short sleeps with main-looper idling until the list adapter
 * has rows, since the rows arrive only after work off the main thread posts back. One test taps
 * the first row, takes the recorded intent and builds the preview from it. The other appends a
 * category to the manager singleton before opening it by index.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import unnamed.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the list as the drawer's Instructions item does and waits for its loader. */
    private ListView open(int category) throws InterruptedException {
        Intent intent = new Intent(context, ExerciseListActivity.class)
                .putExtra(ExerciseListActivity.EXTRA_PAGE_NAME, category);
        ExerciseListActivity activity = Robolectric.buildActivity(ExerciseListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // At most 100 rounds of 20 ms, about 2 s. If the rows never arrive, the list is returned
        // as it is and the caller's count assertion fails.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            // The sleep gives the background work time to finish, and idling then runs whatever it
            // posted to the main thread.
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    @Test
    public void tappedExerciseShowsItsPictureAndDescription() throws InterruptedException {
        ListView list = open(ExerciseListActivity.MODE_FIRST);
        assertEquals(10, list.getAdapter().getCount());
        // A null view with position 0 and id 0 is enough to fire the list's item-click listener
        // for the first row.
        list.performItemClick(null, 0, 0);
        ExerciseListActivity activity = (ExerciseListActivity) list.getContext();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the category's whole list of ten exercises, not just the tapped one.
        assertEquals(10, ((ArrayList<?>) intent.getSerializableExtra("action_list")).size());

        ActionPreviewActivity preview = Robolectric.buildActivity(ActionPreviewActivity.class, intent).setup().get();
        ImageView picture = preview.findViewById(R.id.iv_action);
        // The preview's picture also loads after the activity starts, so it is polled the same
        // way.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(picture.getDrawable());
        assertEquals("Jumping Jacks", ((Toolbar) preview.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(((TextView) preview.findViewById(R.id.tv_description)).getText().toString()
                .startsWith("Start with your feet together"));
    }

    @Test
    public void aCategoryPastTheFirstListsItsExercises() throws InterruptedException {
        Category second = new Category();
        second.name = "Second";
        // Reusing the first category's exercises makes the expected count 10 here too.
        second.exercises = ThirtyDayManager.getInstance(context).categories.get(0).exercises;
        ThirtyDayManager.getInstance(context).categories.add(second);

        // Index 1 reaches the added category only if the manager held exactly one category before
        // the add.
        ListView list = open(1);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Second", ((Toolbar) ((ExerciseListActivity) list.getContext()).findViewById(R.id.toolbar)).getTitle().toString());
    }
}
