/*
 * Builds a two-button dialog on the weather tip layout, taking its button texts and listeners from
 * DialogBuilder. setTitle and setMessage write to views that create looks up, so they work only
 * after create.
 */
package com.yc.pedometer.customview;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.yc.gloryfit.R;

/*定位到新城市时询问是否切换；按钮回调里由调用方关闭*/
public class SwitchCityDialog extends Dialog {

    public SwitchCityDialog(Context context) {
        super(context);
    }

    public static class Builder extends DialogBuilder<Builder> {
        private TextView tv_title;
        private TextView tv_message;

        public Builder(Context context) {
            super(context);
        }

        public void setTitle(String title) {
            tv_title.setText(title);
        }

        public void setMessage(String message) {
            tv_message.setText(message);
        }

        public SwitchCityDialog create() {
            SwitchCityDialog dialog = new SwitchCityDialog(context);
            setLayout(context, dialog, R.layout.dialog_weather_tip);
            // Not cancelable: the back key and outside taps do nothing, so only a button listener
            // can close it.
            dialog.setCancelable(false);
            tv_title = dialog.findViewById(R.id.tv_weather_dialog_title);
            tv_message = dialog.findViewById(R.id.tv_weather_dialog_message);
            setButton(dialog, R.id.btn_weather_dialog_positive, positiveListener, BUTTON_POSITIVE).setText(positiveText);
            setButton(dialog, R.id.btn_weather_dialog_negative, negativeListener, BUTTON_NEGATIVE).setText(negativeText);
            return dialog;
        }
    }
}
