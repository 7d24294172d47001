/*
 * Checks LevelListAdapter.getCurrentDay against progress saved through ThirtyDayUtils. The adapter
 * is built with null for everything except the context, so the test depends on getCurrentDay
 * reading only the saved preferences.
 */
package unnamed;

import android.content.Context;

import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LevelListAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private int currentDay() {
        return new LevelListAdapter(context, null, null, null).getCurrentDay();
    }

    @Test
    public void currentDayIsTheFirstUnfinishedDayFromTheLastSavedOne() {
        assertEquals(0, currentDay());

        // Counting from the saved last day 1, days 1 and 2 are at 100 and day 3 is at 40 under
        // first argument 0, so the result is 3; the 100 saved for day 3 under first argument 1
        // does not make it finished.
        AppPrefs.putInt2(context, ThirtyDayUtils.getCurrentLastDayKey(context), 1);
        ThirtyDayUtils.saveProgress(context, 0, 1, 100);
        ThirtyDayUtils.saveProgress(context, 0, 2, 100);
        ThirtyDayUtils.saveProgress(context, 0, 3, 40);
        ThirtyDayUtils.saveProgress(context, 1, 3, 100);
        assertEquals(3, currentDay());

        // Once all 30 days under first argument 0 are at 100, no day is left unfinished and the
        // result is -1.
        for (int day = 0; day < 30; day++) {
            ThirtyDayUtils.saveProgress(context, 0, day, 100);
        }
        assertEquals(-1, currentDay());
    }
}
