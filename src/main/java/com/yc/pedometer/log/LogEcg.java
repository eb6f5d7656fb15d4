/*
 * Writes ECG messages to logcat. The one-argument form uses the fixed tag LogEcg, and the other
 * forms take the caller's tag.
 */
package com.yc.pedometer.log;

import android.util.Log;

public class LogEcg {
    private static final String TAG = "LogEcg";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
