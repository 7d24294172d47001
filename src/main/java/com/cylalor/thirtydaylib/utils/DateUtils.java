package com.cylalor.thirtydaylib.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {

    // 获取指定时间所处的当天零点，utc timezone
    public static long getDayStart(long time) {
        // setTimeZone keeps the fields computed in the device's zone, so this returns UTC midnight
        // of the instant's local date. toLocalTime turns that back into local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    //从本地时间到utc时间
    public static long toLocalTime(long time) {
        // Uses the device's zone and DST offset in effect now, not at time.
        int timeOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);
        return time - timeOffset;
    }


    /**
     * Epoch millis do not depend on the zone, so this is the current time.
     */
    public static long getUtcTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return calendar.getTimeInMillis();
    }

    // 获取每个月的天数
    public static int getDaysInMonth(int year, int month) {
        int temp[] = {
                31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
        };

        // month is zero-based (0–11) and other values throw. Index 1 gets 29 days in leap years.
        int n = temp[month];
        if(month == 1) {
            if((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                n++;
        }
        return n;
    }

}
