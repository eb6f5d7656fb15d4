/*
 * Looks up the display label of an installed app by package name, through one lazily created
 * shared instance using the application context.
 */
package com.yc.pedometer.utils;

import android.content.pm.PackageManager;

import com.yc.pedometer.MyApplication;

public class PhoneInstallApp {
    private static PhoneInstallApp instance;

    public static synchronized PhoneInstallApp getInstance() {
        if (instance == null) {
            instance = new PhoneInstallApp();
        }
        return instance;
    }

    /** The label of the installed app, or "" when it is not installed. */
    public String getAppName(String packageName) {
        PackageManager pm = MyApplication.getContext().getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package the package manager cannot find gives the empty string instead of an
            // exception.
            return "";
        }
    }
}
