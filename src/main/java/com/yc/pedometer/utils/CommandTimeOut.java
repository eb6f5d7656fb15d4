/*
 * Keeps one 5-second timeout on the main looper for the command last sent to the band; if it fires
 * while GlobalVariable.SYNC_CLICK_ENABLE is false, SyncParameterUtils writes its next command.
 */
package com.yc.pedometer.utils;

import android.os.Handler;
import android.os.Looper;

import com.yc.pedometer.MyApplication;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.log.LogSync;

/**
 * Waits for the band's answer to one command. Without an answer in time, a running sync goes on
 * with its next queued command.
 */
public class CommandTimeOut {
    private static final long TIME_OUT_MS = 5000;
    private static CommandTimeOut instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCommandIndex;

    public static synchronized CommandTimeOut getInstance() {
        if (instance == null) {
            instance = new CommandTimeOut();
        }
        return instance;
    }

    private final Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            LogSync.i("command " + mCommandIndex + " timed out");
            if (!GlobalVariable.SYNC_CLICK_ENABLE) {
                SyncParameterUtils.getInstance(MyApplication.getContext()).writeNextCommand();
            }
        }
    };

    public void setCommandTimeOut(int commandIndex) {
        // Removing first keeps at most one pending timeout: each new command restarts the full 5 s
        // and logs its own index.
        mHandler.removeCallbacks(mTimeOutRunnable);
        mCommandIndex = commandIndex;
        mHandler.postDelayed(mTimeOutRunnable, TIME_OUT_MS);
    }

    public void cancelCommandTimeOut() {
        // Call on the band's answer; removing a timer that is not pending does nothing.
        mHandler.removeCallbacks(mTimeOutRunnable);
    }
}
