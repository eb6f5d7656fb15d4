/*
 * Writes info messages to logcat under the fixed tag LogQuickSwitch.
 */
package com.yc.pedometer.log;

import android.util.Log;

public class LogQuickSwitch {
    private static final String TAG = "LogQuickSwitch";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
