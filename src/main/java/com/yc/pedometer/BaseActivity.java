package com.yc.pedometer;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.yc.pedometer.column.GlobalVariable;

/**
 * Base of the app's screens: keeps GlobalVariable.currentActivity on the screen in front and
 * activityIsResume true from onResume to onPause.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected boolean activityIsResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVariable.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalVariable.currentActivity = this;
        activityIsResume = true;
    }

    @Override
    protected void onPause() {
        activityIsResume = false;
        super.onPause();
    }
}
