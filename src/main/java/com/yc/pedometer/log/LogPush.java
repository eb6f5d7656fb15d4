/*
 * Writes info messages to logcat under the fixed tag LogPush.
 */
package com.yc.pedometer.log;

import android.util.Log;

public class LogPush {
    private static final String TAG = "LogPush";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
