/*
 * Writes info messages to logcat under the fixed tag LogUpdate.
 */
package com.yc.pedometer.log;

import android.util.Log;

public class LogUpdate {
    private static final String TAG = "LogUpdate";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
