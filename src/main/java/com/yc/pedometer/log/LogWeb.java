/*
 * Writes info-level messages to Android's log under one fixed tag.
 */
package com.yc.pedometer.log;

import android.util.Log;

public class LogWeb {
    private static final String TAG = "LogWeb";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
