/*
 * Tests the device tab inside a running MainActivity. FakeBand drives bind, connect and battery
 * state, and SPUtil sets the function bits. The tests then check views, dialogs, started
 * activities and the local database. start() builds the activity and drops startup intents, and
 * resume() makes the tab refresh. opened() reports the last started screen, or the action for an
 * intent with no component, such as system settings or a permission request. grantRequested()
 * finishes a permission flow by granting what the activity last asked for and delivering the
 * result. Unbind is also checked on the home tab and through an EventBus subscriber.
 */
package com.yc.pedometer.fragment;

import static org.junit.Assert.assertArrayEquals;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.yc.gloryfit.R;
import com.yc.pedometer.AppRemindActivity;
import com.yc.pedometer.CallRemindActivity;
import com.yc.pedometer.FakeBand;
import com.yc.pedometer.FirmwareActivity;
import com.yc.pedometer.GeneralSettingActivity;
import com.yc.pedometer.MainActivity;
import com.yc.pedometer.PermissionSettingsActivity;
import com.yc.pedometer.RateMonitorActivity;
import com.yc.pedometer.SitReminderActivity;
import com.yc.pedometer.SmsRemindActivity;
import com.yc.pedometer.TurnWristActivity;
import com.yc.pedometer.alarm.AlarmClockActivity;
import com.yc.pedometer.ble.SearchDeviceActivity;
import com.yc.pedometer.bpprotocol.BpTimedTestInfo;
import com.yc.pedometer.bpprotocol.el.bean.SinkModelBean;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.event.EventActivity;
import com.yc.pedometer.remind.StatusbarMsgNotificationListener;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sports.entity.SportItemChanged;
import com.yc.pedometer.utils.SPUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device tab as MainActivity hosts it: panels, rows, bind, unbind, reset, notification access. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSmartPlayTest {
    private static final String MAC = "11:22:33:44:55:66";
    /**
     * Action of the intent a permission request starts; opened() returns it because that intent
     * names no component.
     */
    private static final String ASKED = "android.content.pm.action.REQUEST_PERMISSIONS";
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SPUtil sp = SPUtil.getInstance();
    private FakeBand band;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        band = FakeBand.install(app, "TM01 Band", MAC);
        // A static field outlives a test, so it is cleared before each one.
        MainActivity.mBluetoothDeviceBt_3 = null;
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops intents started while the activity came up so later checks see only their own
        // click.
        opened();
    }

    private void resume() {
        main.pause().resume();
        // Pause then resume makes the tab re-read band and settings state before the assertions.
        FakeBand.idle();
    }

    private String s(int id) {
        return app.getString(id);
    }

    private <T extends View> T v(int id) {
        return FragmentSmartPlay.getInstance().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Reads a view of the home tab, used to see that unbind and reset reach it too.
     */
    private static String home(int id) {
        return ((TextView) FragmentHomePage.getInstance().getView().findViewById(id)).getText().toString();
    }

    private static String notice() {
        return text(ShadowDialog.getLatestDialog(), R.id.tv_auto_quit_message);
    }

    private String opened() {
        String name = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as settings or Bluetooth-enable requests, are
            // reported by their action.
            name = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
        }
        return name;
    }

    /**
     * Checks that the latest two-button dialog shows the expected message, then returns it so the
     * caller can press a button.
     */
    private Dialog dialog(int messageId) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(messageId), text(d, R.id.tv_double_message));
        return d;
    }

    /**
     * Resource id the battery image was created from, which maps the level to one of the b_00 to
     * b_04 pictures.
     */
    private int battery() {
        return shadowOf(((ImageView) v(R.id.iv_battery_level)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void panelsShowTheBandItsStateAndBattery() {
        start();
        // With nothing bound, the unbound panel and the QR-code button show.
        assertEquals(VISIBLE, v(R.id.layout_unbind).getVisibility());
        assertEquals(GONE, v(R.id.layout_bind).getVisibility());
        assertEquals(VISIBLE, v(R.id.iv_qrcode).getVisibility());

        band.setVersion("TM01V2.0").setBattery(80).bind().connect().functionList();
        resume();
        assertEquals(VISIBLE, v(R.id.layout_bind).getVisibility());
        assertEquals("TM01 Band", text(R.id.tv_device_value));
        assertEquals(MAC, text(R.id.tv_mac_value));
        // The firmware version is shown in parentheses after the label.
        assertEquals("(TM01V2.0)", text(R.id.ble_version));
        // 76 and 75 sit on either side of the b_04 and b_03 edge; 50, 25 and 12 check the lower
        // pictures.
        int[][] levels = {{76, R.drawable.b_04}, {75, R.drawable.b_03}, {50, R.drawable.b_02}, {25, R.drawable.b_01},
                {12, R.drawable.b_00}};
        for (int[] l : levels) {
            sp.setBleBatteryValue(l[0]);
            // The tab redraws the battery on this broadcast, limited to the app's own package,
            // with no resume needed.
            app.sendBroadcast(new Intent(GlobalVariable.READ_BATTERY_ACTION).setPackage(app.getPackageName()));
            FakeBand.idle();
            assertEquals(l[1], battery());
        }

        // Losing the band shows the disconnect text and hides the battery without removing it from
        // the layout.
        band.lose();
        resume();
        assertEquals(s(R.string.disconnect), text(R.id.tv_device_value));
        assertEquals(INVISIBLE, v(R.id.iv_battery_level).getVisibility());
        // A switched-off adapter replaces the disconnect text with the Bluetooth-off text.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        resume();
        assertEquals(s(R.string.bluetooth_not_open), text(R.id.tv_device_value));
    }

    @Test
    public void rowsShowTheirSwitchesAndFollowTheFunctionBits() {
        // Settings the app only reads (their setting screens are plain here).
        app.getSharedPreferences("gloryfit_sp", Context.MODE_PRIVATE).edit().putBoolean("CallRemind", true).putBoolean("ImoRemind", true).apply();
        band.bind().connect();
        start();
        assertEquals(s(R.string.has_open), text(R.id.call_remind_status));
        assertEquals(s(R.string.has_close), text(R.id.sms_remind_status));
        assertEquals(s(R.string.has_open), text(R.id.app_remind_status));
        assertEquals(s(R.string.has_close), text(R.id.sit_remind_status));

        // Order: raise-hand screen, temperature, oxygen, event, alarm, call, general; one 1 or 0
        // per row in assertRows.
        int[] rows = {R.id.rl_raise_hand_bright_screen, R.id.rl_temperature_setting, R.id.rl_oxygen_setting,
                R.id.rl_event_remind, R.id.rl_alarm_remind, R.id.rl_call_remind, R.id.rl_general_settings};
        assertRows(rows, 0, 0, 0, 0, 1, 1, 1);
        // 64 | 262144 sets bits 6 and 18 of list 1; the three lists together show the first four
        // rows and hide the alarm row.
        sp.setFunctionList(1, 64 | 262144);
        sp.setFunctionList(5, 8 | 64);
        sp.setFunctionList(6, 1);
        resume();
        assertRows(rows, 1, 1, 1, 1, 0, 1, 1);
        // Bit 15 in list 4 hides the call and general rows and shows the disabled headset icon.
        sp.setFunctionList(4, 32768);
        resume();
        assertRows(rows, 1, 1, 1, 1, 0, 0, 0);
        assertEquals(R.drawable.device_top_headset_icon_disabled,
                shadowOf(((ImageView) v(R.id.iv_connect_status)).getDrawable()).getCreatedFromResId());
        sp.setFunctionList(4, 0);
        // After disconnecting, the rows that depend on the bits hide even though lists 1, 5 and 6
        // still hold them.
        band.lose();
        resume();
        assertRows(rows, 0, 0, 0, 0, 0, 1, 1);
    }

    private void assertRows(int[] rows, int... visible) {
        for (int i = 0; i < rows.length; i++) {
            assertEquals("row " + i, visible[i] == 1 ? VISIBLE : GONE, v(rows[i]).getVisibility());
        }
    }

    @Test
    public void rowsOpenTheirScreensAndTheBandRowsNeedTheBand() {
        // Bound but not connected, so the band rows can be shown to refuse.
        band.bind();
        start();
        Object[][] needBand = {{R.id.rl_alarm_remind, AlarmClockActivity.class}, {R.id.rl_call_remind, CallRemindActivity.class},
                {R.id.rl_event_remind, EventActivity.class}, {R.id.rl_raise_hand_bright_screen, TurnWristActivity.class},
                {R.id.rl_sms_remind, SmsRemindActivity.class}};
        for (Object[] r : needBand) {
            // Clears recorded dialogs so each row's notice is its own.
            ShadowDialog.reset();
            v((Integer) r[0]).performClick();
            assertNull(opened());
            assertEquals(s(R.string.have_not_connect_ble), notice());
        }
        Object[][] free = {{R.id.rl_app_remind, AppRemindActivity.class}, {R.id.rl_sit_remind, SitReminderActivity.class},
                {R.id.rl_general_settings, GeneralSettingActivity.class}, {R.id.rl_heart_rate_monitoring, RateMonitorActivity.class},
                {R.id.rl_ble_update, FirmwareActivity.class}};
        // Once connected, rows that need no band and rows that do must all open their screen, with
        // free rows checked first.
        band.connect();
        for (Object[][] group : new Object[][][]{free, needBand}) {
            for (Object[] r : group) {
                v((Integer) r[0]).performClick();
                assertEquals(((Class<?>) r[1]).getName(), opened());
            }
        }
    }

    private void grantRequested() {
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The activity ignores new requests while this field is set, and a direct result call does
        // not clear it, so clearing it lets a later request go through.
        ReflectionHelpers.setField(main.get(), "mHasCurrentPermissionsRequest", false);
        // A new int array is all zeros, which is PERMISSION_GRANTED for every permission asked.
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        FakeBand.idle();
    }

    @Test
    public void bindAndQrBindCheckGpsBluetoothAndPermissionsFirst() {
        start();
        LocationManager location = app.getSystemService(LocationManager.class);
        // Location services are on but the GPS provider is off, so binding first asks to open
        // location settings.
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        v(R.id.tv_add_device).performClick();
        dialog(R.string.open_gps_tip).findViewById(R.id.btn_double_positive).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // With GPS on but Bluetooth off, the tab requests Bluetooth directly with no dialog.
        shadowOf(adapter).setEnabled(false);
        v(R.id.tv_add_device).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, opened());

        shadowOf(adapter).setEnabled(true);
        // A missing scan permission brings the explanation dialog; its negative button opens the
        // in-app permission screen instead.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        v(R.id.tv_add_device).performClick();
        Dialog d = dialog(R.string.permission_location_for_bind_android12);
        assertEquals(s(R.string.permission_dialog_confirm), text(d, R.id.btn_double_positive));
        d.findViewById(R.id.btn_double_negative).performClick();
        assertEquals(PermissionSettingsActivity.class.getName(), opened());
        v(R.id.tv_add_device).performClick();
        dialog(R.string.permission_location_for_bind_android12).findViewById(R.id.btn_double_positive).performClick();
        assertEquals(ASKED, opened());
        grantRequested();
        // After the grant, the search screen opens, and a later tap goes there directly.
        assertEquals(SearchDeviceActivity.class.getName(), opened());
        v(R.id.tv_add_device).performClick();
        assertEquals(SearchDeviceActivity.class.getName(), opened());

        // The QR button has its own camera flow: explanation dialog, request, grant, then the
        // scanner.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        v(R.id.iv_qrcode).performClick();
        dialog(R.string.custom_permission_scan_bind_android12).findViewById(R.id.btn_double_positive).performClick();
        assertEquals(ASKED, opened());
        grantRequested();
        assertEquals(CaptureActivity.class.getName(), opened());
    }

    public static class Events {
        final List<Integer> changes = new ArrayList<>();

        @Subscribe
        public void on(SportItemChanged e) {
            changes.add(e.changePos);
        }
    }

    @Test
    public void confirmedUnbindClearsTheBandAndRefreshesTheTabs() {
        // Seeds the stored model, device type and a function bit so the test can see that unbind
        // clears each.
        SinkModelBean model = new SinkModelBean();
        model.setSinkModel("A1B2");
        sp.setElSinkModel(model);
        sp.setDeviceType(2);
        sp.setFunctionList(1, 64);
        band.bind().connect();
        start();
        Events events = new Events();
        EventBus.getDefault().register(events);
        v(R.id.btn_bind_status).performClick();
        dialog(R.string.unbundled_tip).findViewById(R.id.btn_double_positive).performClick();
        // These are cleared as soon as the dialog is confirmed, before any waiting.
        assertEquals(0, sp.getBindDeviceStatus());
        assertFalse(sp.getBleConnectStatus());
        assertEquals(0, sp.getFunctionList(1));
        assertEquals(0, sp.getDeviceType());
        assertEquals("", sp.getElSinkModel().getSinkModel());

        // The success notice, stored address and tab refresh arrive later, so 600 ms of queued
        // work is run first.
        FakeBand.idleFor(600);
        assertEquals(s(R.string.unbundled_success), notice());
        assertEquals("00:00:00:00:00:00", sp.getLastConnectDeviceAddress());
        assertEquals(VISIBLE, v(R.id.layout_unbind).getVisibility());
        assertEquals(s(R.string.home_not_bound), home(R.id.tv_home_connect_state));
        assertEquals(GONE, FragmentHomePage.getInstance().getView().findViewById(R.id.ll_home_data).getVisibility());
        // Unbind must post exactly one SportItemChanged, with changePos 0.
        assertEquals(Arrays.asList(0), events.changes);
    }

    @Test
    public void confirmedFactoryResetTellsTheBandAndEmptiesTheStore() {
        band.bind().connect();
        start();
        // Puts rows in each table the reset should empty, and a step count, so the test can see
        // them cleared.
        UTESQLOperate.getInstance(app).saveBpTimedTest(new BpTimedTestInfo(1, 1, 10, 30));
        String[] tables = {UTESQLOperate.TABLE_WEATHER, UTESQLOperate.TABLE_ECG, UTESQLOperate.TABLE_TRAINING_PLAN,
                UTESQLOperate.TABLE_BP_TIMED_TEST, UTESQLOperate.TABLE_ALARM_CLOCK, UTESQLOperate.TABLE_EVENT, UTESQLOperate.TABLE_OTHER_APP};
        SQLiteDatabase db = UTESQLOperate.getInstance(app).getWritableDatabase();
        for (String t : tables) db.execSQL("INSERT INTO " + t + " DEFAULT VALUES");
        sp.setYcPedSteps(4321);
        // Forgets earlier writes so lastWritten shows what the reset sent.
        band.clearWritten();
        v(R.id.rl_clear_data).performClick();
        dialog(R.string.factory_data_reset_tip).findViewById(R.id.btn_double_positive).performClick();
        FakeBand.idle();
        // The band must receive exactly this one byte as its last write.
        assertArrayEquals(new byte[]{(byte) 0xB5}, band.lastWritten());
        assertEquals(0, UTESQLOperate.getInstance(app).queryBpTimedTestAll().size());
        for (String t : tables) assertEquals(t, 0, DatabaseUtils.queryNumEntries(db, t));
        assertEquals(0, sp.getYcPedSteps());
        // Both tabs must show the cleared steps and the disconnected state.
        assertEquals("0", home(R.id.tv_home_steps));
        assertEquals(s(R.string.disconnect), home(R.id.tv_home_connect_state));
        assertEquals(s(R.string.disconnect), text(R.id.tv_device_value));
        assertEquals(INVISIBLE, v(R.id.iv_battery_level).getVisibility());
    }

    @Test
    public void resumingWithNotificationAccessRetogglesTheListener() {
        start();
        ComponentName listener = new ComponentName(app, StatusbarMsgNotificationListener.class);
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(listener));
        // Lists the listener in the secure setting that grants notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        resume();
        // After a resume with access granted, the listener component is expected explicitly
        // enabled instead of left at its default.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(listener));
    }
}
