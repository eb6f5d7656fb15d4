package com.yc.pedometer;

/**
 * Base of the tab screens.
 */
public abstract class BaseDrawsActivity extends BaseActivity {
}
