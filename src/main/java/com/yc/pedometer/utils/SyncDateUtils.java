package com.yc.pedometer.utils;

import android.content.Context;

import com.yc.pedometer.MyApplication;

/**
 * The last-sync dates of the band's data, kept in their own preferences file.
 */
public class SyncDateUtils {
    private static final String SP_NAME = "sync_date_gloryme";
    private static SyncDateUtils instance;

    public static SyncDateUtils getInstance() {
        if (instance == null) {
            instance = new SyncDateUtils();
        }
        return instance;
    }

    /**
     * Forgets every last-sync date, so the next band syncs its data from the start.
     */
    public void removeAllSyncDate() {
        MyApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
