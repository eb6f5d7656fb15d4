/*
 * Fetches the latest app release and the firmware release list from the update server on a
 * background thread, saves both in a private preferences file, then tells the registered listeners
 * whether the app or the band firmware is outdated. isAPKNewest, getAPKDescription and
 * getBLEVersionStatus read only that saved answer, so they return defaults until a fetch has
 * succeeded or after clearUpdateSetting. A failed fetch sends a busy message to the handler and
 * leaves the saved answer unchanged.
 */
package com.yc.pedometer.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.yc.pedometer.listener.OnServerCallbackListener;
import com.yc.pedometer.log.LogUpdate;
import com.yc.pedometer.utils.NetworkUtils;
import com.yc.pedometer.utils.SPUtil;

import java.io.IOException;

/**
 * Asks the update server for the latest app release (app.json) and the firmware releases
 * (firmware.json), and keeps the last answer in its own preferences.
 */
public class Updates {
    private static final String KEY_APK_CODE = "apk_version_code";
    private static final String KEY_APK_DESCRIPTION = "apk_description";
    private static final String KEY_FIRMWARE = "firmware_releases";
    /** Handler message of AboutActivity: the server could not be asked. */
    private static final int SERVER_BUSY_MSG = 200;

    private static Updates instance;
    private Context mContext;
    private Handler mHandler;
    /**
     * Each setter replaces its own slot, so only the latest listener per screen is called; null
     * slots are skipped.
     */
    private OnServerCallbackListener mAboutListener, mMineListener, mSmartPlayListener;

    /** Keeps the latest caller's application context (one per process in the app). */
    public static synchronized Updates getInstance(Context context) {
        if (instance == null) {
            instance = new Updates();
        }
        // Overwritten on every call with the application context, so the shared instance keeps no
        // activity alive; setting() needs it.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /** The last answer of the server. */
    private SharedPreferences setting() {
        return mContext.getSharedPreferences("update_setting", Context.MODE_PRIVATE);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setOnServerCallbackListener(OnServerCallbackListener listener) {
        mAboutListener = listener;
    }

    public void setOnServerCallbackListener_mine(OnServerCallbackListener listener) {
        mMineListener = listener;
    }

    public void setOnServerCallbackListener_smartPlay(OnServerCallbackListener listener) {
        mSmartPlayListener = listener;
    }

    public void accessServerVersionStatus() {
        // Both blocking requests run on a new thread per call; listeners are called on that
        // thread, while the busy message arrives on the handler's looper.
        new Thread(() -> {
            Release app;
            String firmware;
            try {
                app = new Gson().fromJson(NetworkUtils.request("GET", "app", null, null), Release.class);
                firmware = NetworkUtils.request("GET", "firmware", null, null);
                // Gson gives null for an empty body, so an empty answer from either request
                // becomes a parse failure; the firmware list is parsed only to check it and is
                // stored as raw text.
                if (app == null || new Gson().fromJson(firmware, Release[].class) == null) {
                    throw new JsonParseException("empty answer");
                }
            } catch (IOException | JsonParseException e) {
                LogUpdate.i("accessServerVersionStatus failed: " + e);
                // Read once into a local so the null check and the send use the same handler.
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(SERVER_BUSY_MSG);
                }
                return;
            }
            // Both answers go in one edit, so the checks just below already see the new values.
            setting().edit().putInt(KEY_APK_CODE, app.versionCode).putString(KEY_APK_DESCRIPTION, app.description)
                    .putString(KEY_FIRMWARE, firmware).apply();
            LogUpdate.i("accessServerVersionStatus versionCode=" + app.versionCode + ",firmware=" + firmware);
            boolean apkHasNewVersion = !isAPKNewest(localVersionCode());
            boolean bleHasNewVersion = getBLEVersionStatus(SPUtil.getInstance().getImgLocalVersion()) == 1;
            boolean bleConnected = SPUtil.getInstance().getBleConnectStatus();
            if (mMineListener != null) {
                mMineListener.OnUpdateCallBack(apkHasNewVersion, bleHasNewVersion, bleConnected);
            }
            if (mSmartPlayListener != null) {
                mSmartPlayListener.OnUpdateCallBack(apkHasNewVersion, bleHasNewVersion, bleConnected);
            }
            if (mAboutListener != null) {
                mAboutListener.OnServerCallback(1, app.versionName);
            }
        }).start();
    }

    /** True when the server's last answer holds no higher version code than the local one. */
    public boolean isAPKNewest(int localVersionCode) {
        // With no saved answer the code reads 0, so any local code counts as newest; server 42
        // with local 41 gives false.
        return setting().getInt(KEY_APK_CODE, 0) <= localVersionCode;
    }

    public String getAPKDescription() {
        return setting().getString(KEY_APK_DESCRIPTION, "");
    }

    /**
     * 1 when the server holds a newer firmware for the model of localFirmware ("TM01V2.0": model
     * "TM01", version "V2.0"), else 0.
     */
    public int getBLEVersionStatus(String localFirmware) {
        // The SPUtil default "0" has no 'V' and so reports no update.
        if (localFirmware == null || !localFirmware.contains("V")) {
            return 0;
        }
        String model = localFirmware.substring(0, localFirmware.indexOf("V"));
        String releases = setting().getString(KEY_FIRMWARE, "");
        if (releases.isEmpty()) {
            return 0;
        }
        // Only entries with the same model count: local "TM01V2.0" against "TM01V2.1" gives 1,
        // while against "TM02V3.0" it is skipped.
        for (Release release : new Gson().fromJson(releases, Release[].class)) {
            String name = release.versionName;
            if (name != null && name.contains("V") && name.substring(0, name.indexOf("V")).equals(model)
                    && compareVersion(name.substring(name.indexOf("V") + 1),
                    localFirmware.substring(localFirmware.indexOf("V") + 1)) > 0) {
                return 1;
            }
        }
        return 0;
    }

    public void clearUpdateSetting() {
        setting().edit().clear().apply();
    }

    private int localVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package reads as 0, below any positive server code.
            return 0;
        }
    }

    /** One release as the server lists it (app.json, each entry of firmware.json). */
    private static class Release {
        int versionCode;
        String versionName;
        String description;
    }

    /** Compares dotted versions ("2.10" > "2.9"); non-digits within a part are ignored. */
    private static int compareVersion(String a, String b) {
        // Missing parts count as 0, so "1.0" equals "1"; "2.10" against "2.9" compares 10 with 9
        // and gives 1.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(number(i < x.length ? x[i] : ""), number(i < y.length ? y[i] : ""));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long number(String part) {
        // Non-digits are stripped: "3b" reads 3, "beta" reads 0.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
