/*
 * Sums step durations into milliseconds. In rest mode each step counts once plus 10; otherwise
 * type "s" or an unknown exercise counts once, "s1" twice and any other type four times. For
 * example, two steps of 30 with types "s" and "x" give 30+120=150, returned as 150000. Empty or
 * null input gives 0.
 */
package com.cylalor.thirtydaylib.utils;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import unnamed.ActionStep;
import unnamed.ExerciseInfo;

public class WorkoutDurationUtils {

	public static long calculateWorkoutDuration(List<ActionStep> actionSteps, Map<Integer, ExerciseInfo> map, boolean isRestTime) {
		long duration = 0;
		try {
			if (null != map && null != actionSteps) {
				if (actionSteps.size() > 0) {
					for(ActionStep step : actionSteps){
						ExerciseInfo exerciseInfo = map.get(step.actionId);
						if(exerciseInfo == null || isRestTime || TextUtils.equals("s", exerciseInfo.type)){
							duration = duration + step.duration;
						} else if(TextUtils.equals("s1", exerciseInfo.type)) {
							duration = duration + 2 * step.duration;
						} else {
							duration = duration + 4 * step.duration;
						}
						if (isRestTime) {
							duration = duration + 10;
						}
					}
					duration = duration * 1000;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}
}
