package com.yc.pedometer.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * What the dialog builders share: a no-title dialog showing a layout, buttons whose clicks go to a
 * DialogInterface.OnClickListener, and (for builders that extend it) a text and a listener for
 * the positive and the negative button.
 */
@SuppressWarnings("unchecked")
public abstract class DialogBuilder<B> {
    final Context context;
    String positiveText, negativeText;
    DialogInterface.OnClickListener positiveListener, negativeListener;

    DialogBuilder(Context context) {
        this.context = context;
    }

    public B setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return (B) this;
    }

    public B setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return (B) this;
    }

    static View setLayout(Context context, Dialog dialog, int layoutRes) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(context).inflate(layoutRes, null);
        dialog.setContentView(layout);
        return layout;
    }

    public static Button setButton(Dialog dialog, int id, DialogInterface.OnClickListener listener, int which) {
        Button button = dialog.findViewById(id);
        button.setOnClickListener(v -> listener.onClick(dialog, which));
        return button;
    }
}
