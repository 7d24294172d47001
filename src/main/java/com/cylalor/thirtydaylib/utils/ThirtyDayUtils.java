/*
 * Static helpers that keep the state of thirty-day exercise plans in AppPrefs, read bundled
 * assets, and format days, durations and text for display. The current plan pairs a body-part
 * index fixed at 0 with the stored level position. buildLastDayKey turns that pair into the key
 * where saveDayProgress records the furthest finished day, with its timestamp under
 * getLastUpdateKey. Per-action percentages live as one JSON array under exercise_progress, read
 * and written whole through loadProgressMap and progressMapToJson with keys of the form
 * level-action. Per-day durations are a 30-entry comma-separated string under a buildDaysDuringKey
 * key, and action names and titles are cached on the ThirtyDayManager singleton on first use.
 */
package com.cylalor.thirtydaylib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zj.lib.guidetips.BitmapInputStream;
import com.zj.lib.tts.EventTracker;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.obrobex.firebase_analytics.FirebaseEventLogger;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdLogger;
import unnamed.AppConstants;
import unnamed.DayProgress;

public class ThirtyDayUtils {
    /**
     * Returns a value from 0 to maxOpen - 1 using a new Random on each call; maxOpen must be
     * positive or nextInt throws.
     */
    public static int randomInt(int maxOpen) {
        Random r = new Random();
        return r.nextInt(maxOpen);
    }

    /**
     * Because getDefaultLevel always returns 0, this is bodyPartNames[0] plus levelNames[current
     * level position]; an out-of-range position yields an empty key.
     */
    public static String getCurrentLastDayKey(Context context) {
        return buildLastDayKey(getDefaultLevel(context), getLevelPos(context));
    }

    /**
     * Scans the stored array for the first object whose level and day fields both match and
     * returns its progress. Returns 0 when nothing is stored or nothing matches, and also on any
     * JSONException, which abandons the scan.
     */
    public static int getExerciseProgress(Context c, int level, int dayPos) {
        int progress = 0;
        String heartRateProgresses = AppPrefs.getString2(c, "exercise_progress", "");
        if (!TextUtils.isEmpty(heartRateProgresses)) {
            try {
                JSONArray array = new JSONArray(heartRateProgresses);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    if (data != null) {
                        int r = data.getInt("level");
                        int d = data.getInt("day");
                        if (r == level && d == dayPos) {
                            progress = data.getInt("progress");
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return progress;
    }

    public static void setTextOrEmpty(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            textView.setText(text);
        }
    }

    /**
     * Always 0, so the checks against -1 on it always pass and the body-part index of the current
     * key is fixed.
     */
    public static int getDefaultLevel(Context c) {
        return 0;
    }
    /**
     * 获得上一次成功完成动作后的更新时间
     */
    public static long getLastUpdateTime(Context c) {
        return AppPrefs.getLong2(c, getLastUpdateKey(getCurrentLastDayKey(c)), 0L);
    }

    /**
     * 保存截止目前为止，最后一个完成的day
     */
    public static void saveDayProgress(Context c) {
        try {
            if (getDefaultLevel(c) != -1 && getLevelPos(c) != -1 && getDayPos(c) != -1) {
                int savedDay = getSavedDayCount(c);
                int day = getDayPos(c);
                // Only moves forward: with 4 saved, day 6 writes 6 and a new timestamp, while day
                // 3 leaves both untouched.
                if (day > savedDay) {
                    String key = getCurrentLastDayKey(c);
                    AppPrefs.putInt2(c, key, day);
                    AppPrefs.putLong2(c, getLastUpdateKey(key), DateUtils.getUtcTimeMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetProgress(Context context) {
        String key = getCurrentLastDayKey(context);
        // -1 is the same value getSavedDayCount returns when nothing was saved, so the plan reads
        // as not started.
        AppPrefs.putInt2(context, key, -1);
        int currLevel = getLevelPos(context);
        // Also drops this level's per-action percentages from the shared progress JSON.
        clearLevelProgress(context, currLevel);
        AppPrefs.putLong2(context, getLastUpdateKey(key), DateUtils.getUtcTimeMillis());
        ThirtyDayManager.getInstance(context.getApplicationContext()).categories = new ArrayList<>();
        ThirtyDayManager.getInstance(context.getApplicationContext()).loadCategories();
    }
    public static String getLastUpdateKey(String key) {
        return key + "_last_update";
    }

    /**
     * The first index selects from bodyPartNames and the second from levelNames; either out of
     * range returns an empty string instead of throwing.
     */
    public static String buildLastDayKey(int levelPos, int dayPos) {
        if (levelPos >= 0 && levelPos < AppConstants.bodyPartNames.length && dayPos >= 0 && dayPos < AppConstants.levelNames.length) {
            return AppConstants.bodyPartNames[levelPos] + "_" + AppConstants.levelNames[dayPos] + "_lastday";
        }
        return "";
    }

    public static int getLevelPos(Context c) {
        return AppPrefs.getInt2(c, "tag_level_pos", 0);
    }


    public static void setLevelPos(Context c, int pos) {
        AppPrefs.putInt2(c, "tag_level_pos", pos);
    }

    public static int getDayPos(Context c) {
        return AppPrefs.getInt2(c, "tag_day_pos", -1);
    }

    public static int getLastLevelPos(Context c) {
        return AppPrefs.getInt2(c, "tag_level_last_pos", -1);
    }

    /**
     * 获得最后储存到哪一天了，返回0-29
     */
    public static int getSavedDayCount(Context c) {
        // Returns -1 when nothing is stored under the current key, which getCompletePercent maps
        // to 0 percent.
        return AppPrefs.getInt2(c, getCurrentLastDayKey(c), -1);
    }

    /**
     * 获得最长的ready时间
     */
    public static int getMaxReadyTime(Context c) {
        return AppPrefs.getInt2(c, "max_ready_time", 10);
    }

    public static void setMaxReadyTime(Context c, int maxReadyTime) {
        AppPrefs.putInt2(c, "max_ready_time", maxReadyTime);
    }

    public static int getMaxRestTime(Context c) {
        return AppPrefs.getInt2(c, "max_rest_time", 30);
    }


    public static void setMaxRestTime(Context c, int maxRestTime) {
        AppPrefs.putInt2(c, "max_rest_time", maxRestTime);
    }

    public static int dpToPx(Context mContext, float px) {
        // Scales by screen density and adds 0.5 before truncating, which rounds to nearest for
        // non-negative input: 10 at density 2.625 gives 26.25 + 0.5 = 26.75, so 26.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (px * scale + 0.5f);
    }

    /**
     * Finds the actionImages.json entry for the id and returns one path per frame, numbered from
     * 1: an entry with images 3 for id 12 gives td_action_log/12/1 through /3.
     */
    public static ArrayList<String> getActionImagePaths(Context context, int actionId) {
        ArrayList<String> listItems = new ArrayList<String>();
        try {
            String json = readAsset(context, "td_body/actionImages.json");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int actionId2 = jsonObject.getInt("actionId");
                if (actionId2 == actionId) {
                    int images = jsonObject.getInt("images");
                    for (int j = 1; j < 1 + images; j++) {
                        listItems.add("td_action_log/" + actionId2 + "/" + j);
                    }
                    return listItems;
                }
            }

        } catch (Exception e) {
            // Reached when the asset is missing (readAsset rethrows as RuntimeException) or the
            // JSON is malformed; the list is still empty here, as it is when no entry matches.
            AnalyticsUtils.logException(context, "App-getLevelData", e, false);
            e.printStackTrace();
        }
        return listItems;
    }

    public static Uri getIconUri(String key) {
        Uri mUri = null;
        try {
            mUri = Uri.parse("file:///android_asset/" + key + "/icon.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUri;
    }

    /**
     * Returns the whole asset decoded as UTF-8; an IOException, such as a missing path, surfaces
     * as an unchecked RuntimeException that callers must catch.
     */
    public static String readAsset(Context context, String path) {
        try {
            //Return an AssetManager instance for your application's package
            InputStream is = context.getAssets().open(path);
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            String text = new String(buffer, "UTF-8");

            return text;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getCompletePercent(Context activity) {
        double percentAllLevel = 0;
        try {
            // Reads the same key with the same -1 default as getSavedDayCount.
            int savedDays = AppPrefs.getInt2(activity, ThirtyDayUtils.getCurrentLastDayKey(activity), -1);
            // The day count is zero-based and the plan has 30 days: 9 saved gives 10 * 100 / 30 =
            // 33.33, nothing saved gives 0, and 29 saved gives 100.
            double percent = (savedDays + 1) * 100.0 / 30;
            // English symbols keep a dot as decimal separator so parseDouble accepts the text; the
            // value is rounded to one decimal (33.3) and then truncated by the int cast (33).
            percentAllLevel = Double.parseDouble(new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH)).format(percent));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) percentAllLevel;
    }


    public static String getDayTitle(Context context, int dayPos) {
        String s = "";
        if (dayPos == -1) {
            s = "";
        } else {
            try {
                // Ukrainian picks the string by day number: days 1 and 10-85 use dayx1, days 2-9
                // use dayx2, and any day above 85 stays empty; dayPos 4 is day 5, so dayx2.
                if (TextUtils.equals(context.getResources().getConfiguration().locale.getLanguage(), "uk")) {
                    if ((dayPos + 1) == 1 || ((dayPos + 1) >= 10 && (dayPos + 1) <= 85)) {
                        s = context.getString(R.string.dayx1, (dayPos + 1) + "");
                    } else if ((dayPos + 1) >= 2 && (dayPos + 1) <= 9) {
                        s = context.getString(R.string.dayx2, (dayPos + 1) + "");
                    }
                } else {
                    s = context.getString(R.string.dayx, (dayPos + 1) + ""); //第xx天
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }


    public static void shareText(Context context, String shareTitle, String shareDesc) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareDesc);
        shareIntent.setType("text/plain");
        context.startActivity(shareIntent);
    }


    public static void openYoutube(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Targets the YouTube app first; if startActivity throws, for example because that app
            // is not installed, the catch retries without a package so any app that views the URL
            // can open it.
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                e.printStackTrace();
            } catch (Exception e2) {
                // A second failure, such as no app able to view the URL, is only printed.
                e2.printStackTrace();
            }
        }
    }

    public static Bitmap loadBitmapFromAssets(Context context, String path) {
        Bitmap bitmap = null;
        InputStream bitmapIs = null;
        try {
            bitmapIs = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(new BitmapInputStream(bitmapIs));
            // A null result is logged and tracked but still returned as null.
            if (bitmap == null) {
                AdLogger.getInstance().log(context, "图片解析Exception: bitmap == null");
                AnalyticsUtils.trackEvent(context, "图片解析", "Exception", "bitmap == null");
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the first stream is closed, GC is requested and decoding is
            // retried once from a fresh stream; a second OutOfMemoryError returns null, while
            // other retry failures leave bitmap null.
            AdLogger.getInstance().log(context, "图片解析OutOfMemoryError:" + e.getMessage());
            AnalyticsUtils.trackEvent(context, "图片解析", "OutOfMemoryError", e.getMessage());
            if (bitmapIs != null) {
                try {
                    bitmapIs.close();
                } catch (Exception ex) {
                    e.printStackTrace();
                }
            }

            System.gc();
            System.gc();

            // retry once after freeing memory
            try {
                // Reassigning bitmapIs lets the finally block close the retry stream too.
                bitmapIs = context.getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(new BitmapInputStream(bitmapIs));
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            e.printStackTrace();
        } catch (Exception e) {
            AdLogger.getInstance().log(context, "图片解析Exception:" + e.getMessage());
            AnalyticsUtils.trackEvent(context, "图片解析", "Exception", e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return in the retry handler.
            if (bitmapIs != null) {
                try {
                    bitmapIs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A recycled bitmap is treated as no bitmap, so callers only need a null check.
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Parses each comma-separated entry into a Long, one per slot; an entry that is not a number
     * makes parseLong throw NumberFormatException, which is not caught here.
     */
    public static ArrayList<Long> getDaysDuring(Context context, int levelPos, int dayPos) {
        ArrayList<Long> daysDuringT = new ArrayList<>();
        String[] daysDuringA = getDaysDuringArray(context, levelPos, dayPos);
        for (String mDaysDuringA : daysDuringA) {
            daysDuringT.add(Long.parseLong(mDaysDuringA));
        }
        return daysDuringT;
    }

    private static String[] getDaysDuringArray(Context context, int levelPos, int dayPos) {
        // Default of 30 zero entries, used when either index is negative or nothing has been
        // stored.
        String daysDuringStr = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        // buildDaysDuringKey does not range-check, so indices past the ends of bodyPartNames or
        // levelNames throw ArrayIndexOutOfBoundsException here.
        if (levelPos > -1 && dayPos > -1) {
            daysDuringStr = AppPrefs.getString2(context,
                    ThirtyDayUtils.buildDaysDuringKey(levelPos, dayPos),
                    "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
        }
        return daysDuringStr.split(",");
    }

    public static void setDaysDuring(Context context, int levelPos, int dayPos, int actionId, long during) {
        String daysDuringA[] = getDaysDuringArray(context, levelPos, dayPos);
        // Writes only when actionId is a valid slot and the value differs, so repeated calls with
        // the same duration skip the prefs write.
        if (daysDuringA != null && daysDuringA.length > actionId && actionId >= 0 && !daysDuringA[actionId].equals(String.valueOf(during))) {
            // Example: with 30 zeros, actionId 2 and during 45000 store 0,0,45000,0,... keeping
            // all 30 slots.
            daysDuringA[actionId] = String.valueOf(during);
            StringBuilder daysDuringSb = new StringBuilder();
            for (int i = 0; i < daysDuringA.length; i++) {
                daysDuringSb.append(daysDuringA[i]);
                if (i != daysDuringA.length - 1) {
                    daysDuringSb.append(",");
                }
            }
            AppPrefs.putString2(context, ThirtyDayUtils.buildDaysDuringKey(levelPos, dayPos), daysDuringSb.toString());
        }
    }

    public static String buildDaysDuringKey(int levelPos, int dayPos) {
        return AppConstants.bodyPartNames[levelPos] + "_" + AppConstants.levelNames[dayPos] + "_days_during";
    }

    /**
     * Input is in milliseconds, truncated to whole seconds: 3725000 gives 3725 s, then 1 h, 2 m
     * and 5 s, shown as 1h2m5s with no zero padding.
     */
    public static Spannable formatDuration(Context context, long secs) {
        long during = secs / 1000;
        SpannableStringBuilder str;
        long mins;
        long hours;
        // Under a minute shows seconds only (45000 gives 45s); under an hour shows minutes and
        // seconds.
        if (during < 60) {
            str = new SpannableStringBuilder(String.valueOf(during) + "s");
            // Each span covers only the unit letter just appended, giving it a fixed 14dip size
            // while the digits keep the TextView's own size.
            str.setSpan(new AbsoluteSizeSpan(14, true), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (during < 3600) {
            mins = during / 60;
            during = during % 60;

            str = new SpannableStringBuilder(String.valueOf(mins) + "m");
            str.setSpan(new AbsoluteSizeSpan(14, true), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            str.append(String.valueOf(during)).append("s");
            str.setSpan(new AbsoluteSizeSpan(14, true), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            hours = during / 3600;
            during = during % 3600;
            mins = during / 60;
            during = during % 60;

            str = new SpannableStringBuilder(String.valueOf(hours) + "h");
            str.setSpan(new AbsoluteSizeSpan(14, true), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            str.append(String.valueOf(mins)).append("m");
            str.setSpan(new AbsoluteSizeSpan(14, true), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            str.append(String.valueOf(during)).append("s");
            str.setSpan(new AbsoluteSizeSpan(14, true), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return str;
    }

    public static String getActionName(Context context, int actionId) {
        // Loads the name table into the shared manager the first time it is missing or empty, then
        // looks up the id after the manager normalizes it.
        ThirtyDayManager configUtils = ThirtyDayManager.getInstance(context);
        if (configUtils.actionNames == null || configUtils.actionNames.size() == 0) {
            configUtils.actionNames = ExerciseMaps.getExerciseNames(context);
        }

        return configUtils.actionNames.get(configUtils.normalizeId(actionId));
    }

    public static void saveProgress(Context context, int levelPos, int actionId, int progressPercent) {
        // Read-modify-write of the whole progress JSON: the key levelPos-actionId replaces any
        // earlier entry for the same pair.
        HashMap<String, DayProgress> map = loadProgressMap(context);
        map.put(levelPos + "-" + actionId, new DayProgress(levelPos, actionId, progressPercent));
        AppPrefs.putString2(context, "exercise_progress", progressMapToJson(map));
    }

    public static HashMap<String, DayProgress> loadProgressMap(Context context) {
        // Each stored object's level and day fields form the key level-day; a later duplicate
        // replaces an earlier one, and a parse error keeps whatever was read before it.
        String heartRateProgresses = AppPrefs.getString2(context, "exercise_progress", "");
        HashMap<String, DayProgress> map = new HashMap<>();
        if (!TextUtils.isEmpty(heartRateProgresses)) {
            try {
                JSONArray jsonArray = new JSONArray(heartRateProgresses);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        int levelPos = jsonObject.getInt("level");
                        int actionId = jsonObject.getInt("day");
                        int progressPercent = jsonObject.getInt("progress");
                        DayProgress progress = new DayProgress(levelPos, actionId, progressPercent);
                        map.put(levelPos + "-" + actionId, progress);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    public static String progressMapToJson(HashMap<String, DayProgress> map) {
        JSONArray jsonArray = new JSONArray();
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                DayProgress progress = map.get(key);
                // Each entry is rebuilt from its key, so the key must split on '-' into exactly
                // two parts; a negative level such as -1-3 splits into three parts and is dropped.
                if (!TextUtils.isEmpty(key) && progress != null) {
                    String[] splitKeys = key.split("-");
                    if (splitKeys.length == 2) {
                        String levelPos = splitKeys[0];
                        String actionId = splitKeys[1];
                        int progressPercent = progress.progress;
                        JSONObject jsonObject = new DayProgress(levelPos, actionId, progressPercent).toJson();
                        jsonArray.put(jsonObject);
                    }
                }
            }
        }

        return jsonArray.toString();
    }


    public static void clearLevelProgress(Context context, int levelPos) {
        HashMap<String, DayProgress> map = loadProgressMap(context);
        List<String> keys = new ArrayList<>();
        // Only second parts 0 through 29 are removed; entries for this level outside that range
        // are kept.
        for (int i = 0; i < 30; i++) {
            keys.add(levelPos + "-" + i);
        }

        if (map != null) {
            // Removing through the iterator avoids ConcurrentModificationException while walking
            // the entry set.
            for (Iterator<Map.Entry<String, DayProgress>> item = map.entrySet().iterator(); item.hasNext(); ) {
                String key = item.next().getKey();
                if (keys.contains(key)) {
                    item.remove();
                }
            }

            AppPrefs.putString2(context, "exercise_progress", progressMapToJson(map));
        }
    }


    public static String getLevelName(Context context, int levelPos) {

        ThirtyDayManager configUtils = ThirtyDayManager.getInstance(context);
        if (configUtils.actionTitles == null || configUtils.actionTitles.size() == 0) {
            configUtils.actionTitles = ExerciseMaps.getExerciseTips(context);
        }

        return configUtils.actionTitles.get(configUtils.normalizeId(levelPos));
    }

    /**
     * Shifts the UTC instant by the default zone's offset at that instant, including DST, then
     * divides by the milliseconds in a day to get a local day number.
     */
    private static long getEpochDay(long time) {
        TimeZone mTimeZone = TimeZone.getDefault();
        int offset = mTimeZone.getOffset(time);
        return (time + offset) / (24 * 60 * 60 * 1000);
    }

    public static boolean isSameDay(long time1, long time2) {
        long diff = time1 - time2;
        // Times a full day or more apart are rejected without the zone lookup; otherwise the local
        // day numbers decide, so 23:30 and 00:10 the next day, 40 minutes apart, are different
        // days.
        if (diff < 24 * 60 * 60 * 1000 && diff > -1 * 24 * 60 * 60 * 1000) {
            long t1 = getEpochDay(time1);
            long t2 = getEpochDay(time2);
            return t1 == t2;
        }
        return false;
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            return true;
        }
        return false;
    }

    /**
     * Hours appear only when non-zero and are not padded; minutes and seconds always have two
     * digits: 65000 gives 01:05 and 3725000 gives 1:02:05.
     */
    public static String formatTime(long milliseconds) {
        long s = milliseconds / 1000;
        long h = s / 3600;
        s = s % 3600;
        long m = s / 60;
        s = s % 60;
        StringBuilder timeS = new StringBuilder();
        if (h > 0) {
            timeS.append(h).append(":");
        }
        timeS.append(String.format(Locale.ENGLISH, "%02d:%02d", m, s));
        return timeS.toString();
    }

    public static boolean isInvalidIndex(int index) {
        // -1 is accepted, matching the -1 defaults of getDayPos and getLastLevelPos; only values
        // below it count as invalid.
        return index < -1;
    }

    /**
     * Checks only the lower-cased language code, so en-US, en-GB and any other English region all
     * return true.
     */
    public static boolean isEnglish(Context context) {
        Locale l = context.getResources().getConfiguration().locale;
        String language = l.getLanguage();
        boolean english = false;
        if (!TextUtils.isEmpty(language)) {
            language = language.toLowerCase();
            if (language.startsWith("en")) {
                english = true;
            }
        }
        return english;
    }

    public static void setStatusBarColor(Activity activity, int colorId) {
        if(activity == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The system-bar background flag is required for the status bar color to be applied;
            // colorId is a color resource id, not a color value.
            Window window = activity.getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(activity.getResources().getColor(colorId));
            window.getDecorView().setSystemUiVisibility(0);
        }
    }

    public static void startTts(final Activity activity) {
        // Initializes the EventTracker singleton with the activity's locale and passes each
        // reported event to FirebaseEventLogger.logEvent as one category-label name with an empty
        // value.
        EventTracker.getInstance().init(activity, activity.getResources().getConfiguration().locale, null, new EventTracker.EventListener() {
            @Override
            public void onEvent(String category, String label) {
                FirebaseEventLogger.logEvent(activity, category + "-" + label, "");
            }
        });
    }
}
