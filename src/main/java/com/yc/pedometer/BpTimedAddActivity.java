/*
 * Loads every stored timed test, then either picks the one being edited or builds a new one. Its
 * time is shown in two zero-padded pickers. On save, the picked hour and minute are written back
 * into that same object before it is stored. The result code tells the caller which path ran.
 */
package com.yc.pedometer;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.yc.gloryfit.R;
import com.yc.pedometer.bpprotocol.BpTimedTestInfo;
import com.yc.pedometer.sdk.UTESQLOperate;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adds (status extra 0) or edits (1, with the test's id) one timed blood-pressure test. Saving
 * stores it and finishes with RESULT_ADDED or RESULT_MODIFIED.
 */
public class BpTimedAddActivity extends BaseActivity implements View.OnClickListener {
    public static final String STATUS_KEY = "bp_timed_test_status_key";
    public static final String ID_KEY = "bp_timed_test_id_key";
    public static final int RESULT_ADDED = 103;
    public static final int RESULT_MODIFIED = 104;
    private NumberPicker np_hour, np_minute;
    private boolean isEdit;
    private BpTimedTestInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_timed_add);
        // Any status other than 1, including a missing extra, is treated as adding.
        isEdit = getIntent().getIntExtra(STATUS_KEY, 0) == 1;
        List<BpTimedTestInfo> list = UTESQLOperate.getInstance(this).queryBpTimedTestAll();
        if (isEdit) {
            int id = getIntent().getIntExtra(ID_KEY, 0);
            // The loop does not stop at the first hit, so if several stored tests share the id,
            // the last one in the list wins.
            for (BpTimedTestInfo info : list) {
                if (info.getTimedTestId() == id) {
                    mInfo = info;
                }
            }
            // An id with no stored test is edited as a fresh switched-off entry at 00:00 that
            // keeps that id.
            if (mInfo == null) {
                mInfo = new BpTimedTestInfo(id, 0, 0, 0);
            }
        } else {
            // A new test takes the id after the highest stored one, starts switched on, and
            // opens at the current hour.
            int maxId = 0;
            for (BpTimedTestInfo info : list) {
                maxId = Math.max(maxId, info.getTimedTestId());
            }
            // Example: stored ids 1, 4 and 2 give id 5, and an empty list gives 1. The minute
            // starts at 0.
            mInfo = new BpTimedTestInfo(maxId + 1, 1, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0);
        }
        ((TextView) findViewById(R.id.tv_bp_timed_title)).setText(isEdit ? R.string.bp_timed_edit_title : R.string.bp_timed_add_title);
        np_hour = findViewById(R.id.np_bp_timed_hour);
        np_minute = findViewById(R.id.np_bp_timed_minute);
        setupPicker(np_hour, 23, mInfo.getHour());
        setupPicker(np_minute, 59, mInfo.getMinute());
        findViewById(R.id.btn_bp_timed_save).setOnClickListener(this);
    }

    /**
     * The range is set before the value because NumberPicker clamps a value to its current range.
     * The formatter pads single digits, so 7 shows as 07.
     */
    private void setupPicker(NumberPicker picker, int max, int value) {
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        });
        picker.setValue(value);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bp_timed_save) {
            // Only hour and minute come from the pickers; the id and on/off status stay as loaded
            // or created.
            mInfo.setHour(np_hour.getValue());
            mInfo.setMinute(np_minute.getValue());
            UTESQLOperate.getInstance(this).saveBpTimedTest(mInfo);
            setResult(isEdit ? RESULT_MODIFIED : RESULT_ADDED);
            finish();
        }
    }
}
