/*
 * An info-level logcat wrapper. The one-argument form tags with LogUtils, and the other takes the
 * caller's tag.
 */
package com.yc.pedometer.log;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
