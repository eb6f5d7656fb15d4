/*
 * Builds a progress card that tapping outside does not close; the builder keeps the dialog it
 * created so dismissDialog can close it later, and setMessage writes to the message view found in
 * create.
 */
package com.yc.pedometer.customview;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.yc.gloryfit.R;

/**
 * A spinning progress card with a message, closed by dismissDialog.
 */
public class CustomCardProgressDialog extends Dialog {

    public CustomCardProgressDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CustomCardProgressDialog dialog;
        private TextView tvMessage;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomCardProgressDialog create() {
            dialog = new CustomCardProgressDialog(context);
            tvMessage = DialogBuilder.setLayout(context, dialog, R.layout.dialog_card_progress).findViewById(R.id.tv_card_progress_message);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        public void setMessage(String message) {
            tvMessage.setText(message);
        }

        public void dismissDialog() {
            // Does nothing if create has not run yet or the card is no longer showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
