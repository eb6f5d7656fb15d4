/*
 * Runs the band's GATT link as a bound service. connect opens the link, and the callback object
 * reposts every event to the main looper, dropping those from a GATT object that is no longer
 * current. linkUp and linkDown publish the state through globals, preferences, a broadcast,
 * EventBus and an activity's view model. Frame writes, the notification descriptor and
 * characteristic reads share one queue: nextOperation starts its head only while the shared busy
 * lock is clear, and each write or read callback releases the lock through operationDone.
 * Notifications are routed by their first byte to the EL blood-pressure, ECG or general data
 * handlers.
 */
package com.yc.pedometer.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.ecg.EcgTestStatusListener;
import com.yc.pedometer.ecg.EcgTestingActivity;
import com.yc.pedometer.ecg.RTHrCallBack;
import com.yc.pedometer.log.LogConnect;
import com.yc.pedometer.log.LogEcg;
import com.yc.pedometer.log.LogPush;
import com.yc.pedometer.sdk.data.BpElPressureProcessing;
import com.yc.pedometer.sports.entity.WatchChanged;
import com.yc.pedometer.utils.DeviceBusyLockUtils;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.utils.livedata.MainViewModel;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;

/**
 * The GATT link to the band. GATT callbacks are handled on the main looper; GATT operations (frame
 * writes, reads, the notification descriptor) run one at a time, each until the band acknowledges
 * it (DeviceBusyLockUtils). While it runs it also pushes the phone's messages to the band.
 */
@SuppressLint("MissingPermission")
public class BluetoothLeService extends Service {
    public static final String ACTION_GATT_CONNECT = "action_gatt_connect_gloryme";
    public static final String ACTION_GATT_CONNECT_FAILURE = "action_gatt_connect_failure_gloryme";
    /** Without the band's function list after this long, its version and battery are read anyway. */
    private static final long FUNCTION_LIST_WAIT_MS = 3000;

    /**
     * Null whenever no link exists; post compares against the current value to decide which GATT's
     * callbacks are still handled.
     */
    public BluetoothGatt mBluetoothGatt;
    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds three kinds of pending work, told apart by type in start: byte[] frames to write, the
     * notification descriptor, and characteristics to read.
     */
    private final LinkedList<Object> mOperations = new LinkedList<>();
    /**
     * Set by nextOperation and cleared by operationDone; the identity check after a failed start
     * uses it to avoid completing an operation twice.
     */
    private Object mCurrentOperation;
    private boolean mConnected = false;
    private boolean mDeviceInfoRead = false;
    private String mAddress;
    private WeakReference<Activity> mActivity;
    private WeakReference<EcgTestStatusListener> mEcgTestStatusListener;
    private RTHrCallBack mEcgRealTimeRateListener;

    /**
     * Returned from onBind so that in-process clients such as BLEServiceOperate get this service
     * object directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("qq_sms_action_gloryme");
        filter.addAction("wechat_sms_action_gloryme");
        filter.addAction("other_sms_action_gloryme");
        filter.addAction("all_app_sms_action_gloryme");
        // RECEIVER_NOT_EXPORTED, available from Android 13, limits the receiver to broadcasts from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(mPushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(mPushReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mPushReceiver);
        closeGatt();
        super.onDestroy();
    }

    /** The activity whose MainViewModel shows the connection state. */
    public void setActivity(Activity activity) {
        // Held weakly so the service keeps no finished activity alive; setConnectState skips it
        // once it is gone or destroyed.
        mActivity = new WeakReference<>(activity);
    }

    public void setEcgTestStatusListener(EcgTestStatusListener listener) {
        // Null clears the listener; otherwise it is held weakly, and ecgListener also ignores a
        // finishing or destroyed activity.
        mEcgTestStatusListener = listener == null ? null : new WeakReference<>(listener);
    }

    public void setEcgRealTimeRateListener(RTHrCallBack listener) {
        mEcgRealTimeRateListener = listener;
    }

    public boolean isConnected() {
        // True only between linkUp and closeGatt; a GATT that is still connecting does not count.
        return mConnected && mBluetoothGatt != null;
    }

    /** Opens GATT to the band at address; from tells who asked (logged). */
    public boolean connect(String address, int from) {
        LogConnect.i("connect address=" + address + ", from=" + from);
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // Returns false without touching the existing link when Bluetooth is missing or off, or
        // when the address is malformed.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // The old GATT is closed before the new one is assigned, so post drops its late callbacks.
        closeGatt();
        mAddress = address;
        // CONNECTION_STATUS is 1 while connecting, 2 after linkUp and 0 after linkDown.
        GlobalVariable.CONNECTION_STATUS = 1;
        try {
            // A direct LE attempt rather than autoConnect; the result arrives later in
            // onConnectionStateChange, so true here only means the attempt began.
            mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            LogConnect.i("connect refused " + e);
        }
        // A refused or failed connectGatt leaves the field null, and linkDown then reports it like
        // a disconnection.
        if (mBluetoothGatt == null) {
            linkDown();
            return false;
        }
        return true;
    }

    /** Drops the link on request. */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            linkDown();
        }
    }

    /** Queues one frame to the vendor write characteristic. */
    public void writeFrame(final byte[] frame) {
        // Calls from other threads are reposted to the main looper, where GATT callbacks also run,
        // so queue changes from writes happen on that thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    writeFrame(frame);
                }
            });
            return;
        }
        if (!isConnected()) {
            // A frame written while disconnected is logged in hex and lost, not kept for the next
            // link.
            LogConnect.i("not connected, frame dropped " + toHex(frame));
            return;
        }
        mOperations.add(frame);
        nextOperation();
    }

    /** Reads the firmware version and the battery level, once per connection. */
    public void readDeviceInfo() {
        // Cancels the fallback timer from onServicesReady, so a direct call and the timer do not
        // both read.
        mHandler.removeCallbacks(mReadDeviceInfoRunnable);
        if (mBluetoothGatt == null || mDeviceInfoRead) return;
        // The flag is set before queueing, so further calls in this connection return at once,
        // even if neither characteristic exists.
        mDeviceInfoRead = true;
        BluetoothGattCharacteristic version = characteristic(BleCommands.DEVICE_INFO_SERVICE, BleCommands.FIRMWARE_REVISION);
        BluetoothGattCharacteristic battery = characteristic(BleCommands.BATTERY_SERVICE, BleCommands.BATTERY_LEVEL);
        if (version != null) mOperations.add(version);
        if (battery != null) mOperations.add(battery);
        nextOperation();
    }

    private final Runnable mReadDeviceInfoRunnable = new Runnable() {
        @Override
        public void run() {
            readDeviceInfo();
        }
    };

    private BluetoothGattCharacteristic characteristic(UUID service, UUID uuid) {
        BluetoothGattService s = mBluetoothGatt == null ? null : mBluetoothGatt.getService(service);
        return s == null ? null : s.getCharacteristic(uuid);
    }

    private void closeGatt() {
        // The field is cleared before disconnect and close, so post discards any callback still
        // coming from this GATT.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        mConnected = false;
        mOperations.clear();
        mCurrentOperation = null;
        // The lock is released here because the running operation's callback is dropped once the
        // field is null; without this, the next link could start nothing.
        DeviceBusyLockUtils.getInstance().setDeviceBusy(false);
        mHandler.removeCallbacks(mReadDeviceInfoRunnable);
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                LogConnect.i("close refused " + e);
            }
        }
    }

    private void linkUp(BluetoothGatt gatt) {
        mConnected = true;
        // Clearing the flag lets readDeviceInfo read again for this connection; the state callback
        // calls linkUp only while mConnected is false.
        mDeviceInfoRead = false;
        GlobalVariable.CONNECTION_STATUS = 2;
        SPUtil sp = SPUtil.getInstance();
        sp.setBleConnectStatus(true);
        String name = null;
        try {
            name = gatt.getDevice().getName();
        } catch (SecurityException e) {
            LogConnect.i("name refused " + e);
        }
        if (!TextUtils.isEmpty(name)) sp.setConnectDeviceName(name);
        sp.setLastConnectDeviceAddress(mAddress);
        setConnectState(true);
        sendBroadcast(new Intent(ACTION_GATT_CONNECT).setPackage(getPackageName()));
        EventBus.getDefault().post(new WatchChanged(WatchChanged.connected));
        // Discovery is started last; its result enables notifications and asks for the function
        // list in onServicesReady.
        boolean discovering = gatt.discoverServices();
        LogConnect.i("connected " + name + " " + mAddress + ", discovering " + discovering);
    }

    private void linkDown() {
        // Closes the GATT first, then publishes state 0 and marks any pending push as finished, so
        // that the notification listener's push check does not stay blocked.
        closeGatt();
        GlobalVariable.CONNECTION_STATUS = 0;
        GlobalVariable.IS_MESSAGE_PUSH_FINISH_FLAG = true;
        SPUtil.getInstance().setBleConnectStatus(false);
        setConnectState(false);
        sendBroadcast(new Intent(ACTION_GATT_CONNECT_FAILURE).setPackage(getPackageName()));
        EventBus.getDefault().post(new WatchChanged(WatchChanged.disconnected));
        LogConnect.i("disconnected " + mAddress);
    }

    private void setConnectState(boolean connected) {
        Activity activity = mActivity == null ? null : mActivity.get();
        // Only an activity that owns a view model store and is not destroyed is updated, through
        // the MainViewModel scoped to it.
        if (activity instanceof ViewModelStoreOwner && !activity.isDestroyed()) {
            new ViewModelProvider((ViewModelStoreOwner) activity).get(MainViewModel.class).ConnectState.setValue(connected);
        }
    }

    private void onServicesReady(BluetoothGatt gatt) {
        // Notifications are switched on locally, then the CCCD write is queued so the band starts
        // sending; without a CCCD only the local switch happens.
        BluetoothGattCharacteristic notify = characteristic(BleCommands.SERVICE, BleCommands.NOTIFY);
        if (notify != null) {
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor cccd = notify.getDescriptor(BleCommands.CCCD);
            if (cccd != null) mOperations.add(cccd);
        }
        // The function-list request goes after the descriptor, so the band's reply can arrive as a
        // notification.
        mOperations.add(new byte[]{BleCommands.FUNCTION_LIST});
        nextOperation();
        // If readDeviceInfo is not called within FUNCTION_LIST_WAIT_MS, this timer reads the
        // version and battery anyway.
        mHandler.postDelayed(mReadDeviceInfoRunnable, FUNCTION_LIST_WAIT_MS);
    }

    private void nextOperation() {
        DeviceBusyLockUtils lock = DeviceBusyLockUtils.getInstance();
        // Does nothing while the shared lock is busy, so operations started here run one at a time
        // and in queue order.
        if (mBluetoothGatt == null || mOperations.isEmpty() || lock.getDeviceBusy()) return;
        Object operation = mOperations.poll();
        mCurrentOperation = operation;
        lock.setDeviceBusy(true);
        boolean started = false;
        try {
            started = start(mBluetoothGatt, operation);
        } catch (SecurityException e) {
            LogConnect.i("GATT operation refused " + e);
        }
        // A start that failed or was refused gets no callback, so it is completed here to release
        // the lock and go on, unless mCurrentOperation was already cleared or replaced.
        if (!started && mCurrentOperation == operation) {
            LogConnect.i("GATT operation not started");
            operationDone();
        }
    }

    @SuppressWarnings("deprecation")
    private boolean start(BluetoothGatt gatt, Object operation) {
        if (operation instanceof byte[]) {
            BluetoothGattCharacteristic write = characteristic(BleCommands.SERVICE, BleCommands.WRITE);
            if (write == null) return false;
            byte[] frame = (byte[]) operation;
            // From Android 13 the value goes with the call and success is a status code; older
            // versions write the value set on the characteristic and return a boolean.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return gatt.writeCharacteristic(write, frame, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS;
            }
            write.setValue(frame);
            // WRITE_TYPE_DEFAULT asks for a write with response, so onCharacteristicWrite reports
            // the band's acknowledgement.
            write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            return gatt.writeCharacteristic(write);
        }
        // The only descriptor queued is the CCCD, and it is always written to enable
        // notifications.
        if (operation instanceof BluetoothGattDescriptor) {
            BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) operation;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothStatusCodes.SUCCESS;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        return gatt.readCharacteristic((BluetoothGattCharacteristic) operation);
    }

    /** The band acknowledged the running operation: the next one may start. */
    private void operationDone() {
        Object done = mCurrentOperation;
        mCurrentOperation = null;
        if (done instanceof byte[]) {
            byte[] frame = (byte[]) done;
            // A message-push frame whose number equals its count minus one is the last part of its
            // message. For example, [C1, type, 2, 3, …] is part 2 of parts 0 to 2.
            if (frame[0] == BleCommands.MESSAGE_PUSH && frame.length > 3 && frame[2] == frame[3] - 1) {
                GlobalVariable.IS_MESSAGE_PUSH_FINISH_FLAG = true;
            }
        }
        // The lock is released before nextOperation, so the next queued operation starts at once.
        DeviceBusyLockUtils.getInstance().setDeviceBusy(false);
        nextOperation();
    }

    private void onRead(BluetoothGattCharacteristic c, byte[] value) {
        if (value == null || value.length == 0) return;
        SPUtil sp = SPUtil.getInstance();
        if (BleCommands.FIRMWARE_REVISION.equals(c.getUuid())) {
            // The trimmed firmware string is stored under both version keys before
            // READ_BLE_VERSION_ACTION is broadcast.
            String version = new String(value, StandardCharsets.UTF_8).trim();
            sp.setImgLocalVersion(version);
            sp.setImgLocalVersion2(version);
            sendBroadcast(new Intent(GlobalVariable.READ_BLE_VERSION_ACTION).setPackage(getPackageName()));
        } else if (BleCommands.BATTERY_LEVEL.equals(c.getUuid())) {
            // The battery byte is read unsigned, so 0x64 gives 100.
            sp.setBleBatteryValue(value[0] & 0xFF);
            sendBroadcast(new Intent(GlobalVariable.READ_BATTERY_ACTION).setPackage(getPackageName()));
        }
    }

    private void onNotify(BluetoothGattCharacteristic c, byte[] v) {
        if (v == null || v.length == 0) return;
        // Battery notifications reuse the read path, and vendor frames are routed by their first
        // byte; anything other than EL_BP or ECG goes to DataProcessing.
        if (BleCommands.BATTERY_LEVEL.equals(c.getUuid())) {
            onRead(c, v);
        } else if (v[0] == BleCommands.EL_BP) {
            BpElPressureProcessing.getInstance(this).dealwithElbp(toHex(v), v);
        } else if (v[0] == BleCommands.ECG) {
            onEcgFrame(v);
        } else {
            DataProcessing.getInstance(this).dealwithData(v);
        }
    }

    private EcgTestStatusListener ecgListener() {
        EcgTestStatusListener l = mEcgTestStatusListener == null ? null : mEcgTestStatusListener.get();
        // An activity listener that is finishing or destroyed counts as absent, so ECG events do
        // not reach a dead screen.
        if (l instanceof Activity && (((Activity) l).isFinishing() || ((Activity) l).isDestroyed())) return null;
        return l;
    }

    private void onEcgFrame(byte[] v) {
        if (v.length < 2) return;
        EcgTestStatusListener l = ecgListener();
        LogEcg.i("ECG frame " + toHex(v) + ", listener=" + l);
        // The second byte selects the event, and the numeric code passed to the listener is the
        // one BleCommands lists for that event.
        switch (v[1]) {
            case BleCommands.ECG_START:
                // A test started on the band with no live listener opens the ECG screen in a new
                // task, since a service has no task of its own.
                if (l == null) {
                    Intent intent = new Intent(this, EcgTestingActivity.class);
                    intent.putExtra("ecg_start_test_from_band_key", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    l.OnEcgTestStatusChange(true, 76, "");
                }
                break;
            case BleCommands.ECG_STOPPED:
                if (l != null) l.OnEcgTestStatusChange(false, 76, "");
                break;
            case BleCommands.ECG_SAMPLES:
                // The samples after the two header bytes go on as one hex string, so [6B, 02, 01,
                // FF] gives 01FF.
                if (l != null) l.OnEcgTestStatusChange(true, 78, toHex(Arrays.copyOfRange(v, 2, v.length)));
                break;
            case BleCommands.ECG_RESULT:
                // A short frame counts as invalid with heart rate 0; the record is saved even with
                // no listener, under the local time as yyyyMMddHHmmss, which the listener also
                // gets.
                boolean valid = v.length > 2 && v[2] == 1;
                int heartRate = v.length > 3 ? v[3] & 0xFF : 0;
                String calendarTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                UTESQLOperate.getInstance(this).saveEcgRecord(calendarTime, heartRate, valid);
                if (l != null) l.OnEcgTestStatusChange(valid, 77, calendarTime);
                break;
            case BleCommands.ECG_OFF:
                if (l != null) l.OnEcgTestStatusChange(true, 79, "");
                break;
            case BleCommands.ECG_WORN:
                if (l != null) l.OnEcgTestStatusChange(true, 80, "");
                break;
            case BleCommands.ECG_RATE:
                if (mEcgRealTimeRateListener != null && v.length > 2) mEcgRealTimeRateListener.sendValue(v[2] & 0xFF);
                break;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Each byte is masked to 0..255 and printed as two upper-case digits, so {0x0A, -1} gives
        // 0AFF.
        for (byte b : bytes) sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        return sb.toString();
    }

    private void post(final BluetoothGatt gatt, final Runnable r) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Callbacks arrive off the main thread; here they run on the main looper alongside
                // the queue work, and those from a closed or replaced GATT are dropped.
                if (gatt == mBluetoothGatt) r.run();
            }
        });
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            post(gatt, new Runnable() {
                @Override
                public void run() {
                    LogConnect.i("GATT status=" + status + ", state=" + newState);
                    // A successful connect runs linkUp once, and any error status or a
                    // disconnected state runs linkDown; other states are only logged.
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!mConnected) linkUp(gatt);
                    } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                        linkDown();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            post(gatt, new Runnable() {
                @Override
                public void run() {
                    // On failed discovery nothing is queued, and the delayed version and battery
                    // read is never scheduled.
                    if (status == BluetoothGatt.GATT_SUCCESS) onServicesReady(gatt);
                    else LogConnect.i("service discovery failed " + status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            post(gatt, new Runnable() {
                @Override
                public void run() {
                    // The write is completed whatever its status, so a failed write does not stall
                    // the queue.
                    operationDone();
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            post(gatt, new Runnable() {
                @Override
                public void run() {
                    // Completed whatever its status too; a failed descriptor write leaves
                    // notifications off, but the queue goes on.
                    operationDone();
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // The pre-Android-13 callback forwards the characteristic's current value to the newer
            // overload, so both share one path.
            onCharacteristicRead(gatt, c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic c, byte[] value, final int status) {
            // The value is copied before posting, since the array may change before the main
            // looper runs the task.
            final byte[] v = value == null ? null : value.clone();
            post(gatt, new Runnable() {
                @Override
                public void run() {
                    // A failed read skips onRead but still completes the operation.
                    if (status == BluetoothGatt.GATT_SUCCESS) onRead(c, v);
                    operationDone();
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(gatt, c, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic c, byte[] value) {
            final byte[] v = value == null ? null : value.clone();
            post(gatt, new Runnable() {
                @Override
                public void run() {
                    onNotify(c, v);
                }
            });
        }
    };

    /** Pushes each message the app's notification reader broadcasts to the connected band. */
    private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Message type 1 or 2 comes from the first two actions; the all-app action takes its
            // type extra, defaulting to 4; any other action uses 4. Both of these last two actions
            // read the other_push_content extra.
            int type = 4;
            String text;
            if ("qq_sms_action_gloryme".equals(action)) {
                type = 1;
                text = intent.getStringExtra("qq_push_content_gloryme");
            } else if ("wechat_sms_action_gloryme".equals(action)) {
                type = 2;
                text = intent.getStringExtra("wechat_push_content_gloryme");
            } else {
                if ("all_app_sms_action_gloryme".equals(action)) type = intent.getIntExtra("all_app_sms_type_key", 4);
                text = intent.getStringExtra("other_push_content_gloryme");
            }
            LogPush.i("push " + action + " type=" + type + ", connected=" + isConnected());
            // The text is sent only when the stored link flag and this service both report a
            // connection and the text is not empty.
            if (SPUtil.getInstance().getBleConnectStatus() && isConnected() && !TextUtils.isEmpty(text)) {
                WriteCommandToBLE.getInstance(context).sendMessagePush(type, text);
            }
        }
    };
}
