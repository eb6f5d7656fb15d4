/*
 * A debug-only logcat wrapper with no fixed tag; the caller always supplies one.
 */
package com.yc.pedometer.log;

import android.util.Log;

public class LogUpDownload {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
