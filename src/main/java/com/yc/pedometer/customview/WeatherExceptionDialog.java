/*
 * Builds a one-button notice on the same weather tip layout as SwitchCityDialog, hiding the title
 * and the negative button. Its builder keeps its own positive text and listener instead of
 * extending DialogBuilder and uses only its static helpers; setPositiveButton must come before
 * create and setMessage after it.
 */
package com.yc.pedometer.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.yc.gloryfit.R;

/*获取天气/定位失败提示，只有一个确定按钮*/
public class WeatherExceptionDialog extends Dialog {

    public WeatherExceptionDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private TextView tv_message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public void setMessage(String message) {
            tv_message.setText(message);
        }

        public WeatherExceptionDialog create() {
            WeatherExceptionDialog dialog = new WeatherExceptionDialog(context);
            View layout = DialogBuilder.setLayout(context, dialog, R.layout.dialog_weather_tip);
            // Not cancelable, and the button does not dismiss by itself, so the positive listener
            // has to close the dialog.
            dialog.setCancelable(false);
            layout.findViewById(R.id.tv_weather_dialog_title).setVisibility(View.GONE);
            layout.findViewById(R.id.btn_weather_dialog_negative).setVisibility(View.GONE);
            tv_message = layout.findViewById(R.id.tv_weather_dialog_message);
            DialogBuilder.setButton(dialog, R.id.btn_weather_dialog_positive, positiveListener, BUTTON_POSITIVE).setText(positiveText);
            return dialog;
        }
    }
}
