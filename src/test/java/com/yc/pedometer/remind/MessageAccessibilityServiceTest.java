/*
 * Feeds notification-changed AccessibilityEvents into MessageAccessibilityService, as the system
 * would, and rebuilds what reached the connected FakeBand from its MESSAGE_PUSH frames. setUp
 * installs two labelled packages, turns on the per-app switches in gloryfit_sp and connects the
 * service, so each test starts with those apps allowed and no frames written. The tests then vary
 * one condition at a time: repeat timing, the other-apps table, do-not-disturb, connection state,
 * function-list words and the QQ and WeChat paths.
 */
package com.yc.pedometer.remind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.accessibility.AccessibilityEvent;

import org.robolectric.RuntimeEnvironment;

import com.yc.pedometer.FakeBand;
import com.yc.pedometer.sdk.BleCommands;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Messages read by the accessibility service, as the system delivers them, reaching the band. */
@RunWith(RobolectricTestRunner.class)
public class MessageAccessibilityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SPUtil sp = SPUtil.getInstance();
    private FakeBand band;
    private MessageAccessibilityService service;

    @Before
    public void setUp() {
        band = FakeBand.install(app, "TM01 Band", "11:22:33:44:55:66").bind().connect();
        // The labels set here are the app names seen at the front of pushed texts, such as Chat in
        // "4:Chatsecond".
        install("com.whatsapp", "WhatsApp");
        install("com.example.chat", "Chat");
        switches().putBoolean("WhatsappRemind", true).putBoolean("FacebookRemind", true).putBoolean("LineRemind", true)
                .putBoolean("QQRemind", true).putBoolean("WechatRemind", true).apply();
        // Clearing after connecting leaves only frames written by the tests themselves.
        band.clearWritten();
        service = Robolectric.setupService(MessageAccessibilityService.class);
        service.onServiceConnected();
    }

    private SharedPreferences.Editor switches() {
        return app.getSharedPreferences("gloryfit_sp", Context.MODE_PRIVATE).edit();
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Each call posts one event holding one text entry and then idles, so any push frames are
     * written before pushes reads them.
     */
    private void post(String pkg, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(pkg);
        event.getText().add(text);
        service.onAccessibilityEvent(event);
        FakeBand.idle();
    }

    /** Pushed messages as "type:text", rebuilt from the push frames the band received. */
    private List<String> pushes() {
        // A message may span several frames: the payloads after MESSAGE_PUSH_HEADER are joined
        // until a frame's byte 2 equals its byte 3 minus one, for example 1 and 2. The joined text
        // is then emitted under byte 1, printed as a signed number. Frames of other commands are
        // skipped without breaking a message in progress.
        List<String> out = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        for (byte[] f : band.writtenFrames()) {
            if (f[0] != BleCommands.MESSAGE_PUSH) continue;
            text.append(new String(Arrays.copyOfRange(f, BleCommands.MESSAGE_PUSH_HEADER, f.length), StandardCharsets.UTF_8));
            if (f[2] == f[3] - 1) {
                out.add(f[1] + ":" + text);
                text.setLength(0);
            }
        }
        return out;
    }

    /**
     * The emoji are dropped while the space before them stays, and the app label goes in front of
     * the text with no separator, under type 4.
     */
    @Test
    public void whatsAppTextReachesBandWithAppNameAndNoEmoji() {
        post("com.whatsapp", "Hi \uD83D\uDE00there\u2764\uFE0F");
        assertEquals(Arrays.asList("4:WhatsAppHi there"), pushes());
    }

    @Test
    public void repeatsWithin200msAndWhatsAppWithin1sAreNotPushedAgain() throws Exception {
        // The second "Lunch?" is an exact repeat, and "At noon" is a new text inside WhatsApp's
        // one-second window; neither is pushed.
        post("com.whatsapp", "Lunch?");
        post("com.whatsapp", "Lunch?");
        post("com.whatsapp", "At noon");
        assertEquals(Arrays.asList("4:WhatsAppLunch?"), pushes());
        // A real one-second sleep, not a scheduler advance, lets the window pass before "Ok" is
        // posted.
        Thread.sleep(1000);
        post("com.whatsapp", "Ok");
        assertEquals(Arrays.asList("4:WhatsAppLunch?", "4:WhatsAppOk"), pushes());
    }

    @Test
    public void appWithoutSwitchIsPushedOnlyFromOtherAppsList() {
        // The chat app has no switch, so its first message is dropped; once its package is in
        // TABLE_OTHER_APP, the next one is pushed with its label.
        post("com.example.chat", "first");
        assertEquals(0, pushes().size());
        ContentValues row = new ContentValues();
        row.put("package_name", "com.example.chat");
        UTESQLOperate.getInstance(app).getWritableDatabase().insert(UTESQLOperate.TABLE_OTHER_APP, null, row);
        post("com.example.chat", "second");
        assertEquals(Arrays.asList("4:Chatsecond"), pushes());
    }

    @Test
    public void nothingWhenDoNotDisturbDisconnectedOrEmpty() {
        // setInterruptionFilter needs notification policy access, so access is granted first.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        // Three cases push nothing: the priority-only filter, the DoNotDisturbMessage switch and
        // empty text. With all three cleared, "three" gets through, and the Facebook text arrives
        // with no label in front. After the link is lost, "four" is not pushed.
        post("com.facebook.katana", "one");
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        switches().putBoolean("DoNotDisturbMessage", true).apply();
        post("com.facebook.katana", "two");
        switches().putBoolean("DoNotDisturbMessage", false).apply();
        post("com.facebook.katana", "");
        assertEquals(0, pushes().size());
        post("com.facebook.katana", "three");
        assertEquals(Arrays.asList("4:three"), pushes());
        band.lose();
        band.clearWritten();
        post("com.facebook.katana", "four");
        assertEquals(0, pushes().size());
    }

    @Test
    public void fifthWordBitLetsThePerAppBitsDecideAndThirdWordBitCarriesTheTypeCode() {
        // With word 5 at 0x800 the per-app display bits decide: display word 1 at 0x80 lets
        // WhatsApp through and not Line. With word 5 cleared and word 3 at 0x800, Line is pushed,
        // under type 11 instead of 4.
        sp.setFunctionList(5, 0x800);
        sp.setPushMessageDisplay1(0x80);
        post("com.whatsapp", "Hello");
        post("jp.naver.line.android", "Hey");
        assertEquals(Arrays.asList("4:WhatsAppHello"), pushes());
        sp.setFunctionList(5, 0);
        sp.setFunctionList(3, 0x800);
        post("jp.naver.line.android", "Yo");
        assertEquals(Arrays.asList("4:WhatsAppHello", "11:Yo"), pushes());
    }

    @Test
    public void qqAndWeChatGoThroughTheirOwnActions() {
        // QQ and WeChat texts arrive under types 1 and 2, with no label in front.
        post("com.tencent.mobileqq", "qq text");
        post("com.tencent.mm", "wx text");
        assertEquals(Arrays.asList("1:qq text", "2:wx text"), pushes());
    }
}
