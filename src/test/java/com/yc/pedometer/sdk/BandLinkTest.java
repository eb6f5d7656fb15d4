/*
 * Starts MainActivity against a FakeBand and checks the band link as the tabs show it. The cases
 * are the delayed connect at start, reconnect on a stale flag, loss with its five-second delay,
 * version and battery followed by the earphone offer, function-list rows, quick-switch reports,
 * binding from a scan result and the Bluetooth enable prompt. setUp only installs the band, and
 * each test binds it itself, except the scan test, which binds through the tab. Views are looked
 * up fresh on every call through smart, and text and image read their contents.
 */
package com.yc.pedometer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yc.gloryfit.R;
import com.yc.pedometer.FakeBand;
import com.yc.pedometer.MainActivity;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.fragment.FragmentMine;
import com.yc.pedometer.fragment.FragmentSmartPlay;
import com.yc.pedometer.utils.SPUtil;
import com.yc.standin.StandInRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The band link as MainActivity and its tabs use it; FakeBand plays the band. */
@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {
    private static final String MAC = "11:22:33:44:55:66";
    private Application app;
    private FakeBand band;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        band = FakeBand.install(app, "TM01 Band", MAC);
    }

    /**
     * Idles once after setup so that work posted during startup has run before any assertion.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        FakeBand.idle();
        return c;
    }

    private <T extends View> T smart(int id) {
        return FragmentSmartPlay.getInstance().getView().findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Returns the resource id Robolectric recorded when the drawable was created, so icons compare
     * directly with R.drawable values.
     */
    private static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * No GATT exists right after start; one appears by 2100 ms, and CONNECTION_STATUS is then 1.
     * Only band.connect sets the bind status and the connected flag, and puts the connected icon
     * on both tabs.
     */
    @Test
    public void boundBandConnectsAtStartAndTabsShowIt() {
        band.bind();
        start();
        assertNull(band.gatt());
        FakeBand.idleFor(2100);
        assertNotNull(band.gatt());
        assertEquals(1, GlobalVariable.CONNECTION_STATUS);
        band.connect();
        assertEquals(1, SPUtil.getInstance().getBindDeviceStatus());
        assertTrue(SPUtil.getInstance().getBleConnectStatus());
        assertEquals("TM01 Band", text(smart(R.id.tv_device_value)));
        assertEquals(R.drawable.home_icon_connection_band, image(smart(R.id.iv_connect_state)));
        View mine = FragmentMine.getInstance().getView().findViewById(R.id.iv_connect_state);
        assertEquals(R.drawable.home_icon_connection_band, image(mine));
    }

    /**
     * With the connected flag already saved as true, the GATT is opened during start itself, with
     * no 2100 ms wait, and CONNECTION_STATUS is 2 after connecting.
     */
    @Test
    public void staleConnectedFlagReconnectsOnResume() {
        band.bind();
        SPUtil.getInstance().setBleConnectStatus(true);
        start();
        assertNotNull(band.gatt());
        band.connect();
        assertEquals(2, GlobalVariable.CONNECTION_STATUS);
    }

    /**
     * Broadcasts are cleared first so that index 0 is the one the loss sends. The flag and icon
     * change at once, but the name stays; only after 5000 ms does the text become the disconnect
     * string and the disconnection icon show.
     */
    @Test
    public void lostLinkShowsDisconnectedFiveSecondsLater() {
        band.bind();
        start();
        band.connect();
        shadowOf(app).clearBroadcastIntents();
        band.lose();
        assertEquals("action_gatt_connect_failure_gloryme", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertFalse(SPUtil.getInstance().getBleConnectStatus());
        assertEquals(R.drawable.home_icon_disconnection_band, image(smart(R.id.iv_connect_state)));
        assertEquals("TM01 Band", text(smart(R.id.tv_device_value)));
        FakeBand.idleFor(5000);
        assertEquals(app.getString(R.string.disconnect), text(smart(R.id.tv_device_value)));
        assertEquals(View.VISIBLE, smart(R.id.icon_disconnection_band).getVisibility());
    }

    /**
     * After connecting, the only frame written is the function-list request. Answering it stores
     * the version and shows it in brackets, stores battery 80 with icon b_04, and leaves the
     * earphone offer as the latest dialog.
     */
    @Test
    public void versionAndBatteryThenEarphoneOfferAndRfcommAttempt() {
        band.setVersion("TM01V2.0").setBattery(80).bind();
        start();
        band.connect();
        assertEquals(1, band.writtenFrames().size());
        assertEquals(BleCommands.FUNCTION_LIST, band.lastWritten()[0]);
        band.functionList();
        assertEquals("TM01V2.0", SPUtil.getInstance().getImgLocalVersion());
        assertEquals("(TM01V2.0)", text(smart(R.id.ble_version)));
        assertEquals(80, SPUtil.getInstance().getBleBatteryValue());
        assertEquals(R.drawable.b_04, image(smart(R.id.iv_battery_level)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_double_positive).performClick();
        FakeBand.idle();
        // Accepting the offer starts discovery. One found named device fills the dialog's list
        // with one row, and picking it stops discovery; the test then waits for the LogConnect
        // success line of the connection attempt.
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice earphone = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(earphone).setName("Earphone");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, earphone));
        FakeBand.idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        list.performItemClick(list, 0, 0);
        FakeBand.idle();
        assertFalse(adapter.isDiscovering());
        StandInRule.waitFor(() -> ShadowLog.getLogsForTag("LogConnect").stream().anyMatch(l -> l.msg.startsWith("连接成功")));
    }

    @Test
    public void functionListDecidesTheDeviceRows() {
        band.bind();
        start();
        band.connect();
        assertEquals(View.GONE, smart(R.id.rl_temperature_setting).getVisibility());
        // Before the reply the temperature row is hidden. With these five function-list words the
        // raise-hand, dial and temperature rows show, while the oxygen and event rows stay hidden.
        band.functionList(64, 0, 256, 0, 8);
        assertEquals(View.VISIBLE, smart(R.id.rl_raise_hand_bright_screen).getVisibility());
        assertEquals(View.VISIBLE, smart(R.id.rl_dial_setting).getVisibility());
        assertEquals(View.VISIBLE, smart(R.id.rl_temperature_setting).getVisibility());
        assertEquals(View.GONE, smart(R.id.rl_oxygen_setting).getVisibility());
        assertEquals(View.GONE, smart(R.id.rl_event_remind).getVisibility());
    }

    @Test
    public void quickSwitchReportChangesItsRow() {
        band.bind();
        start();
        band.connect();
        assertEquals(app.getString(R.string.has_close), text(smart(R.id.raise_hand_bright_status)));
        // Each 0xA5 report changes one row's text: the first opens the raise-hand row and the
        // second closes the sit-reminder row.
        band.notify(FakeBand.bytes(0xA5, 1, 0, 2, 0, 0, 1));
        assertEquals(app.getString(R.string.has_open), text(smart(R.id.raise_hand_bright_status)));
        band.notify(FakeBand.bytes(0xA5, 1, 0, 4, 0, 0, 0));
        assertEquals(app.getString(R.string.has_close), text(smart(R.id.sit_remind_status)));
    }

    @Test
    public void scannedMacBecomesTheBoundBand() {
        start();
        // The MAC goes in lower case but is saved as the upper-case constant. After 200 ms a GATT
        // exists, and connecting sets bind status 1 and shows the bound layout.
        Intent result = new Intent().putExtra(FragmentSmartPlay.BIND_CONTENT_KEY, MAC.toLowerCase());
        FragmentSmartPlay.getInstance().onActivityResult(FragmentSmartPlay.REQUEST_CODE_BIND_SCAN, Activity.RESULT_OK, result);
        FakeBand.idleFor(200);
        assertNotNull(band.gatt());
        band.connect();
        assertEquals(MAC, SPUtil.getInstance().getLastConnectDeviceAddress());
        assertEquals(1, SPUtil.getInstance().getBindDeviceStatus());
        assertEquals(View.VISIBLE, smart(R.id.layout_bind).getVisibility());
    }

    @Test
    public void bluetoothOffAsksToEnableUntilRefusedTwice() {
        // The refusal counter is static, so it is reset before the activity starts.
        GlobalVariable.rejectBluetoothTimes = 0;
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        ActivityController<MainActivity> c = start();
        // Each round checks the enable request, refuses it and runs the activity back through
        // resume so it can ask again. After two refusals the counter is 2 and no third request is
        // made.
        for (int i = 0; i < 2; i++) {
            Intent ask = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
            shadowOf(c.get()).receiveResult(ask, Activity.RESULT_CANCELED, null);
            c.pause().stop().restart().start().resume();
            FakeBand.idle();
        }
        assertEquals(2, GlobalVariable.rejectBluetoothTimes);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
