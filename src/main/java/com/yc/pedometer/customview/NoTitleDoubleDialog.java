/*
 * Builds a two-button message dialog on DialogBuilder; create applies the button texts and
 * listeners set beforehand and keeps the message view and both buttons, so setMessage and
 * updateMessage can change them after creation, even while the dialog is showing.
 */
package com.yc.pedometer.customview;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.yc.gloryfit.R;

/**
 * A message with a confirm and a cancel button, no title. The listeners close it themselves.
 */
public class NoTitleDoubleDialog extends Dialog {

    public NoTitleDoubleDialog(Context context) {
        super(context);
    }

    public static class Builder extends DialogBuilder<Builder> {
        private TextView tvMessage;
        private Button btnPositive, btnNegative;

        public Builder(Context context) {
            super(context);
        }

        public NoTitleDoubleDialog create() {
            NoTitleDoubleDialog dialog = new NoTitleDoubleDialog(context);
            setLayout(context, dialog, R.layout.dialog_no_title_double);
            tvMessage = dialog.findViewById(R.id.tv_double_message);
            // setButton returns the button, kept here so updateMessage can relabel it later.
            btnPositive = setButton(dialog, R.id.btn_double_positive, positiveListener, BUTTON_POSITIVE);
            btnNegative = setButton(dialog, R.id.btn_double_negative, negativeListener, BUTTON_NEGATIVE);
            btnPositive.setText(positiveText);
            btnNegative.setText(negativeText);
            return dialog;
        }

        public void setMessage(String message) {
            tvMessage.setText(message);
        }

        /**
         * Changes all three texts in one call; the click listeners stay the ones given before
         * create.
         */
        public void updateMessage(String confirmText, String cancelText, String message) {
            btnPositive.setText(confirmText);
            btnNegative.setText(cancelText);
            tvMessage.setText(message);
        }
    }
}
