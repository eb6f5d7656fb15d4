/*
 * Exercises WriteCommandToBLE, the SyncParameterUtils command queue and classic Bluetooth pairing
 * against a bound, connected FakeBand whose function list has been answered. Frames are read back
 * in the order they were written, and setUp clears the ones from connecting. Pairing is driven by
 * the broadcasts the system would send, and the Profile objects registered as headset and A2DP
 * proxies record which devices the app connects, so the unbind can be checked to undo it.
 */
package com.yc.pedometer.sdk;

import static com.yc.pedometer.FakeBand.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.yc.gloryfit.R;
import com.yc.pedometer.FakeBand;
import com.yc.pedometer.MainActivity;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.fragment.FragmentSmartPlay;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.utils.SyncParameterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Commands, the sync queue and classic pairing, with FakeBand playing the band. */
@RunWith(RobolectricTestRunner.class)
public class BandCommandsTest {
    private FakeBand band;

    /** A profile proxy that records connect and disconnect. */
    public static class Profile implements BluetoothProfile {
        /**
         * One list backs every query, so getConnectedDevices, getConnectionState and the
         * matching-states query all follow connect and disconnect; the states filter is ignored.
         */
        public final List<BluetoothDevice> connected = new ArrayList<>();

        /**
         * connect always reports success because ArrayList.add returns true, while disconnect
         * reports whether the device was in the list.
         */
        public boolean connect(BluetoothDevice d) { return connected.add(d); }
        public boolean disconnect(BluetoothDevice d) { return connected.remove(d); }
        @Override public List<BluetoothDevice> getConnectedDevices() { return connected; }
        @Override public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) { return connected; }
        @Override public int getConnectionState(BluetoothDevice d) { return connected.contains(d) ? STATE_CONNECTED : STATE_DISCONNECTED; }
        public void onServiceConnected(android.os.IBinder b) { }
        public void onServiceDisconnected() { }
        public BluetoothAdapter getAdapter() { return null; }
    }

    @Before
    public void setUp() {
        // MainActivity is built before the band connects and answers the function list, and the
        // frames are cleared afterwards, so each test sees only its own writes.
        band = FakeBand.install(RuntimeEnvironment.getApplication(), "TM01 Band", "11:22:33:44:55:66").bind();
        Robolectric.buildActivity(MainActivity.class).setup();
        band.connect().functionList();
        band.clearWritten();
    }

    /**
     * Clicks a button in the most recent dialog, then idles so the work it starts has run.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        FakeBand.idle();
    }

    @Test
    public void commandsWriteTheirBytesAndQueueWhileSyncing() {
        SPUtil.getInstance().setTemperatureUnitStatus(1);
        WriteCommandToBLE.getInstance(band.app).sendStepLenAndWeightToBLE(true);
        FakeBand.idle();
        // Sent directly, the command writes the full eight-byte frame.
        assertArrayEquals(bytes(0x74, 70, 60, 1, 0, 0, 0x27, 0x10), band.lastWritten());
        // The factory reset's frame: FragmentSmartPlayTest; the unbind's: below.

        band.clearWritten();
        GlobalVariable.SYNC_CLICK_ENABLE = false;
        SyncParameterUtils queue = SyncParameterUtils.getInstance(band.app);
        queue.addCommandIndex(3, false);
        queue.getCommandIndex().add(111);
        queue.addCommandIndex(145);
        queue.addCommandIndex(57);
        // Each writeNextCommand call writes one queued command. Index 3 gives the first four bytes
        // of the direct frame above, and 111, added straight to the list, gives 0x3B 0.
        queue.writeNextCommand();
        queue.writeNextCommand();
        FakeBand.idle();
        assertEquals(2, band.writtenFrames().size());
        assertArrayEquals(bytes(0x74, 70, 60, 1), band.writtenFrames().get(0));
        assertArrayEquals(bytes(0x3B, 0), band.writtenFrames().get(1));
        // Advancing 5000 ms drains the rest of the queue with no further calls: the last frame
        // written is 0x6B 1 and the list ends empty.
        FakeBand.idleFor(5000);
        assertArrayEquals(bytes(0x6B, 1), band.lastWritten());
        assertTrue(queue.getCommandIndex().isEmpty());
    }

    @Test
    public void classicPairingOnTheBandsRequestAndUnbind() {
        BluetoothAdapter adapter = band.app.getSystemService(BluetoothManager.class).getAdapter();
        Profile headset = new Profile();
        Profile a2dp = new Profile();
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // The band's 0x3B 2 notification starts discovery. Finding the band's own device, with
        // bonding set to succeed, stops discovery and bonds it.
        band.notify(bytes(0x3B, 2));
        assertTrue(adapter.isDiscovering());
        shadowOf(band.device).setCreatedBond(true);
        band.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, band.device));
        FakeBand.idle();
        assertFalse(adapter.isDiscovering());
        assertEquals(BluetoothDevice.BOND_BONDED, band.device.getBondState());
        // The bond change connects the headset first; only the headset's connected broadcast then
        // brings up A2DP.
        band.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, band.device));
        FakeBand.idle();
        assertTrue(headset.connected.contains(band.device));
        band.app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, band.device));
        FakeBand.idle();
        assertTrue(a2dp.connected.contains(band.device));

        // The unbind sets IS_MANUAL_UNBIND and drops the headset at once. The A2DP disconnect
        // broadcast then has the app write 0x3B 1 0. After 5600 ms more the bond is removed,
        // mBluetoothDeviceBt_3 is cleared and the bind status is 0.
        FragmentSmartPlay.getInstance().getView().findViewById(R.id.btn_bind_status).performClick();
        click(R.id.btn_double_positive);
        assertTrue(GlobalVariable.IS_MANUAL_UNBIND);
        assertFalse(headset.connected.contains(band.device));
        band.app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, band.device));
        FakeBand.idle();
        assertArrayEquals(bytes(0x3B, 1, 0), band.lastWritten());
        FakeBand.idleFor(5600);
        assertEquals(BluetoothDevice.BOND_NONE, band.device.getBondState());
        assertNull(MainActivity.mBluetoothDeviceBt_3);
        assertEquals(0, SPUtil.getInstance().getBindDeviceStatus());
    }
}
