package com.yc.pedometer;

import android.app.Application;
import android.content.Context;

import com.yc.pedometer.sdk.BLEServiceOperate;

/**
 * Holds the application context for the no-argument singletons (SPUtil, StringUtil, ...) and
 * starts the BLE service as the app starts, so MainActivity's onCreate finds it.
 */
public class MyApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        BLEServiceOperate.getInstance(this);
    }

    public static Context getContext() {
        return mContext;
    }
}
