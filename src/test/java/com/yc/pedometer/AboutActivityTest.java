/*
 * Robolectric tests that drive AboutActivity through clicks. They cover the version label, the
 * new-version badge, update checks against the app.json answers each test writes with
 * standIn.write, the no-network and timeout notices, the rating intent, and a hidden log-sharing
 * entry. Dialogs are read through ShadowDialog and started activities through shadowOf. setUp
 * clears the stored update state before every test.
 */
package com.yc.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.yc.gloryfit.BuildConfig;
import com.yc.gloryfit.R;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.update.Updates;
import com.yc.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clearing the saved update settings and the static flag stops a release found in one test
        // from showing the badge in the next test.
        Updates.getInstance(app).clearUpdateSetting();
        GlobalVariable.IS_APK_HAS_NEW_VERSION = false;
        standIn.write("firmware.json", "[]");
    }

    private AboutActivity about() throws InterruptedException {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Thread.sleep(200); // onCreate registers with Updates on a thread of its own
        return about;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Dialog checkUpdate(AboutActivity about, int messageId) {
        about.findViewById(R.id.about_update_app).performClick();
        // The update answer arrives on another thread, so this waits for the latest dialog to hold
        // the given message view. tv_double_message appears when a newer release is offered, and
        // tv_auto_quit_message appears for a one-button notice.
        StandInRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(messageId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsVersionAndBadgeOfLastAnswer() throws Exception {
        // Singletons are reset and MainActivity is built before the About screen opens, whose
        // label then reads "Version 1.0".
        FakeBand.resetSingletons();
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.iv_has_new_version_apk).getVisibility());

        // versionCode 2 is above the installed 1, so an update is offered, and the badge shows
        // after pause and resume, which means it is refreshed on resume.
        standIn.write("app.json", "{\"versionCode\":2,\"versionName\":\"1.1\",\"description\":\"Faster sync\"}");
        checkUpdate(about, R.id.tv_double_message);
        controller.pause().resume();
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_has_new_version_apk).getVisibility());

        // An answer equal to the installed version hides the badge again, so the badge follows the
        // latest answer only.
        standIn.write("app.json", "{\"versionCode\":1,\"versionName\":\"1.0\"}");
        checkUpdate(about, R.id.tv_auto_quit_message);
        controller.pause().resume();
        assertEquals(View.GONE, about.findViewById(R.id.iv_has_new_version_apk).getVisibility());
    }

    @Test
    public void checkUpdateWithoutNetworkShowsNetworkNotice() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AboutActivity about = about();
        // No wait follows the click, so the no-network notice must already be shown when
        // performClick returns.
        about.findViewById(R.id.about_update_app).performClick();
        assertEquals(app.getString(R.string.network_disable), text(ShadowDialog.getLatestDialog(), R.id.tv_auto_quit_message));
    }

    @Test
    public void newerReleaseOffersItsDescriptionAndStorePage() throws Exception {
        standIn.write("app.json", "{\"versionCode\":5,\"versionName\":\"2.0\",\"description\":\"Sleep charts\"}");
        AboutActivity about = about();
        Dialog dialog = checkUpdate(about, R.id.tv_double_message);
        assertEquals("Sleep charts", text(dialog, R.id.tv_double_message));
        // The positive button opens the app's store page through an ACTION_VIEW intent.
        dialog.findViewById(R.id.btn_double_positive).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.yc.gloryme", store.getDataString());
    }

    @Test
    public void sameReleaseSaysAlreadyLatest() throws Exception {
        standIn.write("app.json", "{\"versionCode\":1,\"versionName\":\"1.0\",\"description\":\"x\"}");
        Dialog dialog = checkUpdate(about(), R.id.tv_auto_quit_message);
        // When the versions are the same, the notice is the current-version text followed by " (V"
        // plus the version name and ")".
        assertEquals(app.getString(R.string.YC_Dolen_current_version) + " (V1.0)", text(dialog, R.id.tv_auto_quit_message));
    }

    @Test(timeout = 40000)
    public void noAnswerWithin20sShowsTimeOut() throws Exception {
        // Port 0 binds a free port, and the socket never accepts or replies, so the request hangs
        // until the activity gives up on it.
        try (ServerSocket silent = new ServerSocket(0)) {
            com.yc.pedometer.utils.SPUtil.getInstance().setServerBaseUrl("http://localhost:" + silent.getLocalPort() + "/");
            AboutActivity about = about();
            about.findViewById(R.id.about_update_app).performClick();
            long start = System.currentTimeMillis();
            StandInRule.waitFor(30000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_auto_quit_message) != null);
            // The notice must take at least 19 seconds to appear; the 30-second wait and the
            // 40-second test timeout stop a hang from stalling the run.
            assertTrue(System.currentTimeMillis() - start >= 19000);
            // A toast and the dialog message both report the timeout.
            assertEquals(app.getString(R.string.server_is_busy), ShadowToast.getTextOfLatestToast());
            assertEquals(app.getString(R.string.access_server_time_out), text(ShadowDialog.getLatestDialog(), R.id.tv_auto_quit_message));
        }
    }

    @Test
    public void rateAppOpensMarketListedMarketsFirstOnMiPhones() throws Exception {
        AboutActivity about = about();
        about.findViewById(R.id.rl_Evaluation).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, market.getDataString());
        // With the default brand, the rating intent names no package, so the system picks the app
        // that handles the market link.
        assertNull(market.getPackage());

        String brand = Build.BRAND;
        // With this brand set and both market packages installed, the intent targets the second
        // package in the list. The brand is restored before the assertion, so a failing assertion
        // leaves Build.BRAND unchanged.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        for (String p : new String[]{"com.android.vending", "com.baidu.appsearch"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        about.findViewById(R.id.rl_Evaluation).performClick();
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        assertEquals("com.baidu.appsearch", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void elevenQuickLogoTapsRevealShareLogForTheProcess() throws Exception {
        AboutActivity about = about();
        View logo = about.findViewById(R.id.iv_icon_logo);
        // Ten taps leave the entry hidden, and the eleventh tap reveals it.
        for (int i = 0; i < 10; i++) logo.performClick();
        assertEquals(View.GONE, about.findViewById(R.id.rl_share_log).getVisibility());
        logo.performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.rl_share_log).getVisibility());

        // A second AboutActivity in the same process shows the entry straight away, so the unlock
        // outlives the activity that was tapped.
        AboutActivity again = about();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_share_log).getVisibility());
        // Once revealed, the share-log row and the assist-developers row each open their own
        // activity.
        again.findViewById(R.id.rl_share_log).performClick();
        assertEquals(LogShareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        again.findViewById(R.id.rl_assist_developers).performClick();
        assertEquals(AssistDevelopersActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
