/*
 * Dispatches reminder broadcasts by action. The boot and cycle actions rebuild all alarms on a
 * background thread. A Reminder action shows the reminder notification on the chosen weekdays and
 * skips a repeat of the last id. A later action snoozes the current notification and logs the
 * click.
 */
package loseweight.weightloss.absworkout.utils.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.obrobex.firebase_analytics.AnalyticsHelper;

import java.util.Calendar;

import unnamed.PrefsHelper;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // refreshAlarms runs off the main thread; any exception is printed and dropped.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("loseweight.weightloss.absworkout.Reminder.cycle")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ReminderManager.getInstance().refreshAlarms(context, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        if (action.endsWith("loseweight.weightloss.absworkout.Reminder")) {
            int id = intent.getIntExtra("id", -1);
            // An id equal to the last handled one is ignored, so an alarm and a job that fire with
            // the same id show only once. -1, the value for a missing extra, always passes.
            if (id != ReminderManager.pendingId || id == -1) {
                ReminderManager.pendingId = id;
                // remind_day holds weekday indices 0 to 6, each a single digit, so the contains
                // check matches today's index; the default allows every day.
                String remindDay = AppPrefs.getString2(context, "remind_day", "0,1,2,3,4,5,6");
                if (remindDay != null) {
                    if (remindDay.contains("" + getTodayIndex(context))) {
                        ReminderNotifier reminder = new ReminderNotifier(context);
                        reminder.showReminder();
                    }
                } else {
                    ReminderNotifier reminder = new ReminderNotifier(context);
                    reminder.showReminder();
                }
                AnalyticsUtils.trackEventWithValue(context, "提醒", "弹出提醒-1/1000", "", 1);
            }
        } else if (action.endsWith("loseweight.weightloss.absworkout.Reminder.later")) {
            ReminderNotifier reminder = new ReminderNotifier(context);
            reminder.snooze();
            AnalyticsHelper.logEvent(context, "reminder", "reminder_click_snooze");
            try {
                String reminderTip = PrefsHelper.getString(context, "curr_reminder_tip", "");
                AnalyticsUtils.trackEventWithValue(context, "新提醒 - 1/10", "点击snooze" + context.getResources().getConfiguration().locale.getLanguage(), reminderTip, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getTodayIndex(Context context) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this returns 0 for Sunday through 6 for
        // Saturday.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }
}
