/*
 * Sends info and debug messages to logcat, both under the single fixed tag LogConnect.
 */
package com.yc.pedometer.log;

import android.util.Log;

public class LogConnect {
    private static final String TAG = "LogConnect";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
