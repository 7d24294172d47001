/*
 * Robolectric tests that drive the reminder flow end to end. ReminderManager turns a saved
 * reminder into alarms, and firing an alarm's PendingIntent posts notification 0. Clicking that
 * notification's custom views or actions then starts the app or schedules another alarm. Helpers
 * from ReminderManagerTest save reminders, list the reminder alarms and set the local clock. The
 * clock is set to noon before each test, and the default time zone captured at construction is
 * restored after each test, so a zone change made during a test does not carry into the next.
 */
package loseweight.weightloss.absworkout.utils.reminder;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.TimeZone;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.StartActivity;

import static loseweight.weightloss.absworkout.utils.reminder.ReminderManagerTest.reminder;
import static loseweight.weightloss.absworkout.utils.reminder.ReminderManagerTest.reminderAlarms;
import static loseweight.weightloss.absworkout.utils.reminder.ReminderManagerTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fired alarm shows the reminder; Start opens the app, Snooze comes back in 30 minutes; the tip notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotifierTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void noon() {
        ReminderManagerTest.setLocalTime(12, 0);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Inflates the RemoteViews into a throwaway FrameLayout so its PendingIntent click handlers
     * are attached to real views, clicks the view with the given id, then idles the main looper so
     * the resulting broadcast or activity start is processed before the caller asserts.
     */
    private void click(RemoteViews views, int id) {
        views.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firedAlarmShowsReminderWithStartAndSnooze() throws Exception {
        save(app, reminder(18, 0, 1, 2, 3, 4, 5, 6));
        // The first alarm is fired directly through its PendingIntent instead of advancing the
        // clock, and idling the main looper lets the receiver post the notification.
        ReminderManager.getInstance().refreshAlarms(app, 0);
        ScheduledAlarm alarm = reminderAlarms(app).get(0);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf(nm).getNotification(0);
        click(n.bigContentView, R.id.ly_start);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("from_notification", false));

        // Snooze must remove notification 0 and add one more reminder alarm, so the count goes
        // from the one scheduled alarm to two.
        click(n.bigContentView, R.id.ly_snooz);
        assertNull(shadowOf(nm).getNotification(0));
        assertEquals(2, reminderAlarms(app).size());
    }

    @Test
    public void tipNotificationSnoozesAndIsCancelled() throws Exception {
        // With index 0 the tip text must be the first entry of the reminder_random string array.
        ReminderNotifier notifier = new ReminderNotifier(app);
        notifier.showTipReminder(0);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(app.getResources().getStringArray(R.array.reminder_random)[0],
                n.extras.getString(Notification.EXTRA_TEXT));

        // No reminder is saved in this test, so the single reminder alarm counted afterward can
        // only come from the tip's first action.
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reminderAlarms(app).size());

        // cancelTip must remove the tip just posted, leaving no notification at all.
        notifier.showTipReminder(1);
        notifier.cancelTip();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
