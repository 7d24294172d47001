/*
 * Holds a clock time and formats it as 24-hour text such as 7:05 or as 12-hour text ending in AM
 * or PM.
 */
package unnamed;

import java.util.Locale;

public class TimeOfDay {
    public int hour;
    public int minute;
    public boolean isPm = false;
    /** Chosen in a list of times to pick from. */
    public boolean checked = false;

    public TimeOfDay() {
    }

    public TimeOfDay(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public String format(boolean is24Hours) {
        // The 24-hour form pads only the minute, so hour 7, minute 5 gives 7:05.
        return is24Hours ? hour + (":" + String.format(Locale.ENGLISH, "%02d", minute)) :
                formatTime(hour, minute);
    }

    /**
     * Hour 13 becomes 1:05 PM and 12 stays 12 PM, while 0 prints as 0:05 AM since only hours of 12
     * or more change; the local isPm leaves the field untouched.
     */
    private String formatTime(int hour, int minutes) {
        boolean isPm = false;
        if (hour >= 12) {
            isPm = true;
            if (hour != 12) {
                hour -= 12;
            }
        }

        return hour + ":" + String.format(Locale.ENGLISH, "%02d", minutes) + (isPm ? " PM" : " AM");
    }
}
