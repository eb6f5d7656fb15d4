package com.yc.pedometer;

import android.os.Bundle;
import android.widget.TextView;

import com.yc.gloryfit.R;

/**
 * A plain screen showing its title (the manifest label): the base of the screens that are only opened.
 */
public abstract class PlainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        ((TextView) findViewById(R.id.tv_plain_title)).setText(getTitle());
    }
}
