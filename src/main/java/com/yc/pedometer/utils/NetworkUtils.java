/*
 * Checks network reachability and sends blocking HTTP requests to the server address saved in
 * SPUtil, returning the body as UTF-8 text. isNetworkAvailable needs getInstance(context) first
 * for its context; the static request needs none but must run off the main thread, as Updates
 * does.
 */
package com.yc.pedometer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkUtils {
    public static final String JSON = "application/json; charset=utf-8";
    private static NetworkUtils instance;
    private Context mContext;

    /** Keeps the latest caller's application context (one per process in the app). */
    public static synchronized NetworkUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtils();
        }
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * One blocking request to the app's server; path is relative to SPUtil's server base address.
     * Returns the answer's text; a status other than 2xx is an IOException.
     */
    public static String request(String method, String path, String contentType, byte[] body) throws IOException {
        // The path is appended to the base address with no separator added.
        HttpURLConnection conn = (HttpURLConnection) new URL(SPUtil.getInstance().getServerBaseUrl() + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod(method);
        try {
            // Only a non-null body turns on output and sets the content type; GET callers pass
            // null for both.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // Any status outside 2xx throws before reading, e.g. 404 gives "HTTP 404 for app".
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + path);
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // Bytes are gathered until end of stream and decoded once, so a multi-byte
                // character split across buffers stays whole.
                for (int n; (n = in.read(buf)) > 0; ) {
                    result.write(buf, 0, n);
                }
            }
            return new String(result.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on every thrown exception, releasing the connection.
            conn.disconnect();
        }
    }
}
