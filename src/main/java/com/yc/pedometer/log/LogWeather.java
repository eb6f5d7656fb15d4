/*
 * A weather logger that sends each message to logcat and then appends it to a file for each day. i
 * logs at info level under its own tag. e logs at error level under the caller's tag. Both then go
 * through writeFile.
 */
package com.yc.pedometer.log;

import android.util.Log;

import com.yc.pedometer.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Weather logger: each line also goes to logs/weather/yyyy-MM-dd_weather.txt under the app's
 * external files, the file WeatherActivity uploads after a failure.
 */
public class LogWeather {
    private static final String TAG = "LogWeather";

    public static void i(String msg) {
        Log.i(TAG, msg);
        writeFile(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        writeFile(tag, msg);
    }

    /**
     * synchronized, so lines from different threads are appended one at a time and are not mixed
     * within the shared file.
     */
    private static synchronized void writeFile(String tag, String msg) {
        File dir = MyApplication.getContext().getExternalFilesDir("logs/weather");
        // If external storage is missing or the folder cannot be made, the file copy is dropped
        // silently; the logcat line has already been written.
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            return;
        }
        Date now = new Date();
        // The file name and the time stamp come from the same Date, so a line written around
        // midnight lands in the file whose date matches its time.
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + "_weather.txt";
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        // Opened in append mode on every call. Each day's file keeps growing, and a new file
        // starts when the date changes.
        try (FileWriter writer = new FileWriter(new File(dir, name), true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A write failure goes only to logcat and is not rethrown to the caller.
            Log.e(TAG, "write log failed: " + e.getMessage());
        }
    }
}
