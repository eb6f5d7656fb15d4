package com.yc.pedometer.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

    public static class Builder {
        private final Context context;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private TextView tvMessage;
        private Button btnPositive, btnNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public NoTitleDoubleDialog create() {
            final NoTitleDoubleDialog dialog = new NoTitleDoubleDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_no_title_double, null);
            tvMessage = layout.findViewById(R.id.tv_double_message);
            btnPositive = layout.findViewById(R.id.btn_double_positive);
            btnNegative = layout.findViewById(R.id.btn_double_negative);
            btnPositive.setText(positiveText);
            btnNegative.setText(negativeText);
            btnPositive.setOnClickListener(v -> positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            btnNegative.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            dialog.setContentView(layout);
            return dialog;
        }

        public void setMessage(String message) {
            tvMessage.setText(message);
        }

        public void updateMessage(String confirmText, String cancelText, String message) {
            btnPositive.setText(confirmText);
            btnNegative.setText(cancelText);
            tvMessage.setText(message);
        }
    }
}
