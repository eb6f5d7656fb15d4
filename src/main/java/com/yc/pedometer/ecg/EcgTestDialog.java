/*
 * A dialog that ends an ECG test, built through the nested Builder. Listeners are set first.
 * create then inflates the layout and wires both buttons. updateMessage rewrites the text and
 * buttons for the outcome. The Builder holds on to the views it found, so updateMessage only works
 * after create has run.
 */
package com.yc.pedometer.ecg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yc.gloryfit.R;
import com.yc.pedometer.customview.DialogBuilder;

/**
 * The end of an ECG test: 0 disconnected, 1 invalid or timed out, 2 valid.
 */
public class EcgTestDialog extends Dialog {

    public EcgTestDialog(Context context) {
        super(context);
    }

    /**
     * Set the listeners before calling create, because create hands them to the buttons. Setting
     * them later has no effect on a dialog that already exists.
     */
    public static class Builder {
        private final Context context;
        private DialogInterface.OnClickListener confirmListener, cancelListener;
        private TextView message;
        private Button confirm, cancel;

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

        /**
         * setCancelable(false) means back and outside taps do nothing, so the two buttons are the
         * only way to close the dialog. The title feature is removed before setContentView, as
         * Window requires.
         */
        public EcgTestDialog create() {
            EcgTestDialog dialog = new EcgTestDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ecg_test);
            dialog.setCancelable(false);
            message = dialog.findViewById(R.id.ecg_dialog_message);
            confirm = DialogBuilder.setButton(dialog, R.id.ecg_dialog_confirm, confirmListener, BUTTON_POSITIVE);
            cancel = DialogBuilder.setButton(dialog, R.id.ecg_dialog_cancel, cancelListener, BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * Type 0 shows a single OK button with cancel hidden. Type 1 offers help or cancel. Any
         * other value, including 2, asks whether the test was for the user or for someone else.
         * Before create, message is still null and this call throws.
         */
        public void updateMessage(int type) {
            if (type == 0) {
                message.setText(R.string.ecg_dialog_disconnect);
                confirm.setText(R.string.ecg_ok);
                cancel.setVisibility(View.GONE);
            } else if (type == 1) {
                message.setText(R.string.ecg_dialog_invalid);
                confirm.setText(R.string.ecg_help);
                cancel.setText(R.string.ecg_cancel);
                cancel.setVisibility(View.VISIBLE);
            } else {
                message.setText(R.string.ecg_dialog_valid);
                confirm.setText(R.string.ecg_person_me);
                cancel.setText(R.string.ecg_person_other);
                cancel.setVisibility(View.VISIBLE);
            }
        }
    }
}
