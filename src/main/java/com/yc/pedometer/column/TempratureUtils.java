/*
 * Holds stateless helpers for temperature conversion and minute-of-day arithmetic, reached through
 * a lazily created shared instance.
 */
package com.yc.pedometer.column;

import java.util.Calendar;

public class TempratureUtils {
    private static TempratureUtils instance;

    public static TempratureUtils getInstance() {
        if (instance == null) {
            instance = new TempratureUtils();
        }
        return instance;
    }

    public int celsiusToFahrenheit(int celsius) {
        // celsius * 9 is integer math, the division by 5f is float, then rounded: 37 gives 333 / 5
        // = 66.6, plus 32 is 98.6, so 99.
        return Math.round(celsius * 9 / 5f + 32);
    }

    /*"HH:mm" 转为当天的分钟数*/
    public int timeStringToMinite(String time) {
        String[] hm = time.trim().split(":");
        // Input needs hours and minutes split by a colon; "07:30" gives 7 * 60 + 30 = 450.
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    public int getPhoneCurrentMinute() {
        Calendar calendar = Calendar.getInstance();
        // Same minute-of-day count, taken from the phone's clock.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
