/*
 * Robolectric check that exercise id 1 gives the same name through the names map and through
 * ThirtyDayUtils.getActionName, and that the tips map holds the description text for that id
 * rather than the name.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExerciseMapsTest {

    @Test
    public void namesMapHoldsNamesAndTipsMapTheDescriptions() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Jumping Jacks", ExerciseMaps.getExerciseNames(context).get(1));
        assertEquals("Jumping Jacks", ThirtyDayUtils.getActionName(context, 1));
        assertTrue(ExerciseMaps.getExerciseTips(context).get(1).startsWith("Start with your feet together"));
    }
}
