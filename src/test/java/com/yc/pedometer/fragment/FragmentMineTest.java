/*
 * Tests drive the Mine tab inside a fully started MainActivity under Robolectric. They check it
 * only through its views, the dialogs and toasts it shows, and the activities it asks to start.
 * Each test seeds the shared preferences and SPUtil first and then calls start(). After changing
 * settings it calls resume() so the tab reads them again. opened() empties the queue of started
 * activities, so each click is judged only by what that click started.
 */
package com.yc.pedometer.fragment;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.yc.gloryfit.R;
import com.yc.pedometer.AboutActivity;
import com.yc.pedometer.FakeBand;
import com.yc.pedometer.FriendsActivity;
import com.yc.pedometer.GoalActivity;
import com.yc.pedometer.HelpActivity;
import com.yc.pedometer.MainActivity;
import com.yc.pedometer.PermissionSettingsActivity;
import com.yc.pedometer.PersonageActivity;
import com.yc.pedometer.Physiological;
import com.yc.pedometer.PhysiologicalSetting;
import com.yc.pedometer.QQandWxLogin;
import com.yc.pedometer.SystemSettingsActivity;
import com.yc.pedometer.ThirdPartyProgramActivity;
import com.yc.pedometer.TrainingGoalActivity;
import com.yc.pedometer.UnitSetActivity;
import com.yc.pedometer.feedback.Feedback_Content_New;
import com.yc.pedometer.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** The Mine tab as MainActivity hosts it: profile, entries, their screens, the rename dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentMineTest {
    /**
     * Robolectric's application; its shadow records the activities started through it and exposes
     * the system services the tests change.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SPUtil sp = SPUtil.getInstance();
    /**
     * Set by start(), so any test that reads views must call start() first.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        FakeBand.install(app, "TM01 Band", "11:22:33:44:55:66");
        // The default locale is JVM-wide and some entries depend on it, so every test starts from
        // US English.
        Locale.setDefault(Locale.US);
        sp.setPersonageNicks("Ann");
        // With this flag false the tab shows the female default head, as the first test checks.
        prefs().putBoolean("personage_gender", false).apply();
    }

    @After
    public void tearDown() {
        // Undoes the locale changes made by the entries test so later tests in the same JVM start
        // from US English.
        Locale.setDefault(Locale.US);
    }

    /** Settings the app only reads (their setting screens are plain here). */
    private SharedPreferences.Editor prefs() {
        // Each call opens a fresh editor, so every chained put needs its own apply() to be stored.
        return app.getSharedPreferences("gloryfit_sp", Context.MODE_PRIVATE).edit();
    }

    private void start() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // fragment's views exist afterwards.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Discards the activities started during startup so the first click is judged only by its
        // own screen.
        opened();
    }

    private void resume() {
        // Pause then resume makes the tab re-read its settings; FakeBand.idle is called afterwards
        // so assertions see the state once it returns.
        main.pause().resume();
        FakeBand.idle();
    }

    private <T extends View> T v(int id) {
        // Reads from the FragmentMine singleton, whose view exists only after start(); the generic
        // return lets callers skip casts.
        return FragmentMine.getInstance().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private String opened() {
        String name = null;
        // Pulls queued starts until none is left and keeps the last class name, so it returns null
        // when nothing started and leaves the queue empty.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) name = i.getComponent().getClassName();
        return name;
    }

    private String notice() {
        // Message view of the most recent dialog, used by the not-connected and no-network
        // notices.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_auto_quit_message)).getText().toString();
    }

    @Test
    public void profileShowsNameHeadTargetAndLogin() throws Exception {
        // The target is stored as text; "8000" is shown as "8000 " plus the step unit.
        sp.setTodayStepsTarget("8000");
        start();
        assertEquals("Ann", text(R.id.person_name));
        assertEquals("8000 " + app.getString(R.string.step_unit), text(R.id.sport_goals_value));
        ImageView head = v(R.id.person_head);
        assertEquals(R.drawable.head_portrait_default_female, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertEquals(VISIBLE, v(R.id.tv_top_login).getVisibility());
        assertEquals("", text(R.id.person_motto));

        // Writes an 800 by 800 JPEG into the app's pictures folder under the file name the tab
        // loads its head from.
        File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "personage_head_gloryme.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Logging in hides the login link and puts the saved id after its label in the motto; both
        // show only after the next resume.
        prefs().putBoolean("is_login", true).apply();
        prefs().putString("tmall_genie_id", "T-42").apply();
        resume();
        Drawable d = head.getDrawable();
        assertTrue(d instanceof BitmapDrawable);
        // The head is expected scaled down from the 800-pixel file to 200 pixels wide, a factor of
        // four.
        assertEquals(200, ((BitmapDrawable) d).getBitmap().getWidth());
        assertEquals(GONE, v(R.id.tv_top_login).getVisibility());
        assertEquals(app.getString(R.string.Tmall_ID) + "T-42", text(R.id.person_motto));
    }

    @Test
    public void entriesFollowDeviceTypeLocaleAndFunctionBits() {
        start();
        // Order: training plan, weekly, physiological, third-party programs, help centre;
        // assertRows takes one 1 or 0 per row in this order.
        int[] rows = {R.id.rl_training_plan, R.id.rl_weekly, R.id.rl_physiological, R.id.rl_third_party_program, R.id.rl_help_center};
        assertRows(rows, 1, 1, 0, 0, 1);
        // 32768 is the single bit 1 << 15 in function list 3; with it and the Chinese locale all
        // five rows show.
        sp.setFunctionList(3, 32768);
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        resume();
        assertRows(rows, 1, 1, 1, 1, 1);
        // These four changes land together, so the expected result rests on their combination:
        // only training plan stays.
        sp.setFunctionList(4, 32768);
        sp.setBindDeviceStatus(1);
        prefs().putBoolean("personage_gender", true).apply();
        Locale.setDefault(Locale.JAPAN);
        resume();
        assertRows(rows, 1, 0, 0, 0, 0);
        sp.setDeviceType(1);
        Locale.setDefault(Locale.US);
        resume();
        assertRows(rows, 0, 0, 0, 0, 0);
        assertEquals(GONE, v(R.id.rl_friends).getVisibility());
    }

    private void assertRows(int[] rows, int... visible) {
        // visible must hold at least as many values as rows; a failure names the row index.
        for (int i = 0; i < rows.length; i++) {
            assertEquals("row " + i, visible[i] == 1 ? VISIBLE : GONE, v(rows[i]).getVisibility());
        }
    }

    @Test
    public void entriesOpenTheirScreensWhenTheirNeedsAreMet() {
        start();
        // Entries with no precondition: each click must start exactly the paired screen.
        Object[][] plain = {{R.id.rl_friends, FriendsActivity.class}, {R.id.tv_top_login, QQandWxLogin.class},
                {R.id.rl_person_head, PersonageActivity.class}, {R.id.rl_settings, SystemSettingsActivity.class},
                {R.id.rl_unit_settings, UnitSetActivity.class}, {R.id.rl_personal_setting, PersonageActivity.class},
                {R.id.rl_permissions, PermissionSettingsActivity.class}, {R.id.rl_training_plan, TrainingGoalActivity.class},
                {R.id.rl_sport_goal, GoalActivity.class}, {R.id.rl_weekly, FragmentWeekly.class},
                {R.id.rl_third_party_program, ThirdPartyProgramActivity.class}, {R.id.rl_about, AboutActivity.class}};
        for (Object[] e : plain) {
            v((Integer) e[0]).performClick();
            assertEquals(((Class<?>) e[1]).getName(), opened());
        }

        // While not connected, the physiological entry starts nothing and shows the not-connected
        // notice.
        v(R.id.rl_physiological).performClick();
        assertNull(opened());
        assertEquals(app.getString(R.string.have_not_connect_ble), notice());
        sp.setBleConnectStatus(true);
        // Once connected, the first-open flag chooses the setting screen when true and the main
        // screen when false.
        sp.setFirstOpenPhysiological(true);
        v(R.id.rl_physiological).performClick();
        assertEquals(PhysiologicalSetting.class.getName(), opened());
        sp.setFirstOpenPhysiological(false);
        v(R.id.rl_physiological).performClick();
        assertEquals(Physiological.class.getName(), opened());

        int[] online = {R.id.rl_help_center, R.id.rl_feedback, R.id.rl_user_guide};
        Class<?>[] screens = {HelpActivity.class, Feedback_Content_New.class, com.yc.pedometer.UserGuideActivity.class};
        for (int i = 0; i < online.length; i++) {
            v(online[i]).performClick();
            assertEquals(screens[i].getName(), opened());
        }
        // Without an active network, each online entry starts nothing and shows the no-network
        // notice.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int id : online) {
            // Clears recorded dialogs so the notice read next is the one this click showed.
            ShadowDialog.reset();
            v(id).performClick();
            assertNull(opened());
            assertEquals(app.getString(R.string.network_disable), notice());
        }

        // Without BLE support the about entry starts nothing and shows a toast, not a dialog.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        v(R.id.rl_about).performClick();
        assertNull(opened());
        assertEquals(app.getString(R.string.not_support_ble), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameKeepsTheDialogOnAnEmptyNameAndSavesANewOne() {
        start();
        v(R.id.person_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_rename);
        assertEquals("Ann", name.getText().toString());

        name.setText("");
        // An empty name brings a toast and keeps the dialog open.
        dialog.findViewById(R.id.btn_rename_positive).performClick();
        assertEquals(app.getString(R.string.app_user_name_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("Bob");
        // A non-empty name closes the dialog, is saved through SPUtil and shows on the tab without
        // a resume.
        dialog.findViewById(R.id.btn_rename_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Bob", sp.getPersonageNicks());
        assertEquals("Bob", text(R.id.person_name));
    }
}
