/*
 * Plain JUnit check of workout duration. The map ties each step's action id to an exercise type,
 * and calculateWorkoutDuration sums the steps in milliseconds, with a flag that adds rest time.
 */
package com.cylalor.thirtydaylib.utils;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActionStep;
import unnamed.ExerciseInfo;

import static org.junit.Assert.assertEquals;

public class WorkoutDurationUtilsTest {

    /**
     * Only the action id and the duration are set. By the expected totals, duration is seconds for
     * type "s" and a repeat count for the other two types.
     */
    private static ActionStep step(int id, int duration) {
        ActionStep step = new ActionStep();
        step.actionId = id;
        step.duration = duration;
        return step;
    }

    private static ExerciseInfo info(String type) {
        ExerciseInfo info = new ExerciseInfo();
        info.type = type;
        return info;
    }

    @Test
    public void timedCountsOnceAndRepeatsByTheirPace() {
        Map<Integer, ExerciseInfo> map = new HashMap<>();
        map.put(1, info("s"));
        map.put(2, info("s1"));
        map.put(3, info(""));
        // 30 s timed + 10 reps at 2 s + 5 reps at 4 s, in milliseconds
        assertEquals(70_000, WorkoutDurationUtils.calculateWorkoutDuration(
                Arrays.asList(step(1, 30), step(2, 10), step(3, 5)), map, false));
        // with rest time: every step counts its own figure plus 10 s of rest
        assertEquals(75_000, WorkoutDurationUtils.calculateWorkoutDuration(
                Arrays.asList(step(1, 30), step(2, 10), step(3, 5)), map, true));
    }
}
