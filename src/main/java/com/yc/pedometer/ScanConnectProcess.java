/*
 * Normalizes a scanned QR text to an upper-case MAC. If it is valid, stores it as the last
 * connected band and asks the BLE service to connect to it. The activity passed to getInstance is
 * kept for toasts and handed to the service, so each new caller replaces the one before.
 */
package com.yc.pedometer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.Toast;

import com.yc.gloryfit.R;
import com.yc.pedometer.log.LogConnect;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.utils.SPUtil;

import java.util.Locale;

/** QR binding: the scanned MAC becomes the bound band and is connected. */
public class ScanConnectProcess {
    private static ScanConnectProcess instance;
    private Activity mActivity;

    public static synchronized ScanConnectProcess getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScanConnectProcess();
        }
        instance.mActivity = activity;
        return instance;
    }

    public void doResult(String scanResult) {
        // A null result becomes empty and fails the check. " aa:bb:cc:dd:ee:ff " becomes
        // "AA:BB:CC:DD:EE:FF", the upper-case form checkBluetoothAddress requires.
        String mac = scanResult == null ? "" : scanResult.trim().toUpperCase(Locale.US);
        LogConnect.i("QR binding mac=" + mac);
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            Toast.makeText(mActivity, R.string.qr_code_not_band, Toast.LENGTH_SHORT).show();
            return;
        }
        BLEServiceOperate operate = BLEServiceOperate.getInstance(mActivity);
        BluetoothLeService service = operate.getBleService();
        // Without a running service nothing is stored or connected, and no message is shown.
        if (service == null) return;
        // The address is saved before the connect call, so it stays recorded even if the
        // connection fails.
        SPUtil.getInstance().setLastConnectDeviceAddress(mac);
        service.setActivity(mActivity);
        service.connect(mac, 22);
    }
}
