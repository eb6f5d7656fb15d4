/*
 * Builds the rename dialog on DialogBuilder: the texts and listeners given through
 * setPositiveButton and setNegativeButton are applied in create, so they must be set before it,
 * while setTittle and setNewName write to views found in create and must come after it.
 */
package com.yc.pedometer.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextWatcher;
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

    public static class Builder extends DialogBuilder<Builder> {
        private final TextWatcher textWatcher;
        private TextView tvTitle;
        private EditText etName;

        public Builder(Context context, TextWatcher textWatcher) {
            super(context);
            this.textWatcher = textWatcher;
        }

        public CustomRenameDialog create() {
            CustomRenameDialog dialog = new CustomRenameDialog(context);
            setLayout(context, dialog, R.layout.dialog_rename);
            tvTitle = dialog.findViewById(R.id.tv_rename_title);
            etName = dialog.findViewById(R.id.et_rename);
            // The watcher is attached before any text is set, so a later setNewName also reaches
            // it.
            etName.addTextChangedListener(textWatcher);
            setButton(dialog, R.id.btn_rename_positive, positiveListener, BUTTON_POSITIVE).setText(positiveText);
            setButton(dialog, R.id.btn_rename_negative, negativeListener, BUTTON_NEGATIVE).setText(negativeText);
            return dialog;
        }

        public void setTittle(String title) {
            tvTitle.setText(title);
        }

        public void setNewName(String name) {
            etName.setText(name);
            // Putting the cursor after the last character lets the user append to or erase the old
            // name straight away.
            etName.setSelection(etName.getText().length());
        }
    }
}
