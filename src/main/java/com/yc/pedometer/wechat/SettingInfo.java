/*
 * Builds a JSON profile from the nickname, gender, age and daily step target stored in SPUtil, and
 * posts it to the server's "profile" path through NetworkUtils. The call blocks until the request
 * ends, so it should not run on the UI thread. An IOException is only logged, which gives the
 * caller no sign that the upload failed.
 */
package com.yc.pedometer.wechat;

import android.content.Context;

import com.google.gson.JsonObject;
import com.yc.pedometer.log.LogWeb;
import com.yc.pedometer.utils.NetworkUtils;
import com.yc.pedometer.utils.SPUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SettingInfo {
    private static SettingInfo instance;

    private SettingInfo(Context context) {
    }

    public static synchronized SettingInfo getInstance(Context context) {
        if (instance == null) {
            instance = new SettingInfo(context);
        }
        return instance;
    }

    /** Blocking: uploads the user profile held in SPUtil. */
    public void setInfo() {
        SPUtil sp = SPUtil.getInstance();
        JsonObject profile = new JsonObject();
        profile.addProperty("nickname", sp.getPersonageNicks());
        profile.addProperty("male", sp.getPersonageGender());
        profile.addProperty("age", sp.getPersonageAge());
        profile.addProperty("stepsTarget", sp.getTodayStepsTarget());
        try {
            // The body is the JSON text encoded as UTF-8, and the server's reply is only written
            // to the log.
            LogWeb.i("setInfo answer=" + NetworkUtils.request("POST", "profile", NetworkUtils.JSON, profile.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            LogWeb.i("setInfo failed: " + e);
        }
    }
}
