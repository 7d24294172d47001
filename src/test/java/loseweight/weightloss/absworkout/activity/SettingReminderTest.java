/*
 * Robolectric test of the reminder settings screen. It adds a reminder through the time picker and
 * the repeat-days dialog, checks the JSON saved under "reminders" and the scheduled alarm, then
 * reopens the screen to see it listed. Finally it edits the time, switches the reminder off and
 * deletes it. setLocalTime from ReminderManagerTest pins the local clock to noon by switching the
 * default time zone, and the zone captured at construction is restored after the test.
 */
package loseweight.weightloss.absworkout.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.utils.AppPrefs;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.utils.reminder.ReminderManagerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingReminderTest {
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void noon() {
        // Noon leaves hours on both sides of the local day, so 18:30 and 20:00 both fall later
        // today.
        ReminderManagerTest.setLocalTime(12, 0);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void addedReminderIsSavedSetAsAlarmAndShownAgain() throws Exception {
        ActivityController<SettingReminder> c = Robolectric.buildActivity(SettingReminder.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.btn_add).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(18, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); taken mod 7 it is tomorrow's
        // zero-based index, e.g. Saturday 7 → 0 (Sunday), Monday 2 → 2 (Tuesday).
        int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7;
        days.getListView().performItemClick(null, tomorrow, tomorrow);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONArray saved = new JSONArray(AppPrefs.getString2(c.get(), "reminders", ""));
        assertEquals(1, saved.length());
        assertEquals(18, saved.getJSONObject(0).getInt("hour"));
        // Clicking tomorrow's item leaves that day unset in the saved repeat array.
        assertEquals(false, saved.getJSONObject(0).getJSONArray("repeat").getBoolean(tomorrow));
        // Exactly one reminder alarm is scheduled for the saved reminder.
        assertEquals(1, ReminderManagerTest.reminderAlarms(c.get()).size());

        // Destroying the first instance means the second can only show the reminder by loading it
        // from preferences.
        c.pause().stop().destroy();
        SettingReminder again = Robolectric.buildActivity(SettingReminder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = again.findViewById(R.id.reminder_list);
        TextView time = list.getAdapter().getView(0, null, list).findViewById(R.id.select_time);
        // Accepts either 24-hour or 12-hour display, since the format follows the clock setting.
        assertTrue(time.getText().toString().startsWith("18:30") || time.getText().toString().startsWith("6:30"));

        // edit the time, switch it off, delete it
        View row = list.getAdapter().getView(0, null, list);
        // The new hour is written to preferences as soon as the picker's OK is pressed.
        row.findViewById(R.id.select_time).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(20, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(20, new JSONArray(AppPrefs.getString2(again, "reminders", "")).getJSONObject(0).getInt("hour"));
        // Switching the reminder off removes its alarm.
        row.findViewById(R.id.isSelected).performClick();
        assertTrue(ReminderManagerTest.reminderAlarms(again).isEmpty());
        // The delete confirmation's OK button empties the saved array to "[]".
        row.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", AppPrefs.getString2(again, "reminders", ""));
    }
}
