/*
 * Thin static wrappers that fetch the exercise name and tip maps, keyed by integer id, from the
 * ExercisesUtils instance for a context.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;

import com.zj.lib.guidetips.ExercisesUtils;

import java.util.Map;

public class ExerciseMaps {
    public static Map<Integer, String> getExerciseNames(Context context) {
        return ExercisesUtils.getInstance(context).getExerciseNames();
    }

    public static Map<Integer, String> getExerciseTips(Context context) {
        return ExercisesUtils.getInstance(context).getTipsMap();
    }
}
