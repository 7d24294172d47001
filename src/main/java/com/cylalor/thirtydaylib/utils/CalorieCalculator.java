/*
 * Estimates calories burned in a workout from elapsed time, a workout cost value, weight, birth
 * date and the stored gender, rounded to one decimal and never negative. getCalories uses the real
 * profile when weight and birth date are both set. Otherwise it falls back to getCaloriesInt,
 * which uses a fixed weight and birth time and truncates the result to a whole number.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Calendar;

import unnamed.WeightDataStore;

public class CalorieCalculator {

    /**
     * Multiplier in the cost formula; it is public and mutable, so changing it rescales every
     * result.
     */
    public static int metValue = 13;

    /**
     * Example with gender 1, costTotalHYE 32, age 30, 60 kg and 240 s: condition1 is 2 minutes, so
     * h is 1. 13*32*8/60 is integer math giving 55; times 1.15 is 63.25; minus 9 and 12 gives
     * 42.25; the 80% branch then yields 33.8. An age of 0 or less gives 0.
     */
    public static double calculateCalories(Context c, double seconds, double kg, long birthDay, int costTotalHYE, int currentPauseTimeSecond) {
        double allCalories;
        try {
            double calories = 0;
            int gender = AppPrefs.getIntValue(c, "user_gender", 2);
            int age = getAge(birthDay);
            if (age > 0) {
                double minutes = seconds / 60;
                // Integer division, so 40/16 gives 2; a shorter session scales by minutes over
                // condition1, e.g. 1 minute against 2 gives h = 0.5.
                double condition1 = costTotalHYE / 16;
                // 训练时长不足 condition1 分钟时按比例折算
                float h = (minutes < condition1 && condition1 != 0) ? ((float) minutes / (float) condition1) : 1;

                double costTotal;
                if (gender == 1) {
                    costTotal = metValue * costTotalHYE * 8 / 60 * 1.15 - age * 0.3 - 0.2 * kg;
                } else {
                    costTotal = metValue * costTotalHYE * 8 / 60 * 1.15 * 186.0 / 200.0 - age * 0.3 - 0.2 * kg;
                }
                costTotal *= h;

                // Takes 70% when ThirtyDayUtils.isInvalidIndex flags the pause value, and 80%
                // otherwise.
                double toatalPlay = ThirtyDayUtils.isInvalidIndex(currentPauseTimeSecond) ? (costTotal * 70 / 100) : (costTotal * 80 / 100);
                calories = toatalPlay;
            }

            // 保留 1 位小数
            BigDecimal bigDecimal = new BigDecimal(calories);
            allCalories = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue();

            if (allCalories < 0) {
                allCalories = 0;
            }
        } catch (ArithmeticException e) {
            e.printStackTrace();
            allCalories = 0;
        }
        return allCalories;
    }

    /**
     * Without a complete profile, playTime is cut to whole seconds before getCaloriesInt runs;
     * otherwise milliseconds become fractional seconds.
     */
    public static double getCalories(Context context, long playTime, int playMET, int pauseCount) {
        if (!isProfileComplete(context)) {
            return getCaloriesInt(context, playTime / 1000, playMET, pauseCount);
        }
        return calculateCalories(context, playTime / 1000.0, WeightDataStore.getLatestWeight(context),
                AppPrefs.getLong2(context, "user_birth_date", (long) 0), playMET, pauseCount);
    }

    public static int getCaloriesInt(Context context, long playTime, int playMET, int pauseCount) {
        return (int) calculateCalories(context, playTime, 121.25, 631152000000L, playMET, pauseCount);
    }

    /**
     * Counts calendar years only, ignoring where the birthday falls within the year; 0 millis
     * yields age 0 and therefore zero calories.
     */
    private static int getAge(long birthTimeMillis) {
        int age = 0;
        if (birthTimeMillis != 0L) {
            Calendar birthCalendar = Calendar.getInstance();
            birthCalendar.setTimeInMillis(birthTimeMillis);
            int year = birthCalendar.get(Calendar.YEAR);
            Calendar curCalendar = Calendar.getInstance();
            curCalendar.setTimeInMillis(System.currentTimeMillis());
            int curYear = curCalendar.get(Calendar.YEAR);
            age = curYear - year;
        }

        return age;
    }

    public static boolean isProfileComplete(Context context) {
        double lastWeight = WeightDataStore.getLatestWeight(context);
        long birthday = AppPrefs.getLong2(context, "user_birth_date", (long) 0);
        return birthday > 0 && lastWeight > 0;
    }
}
