/*
 * Keeps one process-wide binding to BluetoothLeService through the application context and hands
 * out the bound service. The service is null until onServiceConnected runs, and again after
 * disconnection or unbinding, so callers must allow for getBleService returning null while binding
 * is pending. Every getInstance call binds if not already bound, so a call after unBindService
 * binds anew. It also answers adapter and BLE-support queries through the system Bluetooth
 * manager.
 */
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.yc.pedometer.log.LogConnect;

/**
 * Binds BluetoothLeService for the app and hands it out once bound; getInstance binds again after
 * unBindService.
 */
public class BLEServiceOperate {
    private static BLEServiceOperate instance;
    private final Context mContext;
    private BluetoothLeService mBleService;
    private boolean mBound = false;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof BluetoothLeService.LocalBinder) {
                mBleService = ((BluetoothLeService.LocalBinder) service).getService();
            }
            LogConnect.i("BLE service connected " + mBleService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBleService = null;
        }
    };

    private BLEServiceOperate(Context context) {
        // The application context is kept so the singleton and its binding do not hold any
        // activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized BLEServiceOperate getInstance(Context context) {
        if (instance == null) {
            instance = new BLEServiceOperate(context);
        }
        instance.bindService();
        return instance;
    }

    private void bindService() {
        if (!mBound) {
            // mBound stores bindService's result, so a failed bind is tried again on the next
            // getInstance call.
            mBound = mContext.bindService(new Intent(mContext, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public BluetoothLeService getBleService() {
        return mBleService;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isSupportBle4_0() {
        // Requires both the system LE feature flag and an available adapter.
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && getBluetoothAdapter() != null;
    }

    /** Drops the GATT link; the service stays bound. */
    public void disconnectOnly() {
        if (mBleService != null) {
            mBleService.disconnect();
        }
    }

    public void unBindService() {
        if (mBound) {
            mContext.unbindService(mServiceConnection);
            mBound = false;
        }
        // onServiceDisconnected is not called for a deliberate unbind, so the reference is cleared
        // here.
        mBleService = null;
    }
}
