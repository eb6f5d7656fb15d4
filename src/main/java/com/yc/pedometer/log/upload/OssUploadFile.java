/*
 * Reads a whole local file into memory and sends it as the body of a blocking POST to the upload
 * endpoint, with folder and name URL-encoded in the query. It reports success only when the JSON
 * reply carries status 1. One shared instance, created lazily under the class lock, serves all
 * callers.
 */
package com.yc.pedometer.log.upload;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yc.pedometer.log.LogUtils;
import com.yc.pedometer.utils.NetworkUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

/** Uploads log files to the server's log store. */
public class OssUploadFile {
    private static OssUploadFile instance;

    private OssUploadFile(Context context) {
    }

    public static synchronized OssUploadFile getInstance(Context context) {
        if (instance == null) {
            instance = new OssUploadFile(context);
        }
        return instance;
    }

    /** Blocking; true when the server stored the file as remoteFolder/objectName. */
    public boolean uploadFile(String localFilePath, String objectName, String remoteFolder) {
        try {
            File file = new File(localFilePath);
            byte[] content = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                // readFully fills the buffer exactly, so a file shorter than its reported length
                // throws an IOException, which the catch below turns into a failed upload.
                in.readFully(content);
            }
            String answer = NetworkUtils.request("POST", "upload?folder=" + URLEncoder.encode(remoteFolder, "UTF-8")
                    + "&name=" + URLEncoder.encode(objectName, "UTF-8"), "application/octet-stream", content);
            JsonObject result = new Gson().fromJson(answer, JsonObject.class);
            // A null reply, a missing status or any other value counts as failure, and malformed
            // JSON or a non-numeric status throws into the catch below.
            return result != null && result.has("status") && result.get("status").getAsInt() == 1;
        } catch (IOException | RuntimeException e) {
            LogUtils.i("uploadFile failed: " + e);
            return false;
        }
    }
}
