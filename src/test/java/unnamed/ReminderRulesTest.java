/*
 * Checks two reminder rules: ReminderComparator puts Reminder objects in earliest-first order, and
 * TimeOfDay.format renders a time in either 24-hour or 12-hour style.
 */
package unnamed;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import loseweight.weightloss.absworkout.utils.reminder.Reminder;

import static org.junit.Assert.assertEquals;

public class ReminderRulesTest {

    private static Reminder at(int hour, int minute) {
        Reminder reminder = new Reminder();
        reminder.hour = hour;
        reminder.minute = minute;
        return reminder;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void remindersSortEarliestFirst() {
        // Reminders b and c share hour 7, so only their minutes (5 before 45) decide the order
        // between them.
        Reminder a = at(20, 30), b = at(7, 45), c = at(7, 5);
        List<Reminder> list = new ArrayList<>(Arrays.asList(a, b, c));
        Collections.sort(list, new ReminderComparator());
        assertEquals(Arrays.asList(c, b, a), list);
    }

    @Test
    public void timesFormatIn24And12Hours() {
        assertEquals("7:05", new TimeOfDay(7, 5).format(true));
        assertEquals("1:05 PM", new TimeOfDay(13, 5).format(false));
        assertEquals("12:00 PM", new TimeOfDay(12, 0).format(false));
        // Midnight shows hour 0 with AM rather than 12, noon shows 12 PM, and 13 becomes 1 PM.
        assertEquals("0:05 AM", new TimeOfDay(0, 5).format(false));
    }
}
