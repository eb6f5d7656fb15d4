/*
 * Checks groups of runtime permissions and supplies the same groups as arrays for a permission
 * request, so each check pairs with a getter of the same name. Every check returns true only when
 * each permission in its array is granted. Only the connect check depends on the Android version;
 * the scan, location and camera checks test their permissions on every version.
 */
package com.yc.pedometer.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * The runtime permissions binding, scanning and the QR scan need, and whether they are granted.
 */
public class UtePermissionsUtils {
    private static UtePermissionsUtils instance;

    public static UtePermissionsUtils getInstance() {
        if (instance == null) {
            instance = new UtePermissionsUtils();
        }
        return instance;
    }

    /**
     * Stops at the first permission that is not granted; an empty list yields true.
     */
    private boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bluetooth connect is a runtime permission from Android 12 on; earlier it is always held.
     */
    public boolean checkBluethoothConnectPermissions(Context context) {
        // Build.VERSION_CODES.S is API 31, so on API 30 the permission lookup is skipped and the
        // result is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isGranted(context, bluethoothConnectPermissions());
    }

    public String[] bluethoothConnectPermissions() {
        return new String[]{Manifest.permission.BLUETOOTH_CONNECT};
    }

    public boolean checkBluethoothScanConnectLocationPermissions(Context context) {
        // All four permissions must be granted together; having coarse location alone, for
        // example, returns false.
        return isGranted(context, bluethoothScanConnectLocationPermissions());
    }

    public String[] bluethoothScanConnectLocationPermissions() {
        // A new array is built on each call, so a caller may change it without affecting later
        // calls.
        return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    public boolean checkBluethoothScanConnectLocationCameraPermissions(Context context) {
        return isGranted(context, bluethoothScanConnectLocationCameraPermissions());
    }

    public String[] bluethoothScanConnectLocationCameraPermissions() {
        return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA};
    }

    public boolean checkPermissionLocationForeground(Context context) {
        return isGranted(context, locationPermissionsForeground());
    }

    public String[] locationPermissionsForeground() {
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    public boolean checkPermissionCamera(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }
}
