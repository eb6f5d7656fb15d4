/*
 * Each call builds a small JSON body and hands it to post. post runs one blocking request on a new
 * thread, parses the answer as ActivationResult and calls the listener on that same thread.
 * Callers must switch back to the main thread before touching views.
 */
package com.yc.pedometer.bpprotocol.el.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yc.pedometer.bpprotocol.el.net.result.ActivationResult;
import com.yc.pedometer.log.LogBp;
import com.yc.pedometer.utils.NetworkUtils;
import com.yc.pedometer.utils.SPUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Client of the blood-pressure algorithm licence server. */
public class ElBpHttpPostUtils {
    private static ElBpHttpPostUtils instance;

    /**
     * The context is ignored; the first getInstance creates the only instance.
     */
    private ElBpHttpPostUtils(Context context) {
    }

    public static synchronized ElBpHttpPostUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ElBpHttpPostUtils(context);
        }
        return instance;
    }

    /** Sends the band's request code; the server's answer goes to listener.success on a worker thread. */
    public void activationIo(String requestCode, NetBaseListener<ActivationResult> listener) {
        JsonObject request = new JsonObject();
        request.addProperty("request_code", requestCode);
        post("bp/activation", request, listener);
    }

    /** Tells the server that the band accepted the stored activation code; listener may be null. */
    public void activationFeedback(NetBaseListener<ActivationResult> listener) {
        JsonObject request = new JsonObject();
        // The code sent is whatever preferences hold at call time, so it must be stored before
        // this call.
        request.addProperty("activation_code_hex", SPUtil.getInstance().getMoodActivationCodeSp());
        post("bp/activation/feedback", request, listener);
    }

    private void post(String path, JsonObject request, NetBaseListener<ActivationResult> listener) {
        // A new thread runs per call, so two requests may finish in either order.
        new Thread(() -> {
            ActivationResult result;
            try {
                result = new Gson().fromJson(NetworkUtils.request("POST", path, NetworkUtils.JSON,
                        request.toString().getBytes(StandardCharsets.UTF_8)), ActivationResult.class);
            } catch (IOException | RuntimeException e) {
                LogBp.i(path + " failed: " + e);
                if (listener != null) {
                    listener.fail(e.toString());
                }
                return;
            }
            // The log line tolerates a null result, which Gson returns for an empty body.
            LogBp.i(path + " status=" + (result != null && result.isStatus()) + ",message=" + (result == null ? null : result.getMessage()));
            if (listener != null) {
                // A parsed result goes to success even when its status is false, so the listener
                // must check isStatus itself.
                if (result != null) {
                    listener.success(result);
                } else {
                    listener.fail("empty answer");
                }
            }
        }).start();
    }
}
