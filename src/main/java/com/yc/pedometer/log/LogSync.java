/*
 * Writes info messages to logcat under the fixed tag LogSync.
 */
package com.yc.pedometer.log;

import android.util.Log;

public class LogSync {
    private static final String TAG = "LogSync";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
