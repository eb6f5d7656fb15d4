/*
 * Simulates a BLE band in Robolectric against the real BluetoothLeService. The constructor builds
 * three GATT services: vendor write and notify, device info with the firmware revision, and
 * battery. It also registers a connection interceptor on the device, so every BluetoothGatt the
 * app opens to that address goes through onNewGatt. onNewGatt keeps that GATT, makes the three
 * services discoverable and wraps the app's callback in Recorder. connect(), lose() and notify()
 * then push events into that wrapped callback, and Recorder copies each vendor write into a list
 * the test reads back. notify() and functionList() use the captured GATT, so they need a connect()
 * first.
 */
package com.yc.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BleCommands;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.utils.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the band in Robolectric tests (the app's side is the real BluetoothLeService).
 * <pre>
 *   FakeBand band = FakeBand.install(RuntimeEnvironment.getApplication(), "TM01 Band", "11:22:33:44:55:66");
 *   band.setVersion("TM01V2.0").setBattery(80); // read after connecting (defaults "A100V1.0", 90)
 *   band.bind();       // saved as the bound band: last address, name, bind status 1
 *   band.connect();    // the service connects (unless the app already opened GATT) and the link comes up
 *   band.notify(FakeBand.bytes(0xA5, 1, 0, 2, 0, 0, 1));   // one frame from the band
 *   band.functionList(w1, w2, ..., w8);   // the function-list answer; then the app reads version and
 *                                         // battery (without an answer it does so 3 s after connecting)
 *   band.writtenFrames(); band.lastWritten(); band.clearWritten();   // vendor frames the app wrote
 *   band.lose();       // the link drops
 * </pre>
 * Call install() before starting any activity: it first clears the app's singletons and flags left
 * by earlier tests (resetSingletons), turns
 * Bluetooth on, grants the Bluetooth and location permissions, declares BLE support and binds
 * BluetoothLeService (Robolectric gives the app's own bind no service). Every write is acknowledged
 * at once, so DeviceBusyLockUtils clears. Each call idles the main looper; FakeBand.idleFor(ms)
 * lets delayed work run.
 */
public class FakeBand {
    /**
     * The application the band was installed into; used for its Bluetooth manager, binding shadow
     * and the service intent.
     */
    public final Application app;
    public final String name;
    public final String mac;
    public final BluetoothDevice device;
    /**
     * One service instance per band, created here and handed out for every bindService to its
     * component.
     */
    public final BluetoothLeService service;
    /**
     * The last GATT the app opened to this device, set by onNewGatt. It is null until the first
     * connectGatt, and notify() dereferences it.
     */
    private BluetoothGatt gatt;
    /**
     * Copies of the frames written to the vendor WRITE characteristic, in write order; only
     * clearWritten() empties it.
     */
    private final List<byte[]> written = new ArrayList<>();
    /**
     * Kept as fields so setVersion and setBattery can change the read values after construction,
     * and so onNewGatt and notify can refer to the notify characteristic.
     */
    private final BluetoothGattCharacteristic write, notifyChar, version, battery;
    private final BluetoothGattService vendorService, infoService, batteryService;

    /**
     * The interceptor is registered before the service is set up, so any GATT opened from then on
     * is captured.
     */
    private FakeBand(Application app, String name, String mac) {
        this.app = app;
        this.name = name;
        this.mac = mac;
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(mac);
        // Sets the name through the shadow so the app sees the band's name when it reads it from
        // the BluetoothDevice.
        shadowOf(device).setName(name);
        // Robolectric calls the interceptor each time connectGatt is called on this device, which
        // may happen more than once.
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        vendorService = new BluetoothGattService(BleCommands.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write = new BluetoothGattCharacteristic(BleCommands.WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyChar = new BluetoothGattCharacteristic(BleCommands.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The client configuration descriptor gives the app's write to enable notifications a
        // target; that write reaches onDescriptorWrite through Recorder.
        notifyChar.addDescriptor(new BluetoothGattDescriptor(BleCommands.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        vendorService.addCharacteristic(write);
        vendorService.addCharacteristic(notifyChar);
        infoService = new BluetoothGattService(BleCommands.DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        version = new BluetoothGattCharacteristic(BleCommands.FIRMWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        infoService.addCharacteristic(version);
        batteryService = new BluetoothGattService(BleCommands.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Battery is readable and notifiable, but onNewGatt allows notifications only on the
        // vendor notify characteristic.
        battery = new BluetoothGattCharacteristic(BleCommands.BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        batteryService.addCharacteristic(battery);
        setVersion("A100V1.0");
        setBattery(90);
        // setupService creates the service and runs its onCreate before its binder is taken.
        service = Robolectric.setupService(BluetoothLeService.class);
        // Maps the service component to the binder that the real service's onBind returns, so a
        // bind to that component connects to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
        BLEServiceOperate.getInstance(app).unBindService();
        BLEServiceOperate.getInstance(app);
        // Delivers the service-connected callbacks queued by the binding before the band is
        // returned.
        idle();
    }

    /**
     * The order matters. Statics are cleared first so the constructor's
     * BLEServiceOperate.getInstance starts from a null singleton. Permissions, the LE feature and
     * the enabled adapter are set before the service and operator are created.
     */
    public static FakeBand install(Application app, String name, String mac) {
        resetSingletons();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        return new FakeBand(app, name, mac);
    }

    /** Nulls the static singleton fields of the band link and the tab fragments, and the link's flags. */
    public static void resetSingletons() {
        // Every listed class must be on the test classpath; Class.forName on a missing one ends in
        // the AssertionError below.
        String[] names = {"com.yc.pedometer.sdk.BLEServiceOperate", "com.yc.pedometer.sdk.WriteCommandToBLE",
                "com.yc.pedometer.sdk.DataProcessing", "com.yc.pedometer.sdk.UTESQLOperate",
                "com.yc.pedometer.sdk.data.BpElPressureProcessing", "com.yc.pedometer.utils.SyncParameterUtils",
                "com.yc.pedometer.utils.CommandTimeOut", "com.yc.pedometer.utils.DeviceBusyLockUtils",
                "com.yc.pedometer.utils.ScanPairingBtUtil", "com.yc.pedometer.ble.ClsUtils", "com.yc.pedometer.ScanConnectProcess",
                "com.yc.pedometer.fragment.FragmentSmartPlay", "com.yc.pedometer.fragment.FragmentMine",
                "com.yc.pedometer.fragment.FragmentHomePage", "com.yc.pedometer.sports.fragment.HomepageFragment",
                "org.greenrobot.eventbus.EventBus"};
        // These two statics are not of their own class's type, so the reflective loop would not
        // clear them; they are reset by hand.
        MainActivity.mBluetoothDeviceBt_3 = null;
        com.yc.pedometer.fragment.BtConnectGuideMainDialogFragment.isDialogShowing = false;
        for (String n : names) {
            try {
                Class<?> c = Class.forName(n);
                for (Field f : c.getDeclaredFields()) {
                    // Clears only static, non-final fields whose declared type is exactly the
                    // class itself, which is the usual instance holder. Other statics keep their
                    // values, and a holder typed as a supertype or interface is not matched.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                        // Needed because the holder fields are normally private.
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A failing reflective step fails the test at once rather than leaving an earlier
                // test's instance in place.
                throw new AssertionError(e);
            }
        }
        // The shared GlobalVariable flags go back to these values for the next test.
        GlobalVariable.CONNECTION_STATUS = 0;
        GlobalVariable.SYNC_CLICK_ENABLE = true;
        GlobalVariable.IS_MESSAGE_PUSH_FINISH_FLAG = true;
        GlobalVariable.IS_BT3_PAIRING = false;
        GlobalVariable.IS_MANUAL_UNBIND = false;
        GlobalVariable.isPopupDialog = false;
    }

    public FakeBand setVersion(String v) {
        // The string is stored as the characteristic value, which the app gets when it reads the
        // firmware revision.
        version.setValue(v);
        return this;
    }

    public FakeBand setBattery(int level) {
        // The cast keeps the low 8 bits, so 80 is stored as 80 but 200 becomes the signed byte
        // -56.
        battery.setValue(new byte[]{(byte) level});
        return this;
    }

    /**
     * Writes the same preferences the app keeps for a bound band, without going through the app's
     * bind flow.
     */
    public FakeBand bind() {
        SPUtil.getInstance().setLastConnectDeviceAddress(mac);
        SPUtil.getInstance().setConnectDeviceName(name);
        SPUtil.getInstance().setBindDeviceStatus(1);
        return this;
    }

    private void onNewGatt(BluetoothGatt g) {
        // Replaced on every new GATT, so after the app closes and reopens, the band follows the
        // newer one.
        gatt = g;
        ShadowBluetoothGatt sg = shadowOf(g);
        // The shadow hands events to whatever callback is installed, so the Recorder sees each
        // event and then passes it on to the app's own callback.
        sg.setGattCallback(new Recorder(sg.getGattCallback()));
        sg.addDiscoverableService(vendorService);
        sg.addDiscoverableService(infoService);
        sg.addDiscoverableService(batteryService);
        // Without this, the app's request to enable notifications on the vendor characteristic
        // would not be accepted by the shadow.
        sg.allowCharacteristicNotification(notifyChar);
    }

    public BluetoothGatt gatt() {
        return gatt;
    }

    /** The link comes up; the service first opens GATT to the band unless the app already did. */
    public FakeBand connect() {
        // Reuses a GATT the app already opened. Otherwise the service's connect opens one, which
        // reaches onNewGatt through the interceptor before the link is reported up.
        if (gatt == null || shadowOf(gatt).isClosed()) {
            service.connect(mac, 0);
            idle();
        }
        // Makes the manager list the band as GATT-connected for code that checks connected
        // devices; lose() removes it again.
        shadowOf(app.getSystemService(BluetoothManager.class)).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        // Delivers onConnectionStateChange with success and the connected state to the installed
        // callback, first the Recorder and then the app.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return this;
    }

    /** The link drops (the platform stops reporting the band connected). */
    public FakeBand lose() {
        // Reads the static list that addDevice fills, by reflection. It removes the entries whose
        // device() accessor returns this band, so the manager stops listing it.
        ArrayList<?> devices = ReflectionHelpers.getStaticField(ShadowBluetoothManager.class, "bleDevices");
        devices.removeIf(d -> device.equals(ReflectionHelpers.callInstanceMethod(d, "device")));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        return this;
    }

    /** One notification from the band's vendor notify characteristic. */
    public FakeBand notify(byte[] frame) {
        // The value is set first, so code that reads the characteristic's value sees the same
        // bytes as the value argument.
        notifyChar.setValue(frame);
        // Calls the installed callback directly, which is the Recorder, and it forwards to the app
        // as if the band had notified.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChar, frame);
        idle();
        return this;
    }

    /** The function-list answer: words 1 to 8 (missing ones 0), four to a frame. */
    public FakeBand functionList(int... words) {
        // copyOf pads missing words with 0 and drops any beyond the eighth; for example, three
        // arguments give words 4 to 8 as zero.
        int[] w = java.util.Arrays.copyOf(words, 8);
        for (int first = 0; first < 8; first += 4) {
            byte[] f = new byte[18];
            f[0] = BleCommands.FUNCTION_LIST;
            // The second byte is the number of the first word in the frame: 1 for the first frame
            // and 5 for the second.
            f[1] = (byte) (first + 1);
            for (int i = 0; i < 4; i++) {
                // Each word is written big-endian into bytes 2 to 17. For example, 0x01020304 as
                // the first word of a frame fills bytes 2 to 5 with 0x01, 0x02, 0x03 and 0x04.
                for (int b = 0; b < 4; b++) f[2 + i * 4 + b] = (byte) (w[first + i] >> (24 - 8 * b));
            }
            notify(f);
        }
        return this;
    }

    /**
     * Returns the live list, so clearWritten also empties a list the caller is holding.
     */
    public List<byte[]> writtenFrames() {
        return written;
    }

    public byte[] lastWritten() {
        // Null when nothing has been written since install or the last clearWritten.
        return written.isEmpty() ? null : written.get(written.size() - 1);
    }

    public void clearWritten() {
        written.clear();
    }

    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // Each value keeps its low 8 bits, so frames can be written with unsigned literals; 0xA5
        // is stored as the byte -91.
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    public static void idle() {
        // Runs only the work that is due now. Posts with a delay wait until idleFor moves the
        // clock past them, for example idleFor(3000) for the timed read after connecting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records each frame written to the vendor characteristic, then hands every callback on. */
    private class Recorder extends BluetoothGattCallback {
        /**
         * Only the overridden callbacks reach the app; any other BluetoothGattCallback method
         * falls to the base class's empty default.
         */
        private final BluetoothGattCallback appCallback;

        Recorder(BluetoothGattCallback appCallback) {
            this.appCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Filters by UUID so descriptor and other writes are not recorded. The clone keeps the
            // recorded entry independent of the characteristic's array, and recording before
            // forwarding puts this write ahead of any write the app makes in its callback.
            if (BleCommands.WRITE.equals(c.getUuid())) written.add(c.getValue().clone());
            appCallback.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            appCallback.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            appCallback.onCharacteristicChanged(g, c, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            appCallback.onDescriptorWrite(g, d, status);
        }
    }
}
