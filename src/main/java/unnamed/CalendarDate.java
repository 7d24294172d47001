/*
 * Represents one calendar day as day, month and year plus a day number from
 * DateUtils.millisToDays; selected and reminders are left for callers to fill.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CalendarDate {
    public int day;
    public int month;
    public int year;
    public int dayIndex;
    public boolean selected;
    public ArrayList<WorkoutRecord> reminders;

    public CalendarDate() {
        day = 0;
        month = 0;
        year = 0;
        dayIndex = 0;
    }

    public CalendarDate(long millis) {
        Calendar c = Calendar.getInstance();
        // Fixing GMT and zeroing the time gives the UTC date of the instant on any device; month
        // is zero-based as in Calendar.
        c.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        day = c.get(Calendar.DAY_OF_MONTH);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);
        dayIndex = DateUtils.millisToDays(c.getTimeInMillis());
    }
}
