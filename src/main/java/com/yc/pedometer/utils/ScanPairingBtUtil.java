/*
 * Starts and stops classic Bluetooth discovery on the adapter that BluetoothManager returns
 * through the application context, with one instance for the whole process. Both calls return
 * quietly when there is no adapter, and a start also needs Bluetooth to be enabled. A
 * SecurityException is logged rather than thrown. Found devices arrive only as platform
 * broadcasts, and this class registers no receiver for them.
 */
package com.yc.pedometer.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.yc.pedometer.log.LogConnect;

/**
 * Classic Bluetooth discovery; the platform reports found devices with ACTION_FOUND and the end
 * with ACTION_DISCOVERY_FINISHED.
 */
public class ScanPairingBtUtil {
    private static ScanPairingBtUtil instance;
    private final Context mContext;

    private ScanPairingBtUtil(Context context) {
        // Keeps the application context, so the process-wide singleton never holds on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized ScanPairingBtUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScanPairingBtUtil(context);
        }
        return instance;
    }

    private BluetoothAdapter adapter() {
        // The adapter is looked up again on every call rather than cached; it is null when the
        // device offers no Bluetooth service.
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    @SuppressLint("MissingPermission")
    public void startScan() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled()) return;
        try {
            // A discovery that is already running is cancelled first, so startDiscovery begins a
            // fresh inquiry; the logged boolean is whether the platform accepted the start.
            if (adapter.isDiscovering()) adapter.cancelDiscovery();
            LogConnect.d("BT3.0 discovery started " + adapter.startDiscovery());
        } catch (SecurityException e) {
            LogConnect.d("BT3.0 discovery refused " + e);
        }
    }

    @SuppressLint("MissingPermission")
    public void stopScan() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) return;
        try {
            adapter.cancelDiscovery();
        } catch (SecurityException e) {
            LogConnect.d("BT3.0 cancel discovery refused " + e);
        }
    }
}
