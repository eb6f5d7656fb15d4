package com.yc.pedometer.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Asks the platform whether the last band is connected over GATT, which the saved connected flag
 * cannot tell after the link died unnoticed.
 */
public class GattDeviveConnection {
    @SuppressLint("MissingPermission")
    public static boolean isConnect(Context context) {
        String address = SPUtil.getInstance().getLastConnectDeviceAddress();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null || manager.getAdapter() == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        try {
            return manager.getConnectionState(manager.getAdapter().getRemoteDevice(address), BluetoothProfile.GATT)
                    == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }
}
