/*
 * Answers whether a stored timestamp, moved forward by a Calendar amount, is already in the past;
 * for example time = 10:00 with HOUR_OF_DAY and 24 gives 10:00 the next day, and true only once
 * now is past that.
 */
package com.veltazo.lib.utils;

import java.util.Calendar;

public class DateUtil {

    /**
     * True when time plus amount of the Calendar field (for example HOUR_OF_DAY, 24) lies before
     * now.
     */
    public static boolean lastTimeIsBeforeNow(long time, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.add follows the calendar in the default time zone, so across a daylight-saving
        // change a day is not always 86,400,000 ms.
        calendar.add(field, amount);
        return calendar.getTimeInMillis() < System.currentTimeMillis();
    }
}
