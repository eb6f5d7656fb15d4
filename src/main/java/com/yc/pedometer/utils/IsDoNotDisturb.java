package com.yc.pedometer.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.yc.pedometer.MyApplication;

public class IsDoNotDisturb {

    /** True while the phone's do-not-disturb is on (any interruption filter other than "all"). */
    public static boolean isDoNotDisturbMode() {
        NotificationManager nm = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int filter = nm.getCurrentInterruptionFilter();
        return filter != NotificationManager.INTERRUPTION_FILTER_ALL && filter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
    }
}
