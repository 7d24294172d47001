/*
 * Builds and manages the workout reminder notifications and their snooze scheduling. showReminder
 * posts a custom-layout notification unless BLDoActionActivity.isRunning is set or a workout ended
 * within the last hour. showTipReminder posts a plain text tip with snooze and settings actions.
 * Both use notification id 0 on one channel, so each replaces the other. Snooze taps reach
 * Receiver, which calls snooze(). scheduleReminder then sets an alarm and a job 30 minutes ahead
 * that send the same Reminder broadcast, and Receiver drops the second by id.
 */
package loseweight.weightloss.absworkout.utils.reminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.cylalor.thirtydaylib.activity.BLDoActionActivity;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.DateUtils;
import com.obrobex.firebase_analytics.NotificationEvents;

import java.util.Calendar;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.SettingReminder;
import loseweight.weightloss.absworkout.activity.StartActivity;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.PrefsHelper;

public class ReminderNotifier {

    /**
     * Used for every system service, resource and intent created here.
     */
    private Context context;

    public ReminderNotifier(Context context) {
        this.context = context;
    }

    public void showReminder() {
        if (BLDoActionActivity.isRunning || wasRecentlyExercised()) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // On Android O and later a notification needs a channel; showTipReminder uses the same
        // channel id, so both kinds of reminder share one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "notification_channel_id_0";
            String CHANNEL_ONE_NAME = "Reminder";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, CHANNEL_ONE_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // Empty title and message select the default text and attach the tap intent to the compact
        // view. Priority 2 is the maximum priority used on versions without channels.
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContent(buildCompactView("",""))
                .setCustomBigContentView(buildBigView())
                .setPriority(2)
                .setColor(Color.WHITE);
        // Id 0 is shared with showTipReminder, cancelTip and cancelMain, so a new reminder
        // replaces a shown tip and either cancel method removes it.
        notificationManager.notify(0, builder.build());

        String reminderTip = context.getResources().getConfiguration().locale.getLanguage();
        NotificationEvents.logShown(context);
        AnalyticsUtils.trackEventWithValue(context, "提醒", "显示提醒- 1/1000"+reminderTip, "", 1);
    }

    /**
     * The expanded layout shows the current time and the default text. Tapping the body or the
     * start area opens StartActivity, and the snooze area sends the later broadcast.
     */
    private RemoteViews buildBigView() {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.reminder_layout_big);
        view.setTextViewText(R.id.tv_time, getCurrentTime());
        view.setTextViewText(R.id.tv_content, String.format(context.getResources().getString(R.string.time_for),
                context.getResources().getString(R.string.app_name))+getEmojiText());
        view.setOnClickPendingIntent(R.id.content_ll, buildContentIntent());
        view.setOnClickPendingIntent(R.id.ly_start, buildContentIntent());
        view.setOnClickPendingIntent(R.id.ly_snooz,buildSnoozeIntent());
        return view;
    }

    private RemoteViews buildCompactView(String title, String msg) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.reminder_layout);
        // An empty msg falls back to the app-name text with the emoji suffix.
        if(TextUtils.isEmpty(msg)){
            view.setTextViewText(R.id.tv_content, String.format(context.getResources().getString(R.string.time_for),
                    context.getResources().getString(R.string.app_name))+getEmojiText());
        }else {
            view.setTextViewText(R.id.tv_content, msg);
        }
        // When a title is given, no tap intent is set on the compact view.
        if (!TextUtils.isEmpty(title)) {
            view.setTextViewText(R.id.tv_title, title);
        } else {
            view.setOnClickPendingIntent(R.id.content_ll, buildContentIntent());
        }
        return view;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so every call returns the
     * same StartActivity launch with the latest extras.
     */
    private PendingIntent buildContentIntent() {
        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra(LWIndexActivity.fromDesktopTag, false);
        intent.putExtra("from_notification",true);
        return PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent buildSnoozeIntent() {
        Intent later = new Intent(context, Receiver.class);
        later.setAction("loseweight.weightloss.absworkout.Reminder.later");
        later.putExtra("id", 2048);
        later.putExtra("notificationId", 0);
        // Request code is 2048 + reminders_num + 1, the same number as snoozeId in
        // scheduleReminder; with the default of 1 it is 2050. The actions differ, so the two
        // PendingIntents stay distinct.
        return PendingIntent.getBroadcast(context, 2048 + AppPrefs.getIntValue(context, "reminders_num", 1) + 1, later, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private String getEmojiText(){
        // Character.toChars builds each of these code points as a two-char surrogate pair, so the
        // result is four chars long.
        String fire = new String(Character.toChars(0x1F525));
        String mascle = new String(Character.toChars(0x1F4AA));
        return mascle+fire;
    }
    /**
     * Formats the local time as HH:mm by padding single digits; 9:05 gives "09:05".
     */
    private String getCurrentTime() {
        String hour, min;
        Calendar now = Calendar.getInstance();
        hour = String.valueOf(now.get(Calendar.HOUR_OF_DAY));
        min = String.valueOf(now.get(Calendar.MINUTE));
        if (!TextUtils.isEmpty(hour)) {
            if (hour.length() == 1) {
                hour = "0" + hour;
            }
        }
        if (!TextUtils.isEmpty(min)) {
            if (min.length() == 1) {
                min = "0" + min;
            }
        }
        return hour + ":" + min;
    }

    private boolean wasRecentlyExercised() {
        // 60*60*1000 = 3,600,000 fits in an int. The default 0 makes this false until a workout
        // start is stored.
        int hourMills = 60*60*1000;
        long lastExerciseEndTime = AppPrefs.getLong2(context, "last_exercise_time", 0L);
        long now = DateUtils.getUtcTimeMillis();
        // A gap of 30 minutes gives 1,800,000 < 3,600,000, so this returns true and the reminder
        // is suppressed. A gap of 65 minutes returns false.
        return now - lastExerciseEndTime < hourMills;
    }

    /**
     * Posts tip number tipIndex as expandable text and stores it under curr_reminder_tip, which
     * Receiver reads for snooze analytics.
     */
    public void showTipReminder(int tipIndex) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "notification_channel_id_0";
            String CHANNEL_ONE_NAME = "Reminder";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, CHANNEL_ONE_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        Intent intent = new Intent(context, LWIndexActivity.class);
        intent.putExtra(LWIndexActivity.fromDesktopTag, false);
        intent.putExtra("from_notification", true);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // Uses request code 0 as buildContentIntent does, but targets LWIndexActivity, so the two
        // PendingIntents differ.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(context.getString(R.string.app_name));
        bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
        String tip = randomTip(tipIndex);
        PrefsHelper.setString(context, "curr_reminder_tip", tip);
        bigTextStyle.bigText(tip);
        builder.setStyle(bigTextStyle);
        builder.setContentText(tip);
        builder.setColor(Color.WHITE);
        builder.setContentIntent(pendingIntent);

        Intent startIntent = new Intent(context, Receiver.class);
        startIntent.setAction("loseweight.weightloss.absworkout.Reminder.later");
        startIntent.putExtra("id", 2048);
        // Uses the fixed request code 2048, unlike buildSnoozeIntent, whose code depends on
        // reminders_num; both send the later action to Receiver.
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, 2048, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent settingIntent = new Intent(context, SettingReminder.class);
        settingIntent.putExtra("id", 2049);
        settingIntent.putExtra("from_notification", true);
        PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 2049, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.addAction(0, context.getString(R.string.snooze), startPendingIntent);
        builder.addAction(0, context.getString(R.string.setting), settingPendingIntent);
        // Priority 1 is high, one step below the main reminder.
        builder.setPriority(1);
        notificationManager.notify(0, builder.build());
    }

    /**
     * Cancels id 0, the same as cancelMain; a failure from the manager is printed and ignored.
     */
    public void cancelTip(){
        try {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes every notification this app has posted.
     */
    public void cancelAll(){
        try {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void cancelMain(){
        try {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes false, so a snooze sets a new alarm only when the time 30 minutes ahead is still on
     * the same day.
     */
    public void snooze() {
        scheduleReminder(false);
    }

    public void scheduleReminder(boolean isSnooze) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shown notification is removed first, even when no new alarm follows.
        notificationManager.cancel(0);

        long l = Calendar.getInstance().getTimeInMillis();
        // 30*60*1000 = 1,800,000 ms; debug builds use 60,000 ms instead.
        long inteval = 30*60*1000;
        long mills = l + inteval;
        if(AppConstants.isDebug) {
            inteval = 60*1000;
            mills = l + inteval;
        }

        boolean isSameDay = false;
        // Example: at 23:45 the target is 00:15 on the next day, so without isSnooze nothing is
        // scheduled. At 21:00 the target is 21:30, and both the alarm and the job are set.
        if(AppUtils.isSameDay(l,mills)){
            isSameDay = true;
        }

        if(isSnooze||isSameDay){
            // With reminders_num at its default of 1 this is 2050.
            int snoozeId = 2048 + AppPrefs.getIntValue(context, "reminders_num", 1) + 1;
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction("loseweight.weightloss.absworkout.Reminder");
            intent.putExtra("id", snoozeId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, snoozeId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, mills, pendingIntent);
            // Alarm and job both carry snoozeId, apart from the reminders' ids; resetting pendingId
            // to -1 lets Receiver show whichever fires first and drop the other.
            ReminderManager.scheduleJob(context, snoozeId, mills - System.currentTimeMillis());
            ReminderManager.pendingId = -1;
        }
    }

    /**
     * A tipType equal to the array length selects the test text; any other value must be a valid
     * index into reminder_random, or the lookup throws.
     */
    private String randomTip(int tipType) {
        String[] reminder_random = context.getResources().getStringArray(R.array.reminder_random);
        if (tipType == reminder_random.length) {
            return context.getString(R.string.notification_text_test);
        }
        return reminder_random[tipType];
    }
}
