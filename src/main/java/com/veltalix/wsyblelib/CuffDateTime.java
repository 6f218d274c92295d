/*
 * Splits an epoch-millisecond time into year, month, day, hour and minute in the default time
 * zone, all computed once in the constructor.
 */
package com.veltalix.wsyblelib;

import java.util.Calendar;

/**
 * 本地时间的年、月(1-12)、日、时、分
 */
final class CuffDateTime {
    int year;
    int month;
    int day;
    int hour;
    int minute;

    CuffDateTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        year = calendar.get(Calendar.YEAR);
        // Calendar counts months from 0, so January gives 0 + 1 = 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }
}
