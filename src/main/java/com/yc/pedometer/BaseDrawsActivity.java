package com.yc.pedometer;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base of the tab screens: the window draws the system bar backgrounds itself.
 */
public abstract class BaseDrawsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
}
