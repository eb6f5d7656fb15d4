/*
 * Builds a notice that closes itself: create inflates the layout and, each time the dialog is
 * shown, posts a fade and a dismiss on the layout's message queue. setMessage, setImageRes and
 * setMessageVisible touch views found in create, so create must run first.
 */
package com.yc.pedometer.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.gloryfit.R;

/**
 * A short notice (text and/or icon) that fades out and closes by itself: it stays SHOW_TIME ms,
 * then fades for the animation duration.
 */
public class CustomAutoQuitDialog extends Dialog {
    private static final int SHOW_TIME = 1500;

    public CustomAutoQuitDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * Fade length in ms; it is read when the dialog is shown, so setAnimDuration has to come
         * before show to take effect.
         */
        private int animDuration = 1000;
        private TextView tvMessage;
        private ImageView ivIcon;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAnimDuration(int millis) {
            animDuration = millis;
            return this;
        }

        public CustomAutoQuitDialog create() {
            final CustomAutoQuitDialog dialog = new CustomAutoQuitDialog(context);
            final View layout = DialogBuilder.setLayout(context, dialog, R.layout.dialog_auto_quit);
            tvMessage = layout.findViewById(R.id.tv_auto_quit_message);
            ivIcon = layout.findViewById(R.id.iv_auto_quit_icon);
            dialog.setOnShowListener(d -> {
                layout.postDelayed(() -> {
                    AlphaAnimation fade = new AlphaAnimation(1f, 0f);
                    fade.setDuration(animDuration);
                    // setFillAfter keeps the layout transparent after the fade instead of snapping
                    // back to opaque before the dismiss arrives.
                    fade.setFillAfter(true);
                    layout.startAnimation(fade);
                }, SHOW_TIME);
                // The dismiss lands as the fade ends, with the defaults 1500 + 1000 = 2500 ms
                // after showing; the isShowing check skips it if the dialog was already closed.
                layout.postDelayed(() -> {
                    if (dialog.isShowing()) dialog.dismiss();
                }, SHOW_TIME + animDuration);
            });
            return dialog;
        }

        public void setMessage(String message) {
            tvMessage.setText(message);
        }

        public void setImageRes(int drawableRes) {
            ivIcon.setImageResource(drawableRes);
            // The icon is only made visible here; otherwise it keeps whatever visibility the
            // layout gives it.
            ivIcon.setVisibility(View.VISIBLE);
        }

        public void setMessageVisible(boolean visible) {
            tvMessage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
