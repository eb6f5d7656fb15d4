package com.yc.pedometer.utils;

import android.app.Activity;

import com.tbruyelle.rxpermissions.RxPermissions;

/**
 * Asks for runtime permissions and calls back with the outcome. The type tag names the kinds asked
 * for (1 camera, 2 location, "1,2" both).
 */
public class PermissoinUploadUtil {
    private static PermissoinUploadUtil instance;

    public interface PermissionCallback {
        void OnPermissionCallback(boolean granted);
    }

    public static PermissoinUploadUtil getInstance() {
        if (instance == null) {
            instance = new PermissoinUploadUtil();
        }
        return instance;
    }

    /**
     * The callback gets true once every permission is granted, false when any is refused.
     */
    public void requestPermission(String type, Activity activity, String[] permissions, PermissionCallback callback) {
        new RxPermissions(activity).request(permissions).subscribe(callback::OnPermissionCallback);
    }
}
