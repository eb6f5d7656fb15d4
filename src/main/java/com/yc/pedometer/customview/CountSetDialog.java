package com.yc.pedometer.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.yc.gloryfit.R;
import com.yc.pedometer.info.CountSetInfo;

/**
 * Picks the daily step target on a number wheel (1000 to 30000 in steps of 1000) under an
 * age-based exercise hint.
 */
public class CountSetDialog extends Dialog {
    private static final int STEP = 1000;
    private static final int MAX_COUNT = 30000;

    public CountSetDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private DialogInterface.OnClickListener confirmListener, cancelListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private TextView tvHint;
        private NumberPicker picker;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfirmButton(DialogInterface.OnClickListener listener) {
            confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(DialogInterface.OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            onCancelListener = listener;
            return this;
        }

        public CountSetDialog create() {
            final CountSetDialog dialog = new CountSetDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_count_set, null);
            tvHint = layout.findViewById(R.id.tv_count_set_hint);
            picker = layout.findViewById(R.id.np_count_set);
            String[] values = new String[MAX_COUNT / STEP];
            for (int i = 0; i < values.length; i++) {
                values[i] = String.valueOf((i + 1) * STEP);
            }
            picker.setMinValue(0);
            picker.setMaxValue(values.length - 1);
            picker.setDisplayedValues(values);
            layout.findViewById(R.id.btn_count_set_confirm).setOnClickListener(v -> confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            layout.findViewById(R.id.btn_count_set_cancel).setOnClickListener(v -> cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            dialog.setOnCancelListener(onCancelListener);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Shows the hint and turns the wheel to the nearest step of the given target.
         */
        public void initWheelWiew(String ageHint, CountSetInfo info) {
            tvHint.setText(ageHint);
            int index = Math.round(info.getCount() / (float) STEP) - 1;
            picker.setValue(Math.max(0, Math.min(picker.getMaxValue(), index)));
        }

        public CountSetInfo getCurrentInfo() {
            return new CountSetInfo((picker.getValue() + 1) * STEP);
        }
    }
}
