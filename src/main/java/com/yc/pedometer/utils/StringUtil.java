/*
 * Looks up strings and string arrays from the app's resources through MyApplication's context, so
 * callers need no Context of their own; the single instance holds no state.
 */
package com.yc.pedometer.utils;

import com.yc.pedometer.MyApplication;

import java.util.Locale;

/**
 * Resolves the app's string resources through the application context.
 */
public class StringUtil {
    private static StringUtil instance;

    public static StringUtil getInstance() {
        if (instance == null) {
            instance = new StringUtil();
        }
        return instance;
    }

    public String getStringResources(int resId) {
        return MyApplication.getContext().getResources().getString(resId);
    }

    public String[] getStringArray(int resId) {
        return MyApplication.getContext().getResources().getStringArray(resId);
    }

    /** A percentage such as "65%". */
    public String getStringResourcesPercent(int value) {
        // "%%" writes a literal percent sign, and the default locale decides which digit
        // characters %d prints.
        return String.format(Locale.getDefault(), "%d%%", value);
    }
}
