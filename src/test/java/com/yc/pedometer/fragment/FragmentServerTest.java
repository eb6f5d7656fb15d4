/*
 * Tests the device and Mine tabs where they reach the server, exchanging named files with
 * StandInRule. The tests write files such as app.json and firmware.json, and read unbinds.txt and
 * profiles.txt for what the app sent. setUp clears singletons, the update settings and a static
 * flag left by earlier tests, and grants the Bluetooth and location permissions. It then stores a
 * bound band with a known address and firmware before building MainActivity. The server work
 * finishes later, so each test polls with StandInRule.waitFor before asserting.
 */
package com.yc.pedometer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.yc.gloryfit.R;
import com.yc.pedometer.FakeBand;
import com.yc.pedometer.MainActivity;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.update.Updates;
import com.yc.pedometer.utils.SPUtil;
import com.yc.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The device and Mine tabs as they talk to the server: firmware badge, unbind, profile upload. */
@RunWith(RobolectricTestRunner.class)
public class FragmentServerTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SPUtil sp = SPUtil.getInstance();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        FakeBand.resetSingletons();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Update settings and the static new-firmware flag outlive a test, so both start cleared.
        Updates.getInstance(app).clearUpdateSetting();
        GlobalVariable.IS_BLE_HAS_NEW_VERSION = false;
        standIn.write("app.json", "{\"versionCode\":1,\"versionName\":\"1.0\"}");
        sp.setBindDeviceStatus(1);
        sp.setLastConnectDeviceAddress("C1:02:03:04:05:06");
        // The local firmware TM01V2.0 is what the server list is compared against.
        sp.setImgLocalVersion("TM01V2.0");
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private View smartPlay(int id) {
        return FragmentSmartPlay.getInstance().getView().findViewById(id);
    }

    @Test
    public void firmwareBadgeWhenConnectedAndServerHoldsNewerFirmwareForTheBand() throws Exception {
        // Only the TM01 entry should count: TM01V2.10 is newer than TM01V2.0, while RM07V9.0
        // carries a different prefix.
        standIn.write("firmware.json", "[{\"versionName\":\"RM07V9.0\"},{\"versionName\":\"TM01V2.10\",\"description\":\"fix\"}]");
        sp.setBleConnectStatus(true);
        Updates.getInstance(app).accessServerVersionStatus();
        // The check finishes asynchronously, so the test polls until the badge appears, then
        // resumes to confirm it stays.
        StandInRule.waitFor(() -> smartPlay(R.id.iv_has_new_version_ble).getVisibility() == View.VISIBLE);
        main.pause().resume();
        assertEquals(View.VISIBLE, smartPlay(R.id.iv_has_new_version_ble).getVisibility());

        // The badge shows only while connected, even though the newer version is still known.
        sp.setBleConnectStatus(false);
        main.pause().resume();
        assertEquals(View.GONE, smartPlay(R.id.iv_has_new_version_ble).getVisibility());

        sp.setBleConnectStatus(true);
        sp.setImgLocalVersion("TM01V2.10");
        // Local TM01V2.10 against server TM01V2.9: read as numbers 10 is above 9, so no badge,
        // although text comparison would rank "2.9" higher.
        standIn.write("firmware.json", "[{\"versionName\":\"TM01V2.9\"},{\"versionName\":\"RM07V9.0\"}]");
        Updates.getInstance(app).accessServerVersionStatus();
        StandInRule.waitFor(() -> !GlobalVariable.IS_BLE_HAS_NEW_VERSION);
        main.pause().resume();
        assertEquals(View.GONE, smartPlay(R.id.iv_has_new_version_ble).getVisibility());
    }

    @Test
    public void unbindTellsTheServer() throws Exception {
        smartPlay(R.id.rl_bind_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_double_positive).performClick();
        // Confirming unbind must send the bound address to the server and set the bind status to
        // 0.
        StandInRule.waitFor(() -> standIn.read("unbinds.txt").contains("C1:02:03:04:05:06"));
        assertEquals(0, sp.getBindDeviceStatus());
    }

    @Test
    public void minePausedAfterNameChangeWhileLoggedInUploadsProfileOnce() throws Exception {
        app.getSharedPreferences("gloryfit_sp", Context.MODE_PRIVATE).edit().putBoolean("is_login", true).apply();
        FragmentMine.getInstance().getView().findViewById(R.id.person_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_rename)).setText("Robin");
        rename.findViewById(R.id.btn_rename_positive).performClick();
        // Pausing the tab after a rename while logged in uploads the profile with the new
        // nickname.
        main.pause();
        StandInRule.waitFor(() -> standIn.read("profiles.txt").contains("\"nickname\":\"Robin\""));
        // A second resume and pause must not upload again; the sleep gives a stray upload time to
        // appear, and IS_CHANGE_INFO must end false.
        main.resume().pause();
        Thread.sleep(300);
        assertEquals(1, standIn.read("profiles.txt").split("\n").length);
        assertFalse(GlobalVariable.IS_CHANGE_INFO);
    }
}
