/*
 * Shows a help screen with a fixed title, a body text taken from helpText, and a back button that
 * finishes the activity.
 */
package com.yc.pedometer.ecg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yc.gloryfit.R;
import com.yc.pedometer.BaseActivity;

public class EcgHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_info);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.ecg_help);
        ((TextView) findViewById(R.id.ecg_info_text)).setText(helpText());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Subclasses can override this to show another string resource in the same layout.
     */
    protected int helpText() {
        return R.string.ecg_help_text;
    }
}
