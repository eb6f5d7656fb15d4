/*
 * The singleton remembers one device and the profile proxies it has received. A connect asks the
 * adapter for a proxy, and the shared listener calls connect on the remembered device when that
 * proxy arrives. For HFP it calls disconnect instead if a disconnect was requested before a
 * headset proxy existed. Proxies stay cached until their service disconnects, so later disconnects
 * can use them directly. The device and the pending flag are shared by the HFP and A2DP paths, so
 * the latest call decides which device both act on.
 */
package com.yc.pedometer.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.yc.pedometer.MainActivity;
import com.yc.pedometer.MyApplication;
import com.yc.pedometer.log.LogConnect;

import java.lang.reflect.Method;

/**
 * Classic Bluetooth helpers: bonding through the platform's BluetoothDevice methods, and connecting
 * a bonded earphone through the HEADSET (HFP) and A2DP profile proxies.
 */
public class ClsUtils {
    private static ClsUtils instance;
    private BluetoothProfile mHeadset;
    private BluetoothProfile mA2dp;
    private BluetoothDevice mDevice;
    /**
     * Set only while a headset disconnect waits for its proxy; it makes the listener disconnect
     * rather than connect. It is cleared once used, or when a new headset connect starts.
     */
    private boolean mDisconnectHeadsetPending = false;

    public static synchronized ClsUtils getInstance() {
        if (instance == null) {
            instance = new ClsUtils();
        }
        return instance;
    }

    /** Starts bonding over the given transport (1 = BR/EDR). */
    public static boolean createBond(Class<?> btClass, BluetoothDevice device, int transport) throws Exception {
        // Looks up the public createBond(int) by reflection and returns the platform's boolean. A
        // missing method or a failed invoke propagates as an exception to the caller.
        Method createBond = btClass.getMethod("createBond", int.class);
        return (Boolean) createBond.invoke(device, transport);
    }

    public static boolean removeBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        // Same reflective pattern with the no-argument removeBond; its boolean answer is returned
        // as is.
        Method removeBond = btClass.getMethod("removeBond");
        return (Boolean) removeBond.invoke(device);
    }

    /** Calls the proxy's connect(device) or disconnect(device). */
    private static boolean callProfile(BluetoothProfile proxy, String method, BluetoothDevice device) {
        try {
            // A missing method, an exception inside the call or a bad cast all end in the catch,
            // which logs and gives false.
            return (Boolean) proxy.getClass().getMethod(method, BluetoothDevice.class).invoke(proxy, device);
        } catch (Exception e) {
            LogConnect.d("profile " + method + " failed " + e);
            return false;
        }
    }

    private final BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Every getProfileProxy request ends in a callback here, so each arriving headset
            // proxy acts on mDevice at once.
            if (profile == BluetoothProfile.HEADSET) {
                mHeadset = proxy;
                if (mDisconnectHeadsetPending) {
                    mDisconnectHeadsetPending = false;
                    LogConnect.d("HFP disconnect " + callProfile(proxy, "disconnect", mDevice));
                } else {
                    LogConnect.d("HFP connect " + callProfile(proxy, "connect", mDevice));
                }
            } else if (profile == BluetoothProfile.A2DP) {
                mA2dp = proxy;
                LogConnect.d("A2DP connect " + callProfile(proxy, "connect", mDevice));
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Clearing the cache makes the next headset disconnect request a fresh proxy, and
            // makes A2DP disconnects do nothing until a new one arrives.
            if (profile == BluetoothProfile.HEADSET) mHeadset = null;
            if (profile == BluetoothProfile.A2DP) mA2dp = null;
        }
    };

    private static BluetoothAdapter adapterOf(Context ctx, BluetoothAdapter adapter) {
        // A passed adapter is used as is; otherwise the system BluetoothManager's adapter, which
        // may be null.
        if (adapter != null) return adapter;
        BluetoothManager manager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public void connectBondDeviceProfileProxyHeadset(Context ctx, BluetoothDevice device, BluetoothAdapter adapter) {
        mDevice = device;
        // Any pending disconnect is cancelled so the arriving proxy connects.
        mDisconnectHeadsetPending = false;
        adapter = adapterOf(ctx, adapter);
        if (adapter != null) adapter.getProfileProxy(ctx, mServiceListener, BluetoothProfile.HEADSET);
    }

    public void connectBondDeviceProfileProxyA2dp(Context ctx, BluetoothDevice device, BluetoothAdapter adapter) {
        mDevice = device;
        adapter = adapterOf(ctx, adapter);
        if (adapter != null) adapter.getProfileProxy(ctx, mServiceListener, BluetoothProfile.A2DP);
    }

    public void disconnectBondDeviceA2dp() {
        // Does nothing if no A2DP proxy has arrived yet; unlike the headset path, it does not
        // request one.
        if (mA2dp != null && mDevice != null) {
            LogConnect.d("A2DP disconnect " + callProfile(mA2dp, "disconnect", mDevice));
        }
    }

    /** Starts the HFP disconnect of the bonded earphone (manual unbind). */
    public void disconnectBondDeviceHeadset() {
        // When no device was remembered, falls back to the one kept on MainActivity; with neither
        // there is nothing to disconnect.
        if (mDevice == null) mDevice = MainActivity.mBluetoothDeviceBt_3;
        if (mDevice == null) return;
        if (mHeadset != null) {
            LogConnect.d("HFP disconnect " + callProfile(mHeadset, "disconnect", mDevice));
            return;
        }
        // No cached proxy, so it flags the disconnect and requests one using the application
        // context. The listener performs the disconnect when the proxy arrives.
        BluetoothAdapter adapter = adapterOf(MyApplication.getContext(), null);
        if (adapter != null) {
            mDisconnectHeadsetPending = true;
            adapter.getProfileProxy(MyApplication.getContext(), mServiceListener, BluetoothProfile.HEADSET);
        }
    }
}
