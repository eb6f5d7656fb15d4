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

/*定位到新城市时询问是否切换；按钮回调里由调用方关闭*/
public class SwitchCityDialog extends Dialog {

    public SwitchCityDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private TextView tv_title;
        private TextView tv_message;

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

        public void setTitle(String title) {
            tv_title.setText(title);
        }

        public void setMessage(String message) {
            tv_message.setText(message);
        }

        public SwitchCityDialog create() {
            final SwitchCityDialog dialog = new SwitchCityDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_weather_tip, null);
            dialog.setContentView(layout);
            dialog.setCancelable(false);
            tv_title = layout.findViewById(R.id.tv_weather_dialog_title);
            tv_message = layout.findViewById(R.id.tv_weather_dialog_message);
            setButton(dialog, (Button) layout.findViewById(R.id.btn_weather_dialog_positive), positiveText, positiveListener, BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.btn_weather_dialog_negative), negativeText, negativeListener, BUTTON_NEGATIVE);
            return dialog;
        }

        private void setButton(final Dialog dialog, Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
