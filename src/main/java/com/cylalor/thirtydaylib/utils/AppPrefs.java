/*
 * Stores app settings and running totals as key-value pairs in one private SharedPreferences file,
 * through synchronized static getters and setters. The plain put methods save with apply, which
 * returns at once and writes in the background, while the Commit variants write synchronously
 * before returning. The new-user flag and the workout, time and exercise counters are built on
 * these primitives and share the same file.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AppPrefs {


    private static final String PREFS_NAME = "thirtyDayFit";

    /**
     * Every accessor goes through here, so all keys live in the same file whichever Context is
     * passed.
     */
    private static synchronized SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized static int getInt2(Context ctx, String key, int defValue) {
        return getPrefs(ctx).getInt(key, defValue);
    }


    public synchronized static void putInt2(Context ctx, String key, int value) {
        getPrefs(ctx).edit().putInt(key, value).apply();
    }

    public synchronized static String getString2(Context ctx, String key, String defValue) {
        return getPrefs(ctx).getString(key, defValue);
    }

    public synchronized static void putString2(Context ctx, String key, String value) {
        getPrefs(ctx).edit().putString(key, value).apply();
    }

    /**
     * Unlike putString2, commit blocks until the value is written to disk; its boolean result is
     * ignored.
     */
    public synchronized static void putStringCommit(Context ctx, String key, String value) {
        getPrefs(ctx).edit().putString(key, value).commit();
    }

    public synchronized static boolean getBoolean2(Context ctx, String key, boolean defValue) {
        return getPrefs(ctx).getBoolean(key, defValue);
    }


    public synchronized static void putBoolean2(Context ctx, String key, boolean value) {
        getPrefs(ctx).edit().putBoolean(key, value).apply();
    }

    /**
     * Performs the same read as getInt2; the third argument is the default returned when the key
     * is missing.
     */
    public synchronized static int getIntValue(Context ctx, String key, int i) {
        return getPrefs(ctx).getInt(key, i);
    }

    public synchronized static void putIntApply(Context ctx, String key, int value) {
        getPrefs(ctx).edit().putInt(key, value).apply();
    }

    public synchronized static void putIntCommit(Context ctx, String key, int value) {
        getPrefs(ctx).edit().putInt(key, value).commit();
    }

    public synchronized static Long getLong2(Context ctx, String key, Long defValue) {
        return getPrefs(ctx).getLong(key, defValue);
    }


    public synchronized static void putLong2(Context ctx, String key, Long value) {
        getPrefs(ctx).edit().putLong(key, value).apply();
    }

    /**
     * Returns true only once on fresh storage: a missing key reads as "yes" and is then
     * overwritten with "no", so every later call returns false.
     */
    public static boolean consumeNewUserFlag(Context ctx) {
        boolean isNewUser = TextUtils.equals(AppPrefs.getString2(ctx, "is_new_user", "yes"), "yes");
        if (isNewUser) {
            AppPrefs.putString2(ctx, "is_new_user", "no");
        }
        return isNewUser;
    }

    /**
     * Reads as true when the flag has never been stored.
     */
    public static boolean hasOtherAudio(Context ctx) {
        return AppPrefs.getBoolean2(ctx, "has_other_audio", true);
    }

    public static int getTotalWorkouts(Context ctx) {

        return AppPrefs.getInt2(ctx, "total_workouts", 0);//获取运动总次数
    }

    public static void incrementTotalWorkouts(Context ctx) {

        // Read-modify-write through two synchronized calls: a stored 4 becomes 5, and an absent
        // key counts up from 0.
        AppPrefs.putInt2(ctx, "total_workouts", getTotalWorkouts(ctx) + 1);
    }

    public static long getTotalTime(Context ctx) {

        return AppPrefs.getLong2(ctx, "total_times", 0L);//获取运动总时间
    }


    public static void addTotalTime(Context ctx, long time) {
        // Adds the given time to the stored total, which starts from 0L when absent.
        AppPrefs.putLong2(ctx, "total_times", getTotalTime(ctx) + time);
    }

    public static int getTotalExerciseCount(Context ctx) {
        return AppPrefs.getInt2(ctx, "total_exercise_count", 0);//获取运动项目的总数量
    }


    public static void addTotalExerciseCount(Context ctx, int count) {
        AppPrefs.putInt2(ctx, "total_exercise_count", getTotalExerciseCount(ctx) + count);
    }
}
