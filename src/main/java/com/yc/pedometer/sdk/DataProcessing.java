/*
 * Decodes one incoming frame at a time and stores what it carries in SPUtil; dealwithData is the
 * one entry point, and it picks the case by the frame's first byte. Multi-byte values are read by
 * getInt as big-endian four-byte ints. Quick-switch changes also go to the one registered
 * listener, a BT3 pairing request broadcasts an intent, and steps refresh the home page. A
 * function list that reaches past word 8 asks the connected service to read device info.
 */
package com.yc.pedometer.sdk;

import android.content.Context;
import android.content.Intent;

import com.yc.pedometer.fragment.FragmentHomePage;
import com.yc.pedometer.listener.QuickSwitchListener;
import com.yc.pedometer.log.LogConnect;
import com.yc.pedometer.log.LogQuickSwitch;
import com.yc.pedometer.utils.SPUtil;

/** Parses the band's vendor frames other than ECG and EL blood pressure (see BleCommands). */
public class DataProcessing {
    private static DataProcessing instance;
    private final Context mContext;
    private QuickSwitchListener mQuickSwitchListener;

    private DataProcessing(Context context) {
        // The application context outlives any activity that passes itself in.
        mContext = context.getApplicationContext();
    }

    /**
     * Builds the instance on the first call only; the first caller's application context is kept
     * and any context passed later is ignored.
     */
    public static synchronized DataProcessing getInstance(Context context) {
        if (instance == null) {
            instance = new DataProcessing(context);
        }
        return instance;
    }

    /**
     * Holds a single listener: each call replaces the last one, and with null, quick-switch
     * changes are only logged.
     */
    public void setOnQuickSwitchListener(QuickSwitchListener listener) {
        mQuickSwitchListener = listener;
    }

    /** Nothing to reset here: the step counters are kept in SPUtil alone, and resetAPP zeroes them. */
    public void reSetSteps() {
    }

    /**
     * Reads four bytes starting at at as one big-endian int; the & 0xFF stops sign extension, so
     * bytes 00 00 01 2C give 300.
     */
    private static int getInt(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }

    /**
     * Each case first checks the frame length it needs and breaks without effect when the frame is
     * shorter.
     */
    public void dealwithData(byte[] v) {
        SPUtil sp = SPUtil.getInstance();
        switch (v[0]) {
            case BleCommands.FUNCTION_LIST:
                if (v.length < 6) break;
                // Byte 1 is the index of the first function word; each following 4-byte int is
                // stored under the next index.
                int word = v[1];
                // The at + 4 <= length test stops before a trailing partial int; e.g. v[1]=7 with
                // 10 bytes stores words 7 and 8 from offsets 2 and 6, leaving word at 9.
                for (int at = 2; at + 4 <= v.length; at += 4, word++) {
                    sp.setFunctionList(word, getInt(v, at));
                }
                // In the example above word ends at 9, so device info is requested; with no bound
                // service the request is skipped.
                if (word > 8) {
                    BluetoothLeService service = BLEServiceOperate.getInstance(mContext).getBleService();
                    if (service != null) service.readDeviceInfo();
                }
                break;
            case BleCommands.QUICK_SWITCH:
                if (v.length >= 6 && v[1] == BleCommands.QUICK_SWITCH_LIST) {
                    sp.setQuickSwitchList(getInt(v, 2));
                } else if (v.length >= 7 && v[1] == BleCommands.QUICK_SWITCH_CHANGE) {
                    int type = getInt(v, 2);
                    // Byte 6 equal to 1 means open; any other value means closed.
                    boolean isOpen = v[6] == 1;
                    LogQuickSwitch.i("quick switch " + type + " open=" + isOpen);
                    if (mQuickSwitchListener != null) mQuickSwitchListener.OnSwitchChange(type, isOpen);
                }
                break;
            case BleCommands.PUSH_DISPLAY:
                if (v.length < 9) break;
                sp.setPushMessageDisplay1(getInt(v, 1));
                sp.setPushMessageDisplay2(getInt(v, 5));
                break;
            case BleCommands.BT3:
                if (v.length < 2 || v[1] != BleCommands.BT3_PAIRING_REQUEST) break;
                if (v.length >= 8) {
                    // Bytes 2..7 become the classic address as six uppercase two-digit hex groups;
                    // the name stored beside it is the current device name, with an empty default.
                    sp.setLastConnectDeviceAddressBt3(String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                            v[2], v[3], v[4], v[5], v[6], v[7]));
                    sp.setConnectDeviceNameBt3(sp.getConnectDeviceName(""));
                }
                LogConnect.d("band asks for classic Bluetooth pairing");
                // The broadcast is sent even when the frame was too short to carry an address;
                // setPackage limits it to this app.
                mContext.sendBroadcast(new Intent("start_pairing_bt3_action_gloryme").setPackage(mContext.getPackageName()));
                break;
            case BleCommands.STEPS:
                if (v.length < 13) break;
                int steps = getInt(v, 1);
                // The raw distance is divided by 1000, so 2500 becomes 2.5.
                float distance = getInt(v, 5) / 1000f;
                float calories = getInt(v, 9);
                sp.setYcPedSteps(steps);
                sp.setYcPedDistance(distance);
                sp.setYcPedCalories(calories);
                // The values are stored first and then pushed to the home page.
                FragmentHomePage.getInstance().updateSteps(steps, distance, calories);
                break;
            default:
                // Any first byte not listed above is only logged as hex.
                LogConnect.i("unknown frame " + BluetoothLeService.toHex(v));
                break;
        }
    }
}
