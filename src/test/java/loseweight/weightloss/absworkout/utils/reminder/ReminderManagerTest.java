/*
 * Tests of reminder alarm scheduling: next time by repeat days, holding back after a workout,
 * snooze and boot. The file also provides public static helpers that SettingReminderTest reuses.
 * setLocalTime shifts the default zone so the local clock reads a chosen time, reminder and save
 * write reminders as JSON under "reminders", and reminderAlarms and triggerTimes read back the
 * alarms Robolectric's AlarmManager holds for ACTION. Each test pins noon first and restores the
 * zone afterwards.
 */
package loseweight.weightloss.absworkout.utils.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.utils.AppPrefs;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.LWActionIntroActivity;
import unnamed.Workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm rules: next time by repeat days, skipping after a workout, snooze, boot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderManagerTest {
    /**
     * Action on reminder alarm intents, used to pick reminder alarms out from any others.
     */
    public static final String ACTION = "loseweight.weightloss.absworkout.Reminder";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    /** Picks a zone where the wall clock now reads hour:minute, so the tests never straddle midnight by chance. */
    public static void setLocalTime(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes to add to UTC. For example, UTC 09:20 with target 12:00 gives 720 − 560 = 160,
        // so "GMT+02:40"; UTC 15:00 with target 12:00 gives −180, so "GMT-03:00". A fixed-offset
        // zone has no daylight-saving shifts.
        int off = hour * 60 + minute - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
                off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
    }

    /**
     * Days are zero-based indexes into repeatDays; the minute is 0 and the reminder is switched
     * on.
     */
    public static Reminder reminder(int hour, int... days) {
        Reminder r = new Reminder();
        r.hour = hour;
        r.minute = 0;
        r.selected = true;
        for (int d : days) r.repeatDays[d] = true;
        return r;
    }

    public static void save(Context ctx, Reminder... reminders) {
        JSONArray ary = new JSONArray();
        // Written through Reminder.toJson, so the stored JSON has the shape the screen and
        // scheduler read.
        for (Reminder r : reminders) ary.put(r.toJson());
        AppPrefs.putString2(ctx, "reminders", ary.toString());
    }

    public static List<ScheduledAlarm> reminderAlarms(Context ctx) {
        List<ScheduledAlarm> out = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Also asserts that every alarm carrying ACTION is aimed at Receiver.
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (ACTION.equals(i.getAction())) {
                assertEquals(Receiver.class.getName(), i.getComponent().getClassName());
                out.add(a);
            }
        }
        return out;
    }

    /** Trigger times of the reminder alarms, to the minute, earliest first. */
    public static List<Long> triggerTimes(Context ctx) {
        List<Long> out = new ArrayList<>();
        // Truncated to the minute: ms / 60000 * 60000 drops seconds and milliseconds, e.g.
        // 12:00:41.500 → 12:00:00.000.
        for (ScheduledAlarm a : reminderAlarms(ctx)) out.add(a.getTriggerAtMs() / 60000 * 60000);
        Collections.sort(out);
        return out;
    }

    public static long todayAt(int hour) {
        // Today at hour:00 local time, truncated like triggerTimes so the two compare equal.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 60000 * 60000;
    }

    @Before
    public void noon() {
        setLocalTime(12, 0);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void nextAlarmFollowsTheRepeatDays() {
        // DAY_OF_WEEK − 1 is a 0–6 index from Sunday; tomorrow wraps Saturday 6 → 0.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, tomorrow = (today + 1) % 7;
        // 6:00 has passed, so tomorrow's 6:00; 18:00 today; 19:00 repeats only tomorrow, so not today
        save(ctx, reminder(6, tomorrow), reminder(18, today), reminder(19, tomorrow), reminder(7, today));
        ReminderManager.getInstance().refreshAlarms(ctx, 0);

        // Only 18:00 today and 06:00 tomorrow are expected, earliest first. 07:00 today has
        // passed, and adding 86,400,000 ms is exact in the fixed-offset zone.
        assertEquals(Arrays.asList(todayAt(18), todayAt(6) + 86400000L), triggerTimes(ctx));
    }

    @Test
    public void aWorkoutHoldsBackTodaysReminder() {
        save(ctx, reminder(18, 0, 1, 2, 3, 4, 5, 6));
        ReminderManager.getInstance().refreshAlarms(ctx, 0);
        assertEquals(1, reminderAlarms(ctx).size());
        // START on the day's intro screen takes back today's alarm
        Workout day = ThirtyDayManager.getInstance(ctx).loadPlans("td_body/beginner1").get(0);
        Intent intro = new Intent(ctx, LWActionIntroActivity.class).putExtra(LWActionIntroActivity.KEY_LIST, day.steps);
        Robolectric.buildActivity(LWActionIntroActivity.class, intro).setup().get().findViewById(R.id.btn_start).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(reminderAlarms(ctx).isEmpty());

        // the notification is held back within an hour of starting a workout
        AppPrefs.putLong2(ctx, "last_exercise_time", System.currentTimeMillis());
        // last_exercise_time equal to now is within the hour, so no notification is posted.
        new Receiver().onReceive(ctx, new Intent(ACTION).putExtra("id", 2048));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Two hours ago is outside the hour, so exactly one notification appears.
        AppPrefs.putLong2(ctx, "last_exercise_time", System.currentTimeMillis() - 2 * 3600000L);
        new Receiver().onReceive(ctx, new Intent(ACTION).putExtra("id", 2049));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void snoozeRemindsAgainIn30MinutesWithItsOwnJob() {
        save(ctx, reminder(18, 0, 1, 2, 3, 4, 5, 6));
        ReminderManager.getInstance().refreshAlarms(ctx, 0);
        // Snooze at noon adds a 12:30 alarm beside the 18:00 one, and each has its own pending
        // job, so there are two jobs.
        new ReminderNotifier(ctx).snooze();

        List<Long> times = triggerTimes(ctx);
        assertEquals(Arrays.asList(todayAt(12) + 30 * 60000L, todayAt(18)), times);
        List<JobInfo> jobs = ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(2, jobs.size());

        // at 23:45 the half hour ends tomorrow: no snooze
        setLocalTime(23, 45);
        new ReminderNotifier(ctx).snooze();
        assertEquals(2, reminderAlarms(ctx).size());
    }

    @Test
    public void bootSetsTheAlarmsAgain() throws InterruptedException {
        save(ctx, reminder(18, 0, 1, 2, 3, 4, 5, 6));
        // The boot broadcast reaches the app's receiver; the alarms may be set outside the main
        // looper, so the count is polled for up to 50 × 20 ms.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && reminderAlarms(ctx).isEmpty(); i++) Thread.sleep(20);
        assertEquals(1, reminderAlarms(ctx).size());
    }
}
