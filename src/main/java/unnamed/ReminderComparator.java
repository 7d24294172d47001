/*
 * Orders reminders ascending by hour and then by minute, for sorting reminder lists.
 */
package unnamed;

import java.util.Comparator;

import loseweight.weightloss.absworkout.utils.reminder.Reminder;

public class ReminderComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        // The casts are unchecked, so an argument that is not a Reminder throws
        // ClassCastException.
        Reminder reminder1 = (Reminder) lhs;
        Reminder reminder2 = (Reminder) rhs;

        return this.compareReminders(reminder1, reminder2);
    }

    public int compareReminders(Reminder reminder1, Reminder reminder2) {
        // An earlier hour gives -1 and a later one gives 1, while equal hours fall through to
        // minutes; e.g. 8:30 against 8:15 gives 1.
        int firstCondition = reminder1.hour <= reminder2.hour ? -1 : 1;
        if (firstCondition == -1 && reminder1.hour == reminder2.hour) {
            return reminder1.minute < reminder2.minute ? -1 : (reminder1.minute == reminder2.minute ? 0 : 1);
        }
        return firstCondition;
    }
}
