/*
 * Static helpers for the app: a progress reset in AppPrefs, preference-backed position lookups,
 * pixel and screen-size conversions, relative timestamps for the last sync, window and status-bar
 * flags, and a language picker that restarts the app. The date helpers work together:
 * formatRelativeTime uses isThisYear, isToday and toEpochDay to pick a pattern and a "today" or
 * "yesterday" prefix. The window helpers read the activity's current LayoutParams, change flag
 * bits and write the params back.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.zj.lib.tts.EventTracker;
import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.ExerciseMaps;
import com.cylalor.thirtydaylib.utils.LanguageUtils;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.StartActivity;

public class AppUtils {


    public static void setTextSafe(TextView textView, String text){
        // Null text and empty text both become "", so the TextView never receives null.
        if(TextUtils.isEmpty(text)){
            textView.setText("");
        }else{
            textView.setText(text);
        }
    }


    public static void resetAllProgress(Context context) {
        // For every body part and level pair, the last day is set to -1 and the per-day list to
        // all-zero comma-separated text. Afterwards "exercise_progress" is emptied and the
        // categories are reloaded.
        for (int i = 0; i < AppConstants.bodyPartNames.length; i++) {
            for (int j = 0; j < AppConstants.levelNames.length; j++) {
                AppPrefs.putInt2(context, buildLastDayKey(i, j), -1);
                AppPrefs.putString2(context, ThirtyDayUtils.buildDaysDuringKey(i, j),
                        "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
            }
        }
        AppPrefs.putString2(context, "exercise_progress", "");
        ThirtyDayManager.getInstance(context.getApplicationContext()).loadCategories();
    }

    public static String buildLastDayKey(int posBody, int posLevel) {
        String str = "";
        // Out-of-range positions give an empty key. Otherwise positions 0 and 1, for example, give
        // bodyPartNames[0] + "_" + levelNames[1] + "_lastday".
        if (posBody >= 0 && posBody < AppConstants.bodyPartNames.length) {
            if (posLevel >= 0 && posLevel < AppConstants.levelNames.length) {
                str = AppConstants.bodyPartNames[posBody] + "_" + AppConstants.levelNames[posLevel] + "_lastday";
            }
        }
        return str;
    }


    public static int getLevelPos(Context context){
        return AppPrefs.getInt2(context, "tag_level_pos", 0);
    }


    /**
     * Unlike the level position, which reads as 0 when unset, an unset day position reads as -1.
     */
    public static int getDayPos(Context context){
        return AppPrefs.getInt2(context, "tag_day_pos", -1);
    }


    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 2.75 gives
        // 13.75 + 0.5 = 14.25, so 14px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }


    public static int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static String getLastSyncText(Context context) {

        // A missing "last_sync_time" reads as 0, which formatRelativeTime shows as the
        // never-backed-up text.
        long backupTime = PrefsHelper.getLong(context,
                "last_sync_time", 0L);
        return formatRelativeTime(context, backupTime);
    }

    public static String formatRelativeTime(Context context, long time) {
        String value;
        if (time == 0) {
            value = context.getString(R.string.never_backup);
        } else {
            String format;
            // Trace: a time earlier this year but two days back gets "HH:mm, MMM dd". Today or
            // yesterday gets just "HH:mm" plus a prefix added below. Other years add ", yyyy". A
            // yesterday that falls in the previous year (Dec 31 seen on Jan 1) keeps the year
            // pattern and still gets the yesterday prefix.
            if (isThisYear(time)) {
                format = "HH:mm, MMM dd";
                if (isToday(time) || (toEpochDay(System.currentTimeMillis()) - toEpochDay(time) == 1)) {
                    format = "HH:mm";
                }
            } else {
                format = "HH:mm, MMM dd, yyyy";
            }
            // The date text uses the locale of the current resource configuration, so month names
            // follow the app's language.
            value = new SimpleDateFormat(format, context.getResources().getConfiguration().locale)
                    .format(new Date(time));
            if (isToday(time)) {
                value = context.getString(com.cylalor.thirtydaylib.R.string.today) + " " + value;
            }
            if ((toEpochDay(System.currentTimeMillis()) - toEpochDay(time) == 1)) {
                value = context.getString(R.string.yesterday) + " " + value;
            }
        }
        return value;
    }


    private static boolean isToday(long time) {
        // date of the given time
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both times are formatted with the same pattern in the default time zone, so equal
        // strings mean the same calendar day.
        String todayDate = simpleDateFormat.format(new Date(time));

        // today's date
        String currentDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        return TextUtils.equals(todayDate, currentDate);
    }

    private static boolean isThisYear(long time) {
        // year of the given time
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        String todayDate = simpleDateFormat.format(new Date(time));

        // current year
        String currentDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        return TextUtils.equals(todayDate, currentDate);
    }


    private static long toEpochDay(long time) {
        TimeZone timeZone = TimeZone.getDefault();
        // The offset includes daylight saving at that instant. For example, UTC+8 adds 28,800,000
        // ms, so 23:30 UTC moves to the next local day before the division by 86,400,000.
        int zoneOffset = timeZone.getOffset(time);
        // add zoneOffset to the given time
        long timeWithZone = time + zoneOffset;
        long oneDayMills = 24 * 60 * 60 * 1000L;
        return timeWithZone / oneDayMills;
    }

    public static boolean isSameDay(long time1, long time2){
        // A difference of a full day or more in either direction returns false at once; inside
        // that window, the local epoch days must match.
        long t = time1 - time2;
        if (t < 24 * 60 * 60 * 1000L && t > -1 * 24 * 60 * 60 * 1000L){
            return toEpochDay(time1) == toEpochDay(time2);
        }
        return false;
    }


    /**
     * Clears FLAG_FULLSCREEN when isFullScreen is true, sets it otherwise.
     */
    public static void setFullScreen(Activity activity, boolean isFullScreen) {
        try {
            if (isFullScreen) {
                WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
                attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attr);
            } else {
                WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
                attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void doNothing(){

    }

    /**
     * Clears the in-memory state set up at start, before the app restarts after a reset.
     */
    public static void resetRuntimeState() {
        // Sets AppConstants.isFeatureEnabled back to false, the same reset the language dialog
        // does before its restart.
        AppConstants.isFeatureEnabled = false;
    }

    public static String getLabelForPos(Context context, int pos) {
        String label = "";
        // A null context returns an empty string before any lookup. Position -3 maps to the
        // sleep-workout text, and every other position maps to the morning text.
        if (context == null) {
            return label;
        }
        switch (pos) {
            case -3:
                label = context.getString(com.cylalor.thirtydaylib.R.string.sleep_workout);
                return label;
            case -2:
                label = context.getString(com.cylalor.thirtydaylib.R.string.morning);
                return label;
            default:
                label = context.getString(com.cylalor.thirtydaylib.R.string.morning);
                return label;
        }
    }


    public static void setStatusBarStyle(Activity activity, boolean darkContent) {
        // setStatusBarColor and these layout flags need API 21, so older versions return without
        // any change.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        if (darkContent) {
            // Layout-fullscreen lets content draw under the status bar, and the light-status-bar
            // flag requests dark status icons.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // A status-bar color set below only takes effect when FLAG_TRANSLUCENT_STATUS is off.
        setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);

        // Only API 21 exactly with dark content gets the gray_d3 color; every other case gets a
        // transparent bar.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            if(darkContent) {
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.gray_d3));
            }else{
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }


    public static void makeStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        // Same steps as setStatusBarStyle with darkContent false.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);

        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // true sets the given bits; false clears only those bits and leaves the other flags
        // unchanged.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    public static void showLanguageDialog(final FragmentActivity activity){
        if(activity != null && !activity.isFinishing()) {
            // -1 is passed when no language index has been saved yet.
            int languageIndex = AppPrefs.getIntValue(activity, "langage_index", -1);
            try{
                LanguageSelectDialogFragment fragment = new LanguageSelectDialogFragment(activity, LanguageUtils.languageNames, languageIndex, new LanguageSelectDialogFragment.LanguageSelectListener() {
                    @Override
                    public void onLanguageSelected(LanguageSelectDialogFragment fragment, int languageIndex){
                        // The language is applied and saved first, so the names, categories, tips
                        // and voice settings reloaded below use the new language.
                        LanguageUtils.applyLanguageWithSave(activity,languageIndex,true);
                        try{
                            fragment.dismiss();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        ThirtyDayManager.getInstance(activity).actionNames = ExerciseMaps.getExerciseNames(activity);
                        EventTracker.getInstance().init(activity.getApplicationContext());
                        ThirtyDayManager.getInstance(activity.getApplicationContext()).clearCache();
                        ThirtyDayManager.getInstance(activity.getApplicationContext()).loadCategories();
                        ThirtyDayManager.getInstance(activity.getApplicationContext()).actionNames = ExerciseMaps.getExerciseNames(activity.getApplicationContext());
                        ThirtyDayManager.getInstance(activity.getApplicationContext()).getExerciseTips();
                        TtsManager.resetVoiceConfig(activity);

                        AppConstants.isFeatureEnabled = false;
                        AppUtils.doNothing();
                        //restart after changing language
                        Intent intent = new Intent(activity, StartActivity.class);
                        // StartActivity is started before the process is killed, so the app comes
                        // back at StartActivity with all in-memory state rebuilt.
                        activity.startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
                fragment.show(activity.getSupportFragmentManager(), "LanguageSelectDialog");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
