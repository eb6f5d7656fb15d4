/*
 * Builds the step-target dialog: create inflates the layout, fills a NumberPicker whose index i
 * shows (i + 1) * 1000, and wires the confirm and cancel buttons to the builder's listeners.
 * initWheelWiew and getCurrentInfo use views found in create, so they must be called after it.
 * Index and target convert as index = round(count / 1000) - 1 and count = (index + 1) * 1000.
 */
package com.yc.pedometer.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
            CountSetDialog dialog = new CountSetDialog(context);
            DialogBuilder.setLayout(context, dialog, R.layout.dialog_count_set);
            tvHint = dialog.findViewById(R.id.tv_count_set_hint);
            picker = dialog.findViewById(R.id.np_count_set);
            // 30000 / 1000 gives 30 labels: index 0 shows 1000 and index 29 shows 30000.
            String[] values = new String[MAX_COUNT / STEP];
            for (int i = 0; i < values.length; i++) {
                values[i] = String.valueOf((i + 1) * STEP);
            }
            // The picker works on indexes 0 to 29; setDisplayedValues only changes what is shown,
            // so getValue returns the index, not the step count.
            picker.setMinValue(0);
            picker.setMaxValue(values.length - 1);
            picker.setDisplayedValues(values);
            // A click calls the listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE;
            // closing the dialog is left to the listener.
            DialogBuilder.setButton(dialog, R.id.btn_count_set_confirm, confirmListener, BUTTON_POSITIVE);
            DialogBuilder.setButton(dialog, R.id.btn_count_set_cancel, cancelListener, BUTTON_NEGATIVE);
            dialog.setOnCancelListener(onCancelListener);
            return dialog;
        }

        /**
         * Shows the hint and turns the wheel to the nearest step of the given target.
         */
        public void initWheelWiew(String ageHint, CountSetInfo info) {
            tvHint.setText(ageHint);
            // A target of 7400 gives round(7.4) - 1 = 6, shown as 7000; a target of 0 gives -1 and
            // 50000 gives 49, which the clamp pulls to 0 and 29.
            int index = Math.round(info.getCount() / (float) STEP) - 1;
            picker.setValue(Math.max(0, Math.min(picker.getMaxValue(), index)));
        }

        public CountSetInfo getCurrentInfo() {
            // Turns the picked index back into steps, so index 6 gives 7000.
            return new CountSetInfo((picker.getValue() + 1) * STEP);
        }
    }
}
