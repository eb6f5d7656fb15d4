/*
 * Shows the report for one stored ECG record. onCreate reads the record key and the launch source
 * from the intent, turns the key into a readable time, looks up the record's heart rate, and fills
 * the report text with both. Subclasses change only the report string, through reportText.
 */
package com.yc.pedometer.ecg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yc.gloryfit.R;
import com.yc.pedometer.BaseActivity;
import com.yc.pedometer.sdk.UTESQLOperate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The report of the ECG record keyed by "calendarTime" (yyyyMMddHHmmss).
 */
public class EcgReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_info);
        String calendarTime = getIntent().getStringExtra("calendarTime");
        // This flag only chooses the title; the report text is the same either way.
        boolean fromTest = getIntent().getBooleanExtra("from_test_activity", false);
        ((TextView) findViewById(R.id.tv_title)).setText(fromTest ? R.string.ecg_test_result : R.string.ecg_report);
        // A null key becomes an empty string, which the parse below rejects, so the time shows
        // blank.
        String time = calendarTime == null ? "" : calendarTime;
        try {
            // Turns yyyyMMddHHmmss into yyyy-MM-dd HH:mm:ss for display. A key that fails to parse
            // keeps its stored form.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time));
        } catch (ParseException e) {
            // shown as stored
        }
        // Without a key the database is not queried. A rate of zero or less shows as "--".
        int rate = calendarTime == null ? 0 : UTESQLOperate.getInstance(this).queryEcgHeartRate(calendarTime);
        ((TextView) findViewById(R.id.ecg_info_text)).setText(getString(reportText(), time, rate > 0 ? String.valueOf(rate) : "--"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns a format string that takes the time as its first argument and the rate as its
     * second.
     */
    protected int reportText() {
        return R.string.ecg_report_text;
    }
}
