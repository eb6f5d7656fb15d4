/*
 * Launches MainActivity through the launcher intent that the package manager resolves, after
 * saving a bound or unbound band in SPUtil. It checks which page the pager shows and how the
 * bottom bar marks it, the broadcasts that switch tabs, the quit bar, the "to background" home
 * intent, the guide dialog while paused, and an earphone connect. launch() keeps the controller so
 * tearDown can run the activity through pause, stop and destroy. assertTab checks all four bottom
 * buttons each time, not only the expected one.
 */
package com.yc.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.test.core.app.ApplicationProvider;

import com.yc.gloryfit.R;
import com.yc.pedometer.fragment.BtConnectGuideMainDialogFragment;
import com.yc.pedometer.fragment.CustomViewPager;
import com.yc.pedometer.fragment.FragmentHomePage;
import com.yc.pedometer.fragment.FragmentMine;
import com.yc.pedometer.fragment.FragmentSmartPlay;
import com.yc.pedometer.sports.fragment.HomepageFragment;
import com.yc.pedometer.utils.SPUtil;
import com.yc.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.UUID;

/** MainActivity: start from the launcher, the four tabs, the quit bar and "to background". */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The six arrays are parallel: index i is the same tab in each, in pager order, with 0 for
     * home, 1 weekly, 2 smart play and 3 personal centre.
     */
    private static final int[] TABS = {R.id.bottom_layout_homepage, R.id.bottom_layout_weekly,
            R.id.bottom_layout_smartplay, R.id.bottom_layout_personalcenter};
    private static final int[] IMAGES = {R.id.bottom_img_homepage, R.id.bottom_img_weekly,
            R.id.bottom_img_smartplay, R.id.bottom_img_personancenter};
    private static final int[] TEXTS = {R.id.bottom_text_homepage, R.id.bottom_text_weekly,
            R.id.bottom_text_smartplay, R.id.bottom_text_personalcenter};
    private static final int[] SELECTED = {R.drawable.tabbar_home_selected, R.drawable.tabbar_sport_selected,
            R.drawable.tabbar_device_selected, R.drawable.tabbar_my_selected};
    private static final int[] DEFAULT = {R.drawable.tabbar_home_default, R.drawable.tabbar_sport_default,
            R.drawable.tabbar_device_default, R.drawable.tabbar_my_default};
    /**
     * The page class the pager must show at each index.
     */
    private static final Class<?>[] PAGES = {FragmentHomePage.class, HomepageFragment.class,
            FragmentSmartPlay.class, FragmentMine.class};

    private Application app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The activity is started with Bluetooth LE declared and the default adapter on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Saves the band link as not connected before each test.
        SPUtil.getInstance().setBleConnectStatus(false);
    }

    @After
    public void tearDown() {
        // The controller is null if a test failed before launch. The first test calls this by
        // hand, and @After then closes only the controller of its second launch.
        if (controller != null) controller.pause().stop().destroy();
    }

    private MainActivity launch(boolean bound) {
        // The bound flag decides the start tab: 2 (device) with 0 and 0 (home) with 1, as the
        // first test checks.
        SPUtil.getInstance().setBindDeviceStatus(bound ? 1 : 0);
        SPUtil.getInstance().setLastConnectDeviceAddress(bound ? "11:22:33:44:55:66" : "00:00:00:00:00:00");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // Confirms the manifest's launcher entry is MainActivity, so the test starts what the
        // system would start.
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        // setup() runs create, start, post-create, resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return controller.get();
    }

    private void assertTab(MainActivity activity, int index) {
        CustomViewPager vp = activity.findViewById(R.id.vp_main);
        assertEquals(index, vp.getCurrentItem());
        Fragment page = ((FragmentPagerAdapter) vp.getAdapter()).getItem(index);
        assertTrue(PAGES[index].isInstance(page));
        // The page must be attached with a view, not just chosen by index.
        assertNotNull(page.getView());
        for (int i = 0; i < 4; i++) {
            ImageButton image = activity.findViewById(IMAGES[i]);
            // ImageView keeps the id given to setImageResource in the private field mResource and
            // has no getter for it.
            int shown = ReflectionHelpers.getField(image, "mResource");
            assertEquals(i == index ? SELECTED[i] : DEFAULT[i], shown);
            int colour = ((TextView) activity.findViewById(TEXTS[i])).getCurrentTextColor();
            // Opaque #333333 marks the selected tab's label; the other three use #999999.
            assertEquals(i == index ? 0xFF333333 : 0xFF999999, colour);
        }
    }

    @Test
    public void startsOnDeviceTabWithoutBandAndOnHomeTabWithOne() {
        MainActivity activity = launch(false);
        CustomViewPager vp = activity.findViewById(R.id.vp_main);
        assertEquals(4, vp.getAdapter().getCount());
        assertTab(activity, 2);
        // 1.5 s of looper time lets delayed start-up work run, and the activity must then still be
        // open on the same tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(activity.isFinishing());
        assertTab(activity, 2);
        // Closed by hand because the second launch replaces the controller field.
        tearDown();

        assertTab(launch(true), 0);
    }

    @Test
    public void eachBottomTabShowsItsPageAndHighlightsItself() {
        MainActivity activity = launch(false);
        // Starting on tab 2, this order makes every click move away from the current tab and ends
        // back on the start tab.
        for (int i : new int[]{0, 1, 3, 2}) {
            activity.findViewById(TABS[i]).performClick();
            assertTab(activity, i);
        }
    }

    @Test
    public void appBroadcastsBringBackTheDeviceTab() {
        MainActivity activity = launch(false);
        // Each broadcast is sent from a different tab, so ending on tab 2 shows that the broadcast
        // moved it there.
        activity.findViewById(R.id.bottom_layout_personalcenter).performClick();
        app.sendBroadcast(new Intent("switch_to_smartplay_action_gloryme"));
        // Delivers the broadcast, which is queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(activity, 2);

        activity.findViewById(R.id.bottom_layout_homepage).performClick();
        app.sendBroadcast(new Intent("ble_scan_action_gloryme"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(activity, 2);
    }

    @Test
    public void backOpensQuitBarAndCancelClosesIt() {
        MainActivity activity = launch(false);
        View bar = activity.findViewById(R.id.quit_bar);
        assertEquals(View.GONE, bar.getVisibility());
        activity.onBackPressed();
        // 250 ms of looper time lets delayed view work finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.yc_quit_bar_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void toBackgroundSendsHomeIntent() {
        MainActivity activity = launch(false);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        activity.findViewById(R.id.yc_quit_bar_trunback).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The home intent must carry the reorder flag, and the activity must not finish.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void guideBroadcastWhilePausedShowsOnResume() {
        // Starts from a cleared static flag, whatever an earlier test left.
        BtConnectGuideMainDialogFragment.isDialogShowing = false;
        MainActivity activity = launch(false);
        controller.pause();
        app.sendBroadcast(new Intent("popup_dialog_action_gloryme"));
        shadowOf(Looper.getMainLooper()).idle();
        // While paused, the broadcast adds no fragment with the guide tag; it appears only once
        // the activity resumes.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("bt_connect_guide"));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("bt_connect_guide"));
    }

    @Test
    public void pickedEarphoneConnectsOffTheUiThread() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity activity = launch(false);
        BluetoothDevice earphone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        BluetoothSocket socket = earphone.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // blockConnect makes connect() on this socket wait until unblockConnect is called, which
        // the helper thread does after 1.5 s.
        shadowOf(socket).blockConnect();
        Thread answer = new Thread(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            shadowOf(socket).unblockConnect();
        });
        answer.start();
        long start = System.currentTimeMillis();
        activity.onDeviceSelected(earphone);
        // onDeviceSelected must return within 1 s. If it connected on the calling thread, it would
        // wait the full 1.5 s.
        assertTrue(System.currentTimeMillis() - start < 1000);
        StandInRule.waitFor(socket::isConnected); // the connect is under way
        answer.join();
        StandInRule.waitFor(() -> !socket.isConnected()); // connected, then closed
    }
}
