package com.yc.pedometer.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.gloryfit.R;

/**
 * A title, a name field watched by the caller's TextWatcher, and two buttons. The buttons do not
 * close it; their listeners decide.
 */
public class CustomRenameDialog extends Dialog {

    public CustomRenameDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private final TextWatcher textWatcher;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private TextView tvTitle;
        private EditText etName;

        public Builder(Context context, TextWatcher textWatcher) {
            this.context = context;
            this.textWatcher = textWatcher;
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

        public CustomRenameDialog create() {
            final CustomRenameDialog dialog = new CustomRenameDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
            tvTitle = layout.findViewById(R.id.tv_rename_title);
            etName = layout.findViewById(R.id.et_rename);
            etName.addTextChangedListener(textWatcher);
            Button btnPositive = layout.findViewById(R.id.btn_rename_positive);
            Button btnNegative = layout.findViewById(R.id.btn_rename_negative);
            btnPositive.setText(positiveText);
            btnNegative.setText(negativeText);
            btnPositive.setOnClickListener(v -> positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            btnNegative.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            dialog.setContentView(layout);
            return dialog;
        }

        public void setTittle(String title) {
            tvTitle.setText(title);
        }

        public void setNewName(String name) {
            etName.setText(name);
            etName.setSelection(etName.getText().length());
        }
    }
}
