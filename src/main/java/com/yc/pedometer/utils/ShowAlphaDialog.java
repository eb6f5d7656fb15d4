/*
 * Shows at most one progress card at a time through a static Builder. Starting a card first
 * dismisses the previous one, and dismissing clears the reference, so a second dismiss does
 * nothing.
 */
package com.yc.pedometer.utils;

import android.content.Context;

import com.yc.pedometer.customview.CustomCardProgressDialog;

/**
 * One app-wide progress card, shown while an operation runs.
 */
public class ShowAlphaDialog {
    private static CustomCardProgressDialog.Builder builder;

    public static void startProgressDialog(String msg, Context context) {
        dismissProgressDialog();
        builder = new CustomCardProgressDialog.Builder(context);
        builder.create().show();
        builder.setMessage(msg);
    }

    public static void dismissProgressDialog() {
        if (builder != null) {
            builder.dismissDialog();
            builder = null;
        }
    }
}
