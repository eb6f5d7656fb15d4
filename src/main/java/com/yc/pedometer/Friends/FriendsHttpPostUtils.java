/*
 * A singleton HTTP client for the friends server. Its one call posts the last connected band's
 * address and name as JSON and reads back a status number, blocking the calling thread.
 */
package com.yc.pedometer.Friends;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yc.pedometer.log.LogWeb;
import com.yc.pedometer.utils.NetworkUtils;
import com.yc.pedometer.utils.SPUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FriendsHttpPostUtils {
    private static FriendsHttpPostUtils instance;

    /**
     * The context is not kept. Later getInstance calls return the same object whatever context
     * they pass.
     */
    private FriendsHttpPostUtils(Context context) {
    }

    public static synchronized FriendsHttpPostUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FriendsHttpPostUtils(context);
        }
        return instance;
    }

    /** Blocking: tells the server the last band is unbound from the user; returns its status (-1: no answer). */
    public int unbindDeviceOnUser() {
        JsonObject request = new JsonObject();
        request.addProperty("address", SPUtil.getInstance().getLastConnectDeviceAddress());
        request.addProperty("name", SPUtil.getInstance().getConnectDeviceName(""));
        try {
            String answer = NetworkUtils.request("POST", "unbind", NetworkUtils.JSON, request.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject result = new Gson().fromJson(answer, JsonObject.class);
            // A parsed answer without a status field also gives -1, as does the null Gson returns
            // for an empty body.
            return result != null && result.has("status") ? result.get("status").getAsInt() : -1;
        } catch (IOException | RuntimeException e) {
            LogWeb.i("unbindDeviceOnUser failed: " + e);
            return -1;
        }
    }
}
