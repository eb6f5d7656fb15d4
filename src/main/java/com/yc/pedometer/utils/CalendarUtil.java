package com.yc.pedometer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the day pages and calendars use them (yyyyMMdd), and display formats.
 */
public class CalendarUtil {

    /** The date (yyyyMMdd) lying daysAgo days before today; 0 is today. */
    public static String getCalendar(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    /**
     * How many days picked (yyyyMMdd) lies before today (yyyyMMdd): 0 for today, negative for a
     * day to come.
     */
    public static int getDayDistance(String today, String picked) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        try {
            Calendar from = Calendar.getInstance();
            from.setTime(sdf.parse(picked));
            Calendar to = Calendar.getInstance();
            to.setTime(sdf.parse(today));
            // Day numbers counted in UTC, so a daylight-saving change does not shift them.
            long fromDay = (from.getTimeInMillis() + from.get(Calendar.ZONE_OFFSET) + from.get(Calendar.DST_OFFSET)) / 86400000L;
            long toDay = (to.getTimeInMillis() + to.get(Calendar.ZONE_OFFSET) + to.get(Calendar.DST_OFFSET)) / 86400000L;
            return (int) (toDay - fromDay);
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The current date and time, yyyy-MM-dd HH:mm:ss. */
    public static String getCalendarAndTime2() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A time in milliseconds shown as yyyy-MM-dd HH:mm:ss. */
    public static String displayDateTimeSecond2(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }
}
