/*
 * A thin wrapper that writes info messages to logcat under the fixed tag LogBp.
 */
package com.yc.pedometer.log;

import android.util.Log;

public class LogBp {
    private static final String TAG = "LogBp";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
