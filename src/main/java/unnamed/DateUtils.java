/*
 * Converts a millisecond span into whole days, rounding any part of a day up, and tests whether
 * two dates fall on the same calendar day.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static int defaultSpan = 4;

    public static int millisToDays(long millis) {
        // Ceiling division: 86400000 gives 1 day, and 86400001 gives 2.
        if (millis % 86400000 == 0) {
            return (int) (millis / 86400000);
        } else {
            return (int) (millis / 86400000) + 1;
        }
    }

    public static boolean isSameDay(Date oneDate, Date twoDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(oneDate);
        Calendar cl = Calendar.getInstance();
        cl.setTime(twoDate);
        // The fields are read in the default time zone, so the time of day is ignored and two
        // instants can match in one zone but not in another.
        return (calendar.get(Calendar.YEAR) == cl.get(Calendar.YEAR)) &&
                (calendar.get(Calendar.MONTH) == cl.get(Calendar.MONTH)) &&
                (calendar.get(Calendar.DAY_OF_MONTH) == cl.get(Calendar.DAY_OF_MONTH));
    }
}
