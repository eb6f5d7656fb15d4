/*
 * Tests the ECG test screen against the FakeBand helper. setUp installs the band on the
 * application, connect binds and connects it and clears its record of written frames, and open
 * launches the activity. Tests then push frames with band.notify and check what the screen writes,
 * its toasts and result dialogs, the activities it starts and the ecg_record table. Time passes
 * only through FakeBand.idle and idleFor, so timeouts, the countdown and the tip rotation are
 * checked in simulated time. Recorder counts circles and paths and keeps drawn text, and
 * sendSamples builds sample frames with a known heart rate.
 */
package com.yc.pedometer.ecg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.TextView;

import com.yc.gloryfit.R;
import com.yc.pedometer.FakeBand;
import com.yc.pedometer.bodyfat.view.BodyTestAnimationView;
import com.yc.pedometer.sdk.UTESQLOperate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The ECG test screen with FakeBand playing the band's ECG frames. */
@RunWith(RobolectricTestRunner.class)
public class EcgTestingActivityTest {
    /**
     * The same frame is the command the screen must write to start a test and, when notified back,
     * the band's reply that a test has begun.
     */
    private static final byte[] START = FakeBand.bytes(0x6B, 1);
    private Application app;
    private FakeBand band;
    private EcgTestingActivity activity;

    /** Records circles, paths and texts drawn. */
    static class Recorder extends Canvas {
        /**
         * Only counts are kept; lines are ignored so that line drawing neither counts nor reaches
         * the canvas.
         */
        int circles, paths;
        final List<String> texts = new ArrayList<>();
        @Override public void drawCircle(float x, float y, float r, Paint p) { circles++; }
        @Override public void drawPath(Path path, Paint p) { paths++; }
        @Override public void drawLine(float a, float b, float c, float d, Paint p) { }
        @Override public void drawText(String t, float x, float y, Paint p) { texts.add(t); }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        band = FakeBand.install(app, "ECG Band", "11:22:33:44:55:66");
    }

    private void connect() {
        band.bind().connect();
        // Three simulated seconds let the connection finish, and clearing the written frames keeps
        // connection traffic out of lastWritten and the isEmpty checks.
        FakeBand.idleFor(3000);
        band.clearWritten();
    }

    private EcgTestingActivity open(Intent intent) {
        // setup() runs create, start and resume; with a connected band this alone writes the start
        // frame, as the start test asserts.
        activity = Robolectric.buildActivity(EcgTestingActivity.class, intent).setup().get();
        FakeBand.idle();
        return activity;
    }

    private EcgTestingActivity open() {
        return open(new Intent(app, EcgTestingActivity.class));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static Recorder draw(View view) {
        Recorder r = new Recorder();
        view.draw(r);
        return r;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog was dismissed, before its message is read.
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.ecg_dialog_message)).getText().toString();
    }

    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        FakeBand.idle();
    }

    /**
     * Returns the calendar_time of the ecg_record row with the given person value, or null if
     * there is none; try-with-resources closes the cursor.
     */
    private static String storedTime(int person) {
        try (Cursor c = UTESQLOperate.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT calendar_time FROM ecg_record WHERE person = ?", new String[]{"" + person})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** seconds of a synthetic ECG at bpm, in sample frames of 9 signed 16-bit big-endian samples. */
    private void sendSamples(int seconds, int bpm) {
        // k steps by 9 samples per frame, and the last frame is always filled to 9, so up to 8
        // samples past the requested length are sent.
        for (int k = 0; k < seconds * EcgAlgoAnalysis.SAMPLE_RATE; k += 9) {
            byte[] f = new byte[20];
            f[0] = 0x6B;
            f[1] = 2;
            for (int i = 0; i < 9; i++) {
                // p is the phase within one beat of 60/bpm seconds, e.g. 0.8 s at 75 bpm, so every
                // beat repeats the same shape.
                double p = ((k + i) / (double) EcgAlgoAnalysis.SAMPLE_RATE) % (60.0 / bpm);
                // Gaussian pulses centred at phases 0.2, 0.24 and 0.45 with heights 1200, -150 and
                // 250, plus a 20-unit ripple, give one tall peak of about 1200 per beat.
                long v = Math.round(1200 * Math.exp(-Math.pow((p - 0.2) / 0.02, 2)) - 150 * Math.exp(-Math.pow((p - 0.24) / 0.015, 2))
                        + 250 * Math.exp(-Math.pow((p - 0.45) / 0.06, 2)) + 20 * Math.sin((k + i) * 1.7));
                // High byte first, then the low byte; the casts keep two's complement, so -150
                // becomes 0xFF 0x6A.
                f[2 + 2 * i] = (byte) (v >> 8);
                f[3 + 2 * i] = (byte) v;
            }
            band.notify(f);
        }
    }

    @Test
    public void notConnectedShowsTheToastAndWritesNothing() {
        open();
        // Opening with no connection shows the toast at once; pressing start adds a second toast,
        // writes nothing and leaves the button visible.
        assertEquals(app.getString(R.string.please_connect_bracelet), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.Body_Start).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(band.writtenFrames().isEmpty());
        assertEquals(View.VISIBLE, visibility(R.id.Body_Start));
    }

    @Test
    public void startWritesTheCommandAndTheStartedTestAnimatesAndCountsDown() {
        connect();
        open();
        assertArrayEquals(START, band.lastWritten());
        // Once the test starts, both back and start are hidden.
        assertEquals(View.INVISIBLE, visibility(R.id.back));
        assertEquals(View.INVISIBLE, visibility(R.id.Body_Start));
        BodyTestAnimationView animation = activity.findViewById(R.id.mAnimationView);
        // One circle before the band confirms, and more once it has confirmed and five seconds
        // have passed.
        assertEquals(1, draw(animation).circles);
        band.notify(START);
        FakeBand.idleFor(5000);
        assertTrue(draw(animation).circles > 1);
        int left = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_count_down)).getText().toString());
        // After 5000 ms the remaining seconds must be between 55 and 59.
        assertTrue(left >= 55 && left < 60);
    }

    @Test
    public void sampleFramesDrawTheWaveformAndTheHeartRate() {
        connect();
        open();
        band.notify(START);
        sendSamples(3, 120);
        // A zero result frame ends the first test, and cancelling its dialog lets start be pressed
        // again.
        band.notify(FakeBand.bytes(0x6B, 3, 0, 0));
        dialogClick(R.id.ecg_dialog_cancel);
        // The next test's rate starts afresh; its baseline crosses zero, so a wrong sample sign or byte order doubles it.
        activity.findViewById(R.id.Body_Start).performClick();
        band.notify(START);
        sendSamples(3, 75);
        // Three simulated seconds let drawing catch up with the frames sent.
        FakeBand.idleFor(3000);
        Recorder r = draw(activity.findViewById(R.id.ecg_view));
        assertEquals(1, r.paths);
        assertEquals(1, r.texts.size());
        // The single text is "<n> bpm", and n must be within 2 of the 75 bpm the samples were
        // built with.
        int bpm = Integer.parseInt(r.texts.get(0).replace(" bpm", ""));
        assertTrue(bpm > 40 && bpm < 200);
        assertEquals(75, bpm, 2);
    }

    @Test
    public void theWaveformDrawsEachFullBlockOfSamplesOnceInOrder() {
        connect();
        open();
        band.notify(START);
        List<Double> sent = new ArrayList<>();
        // Frames of 8 and 9 samples, 100 ms apart: each drawing chain runs out and the next one resumes.
        for (int frame = 0; sent.size() < 720; frame++) {
            // Alternating 8 and 9 samples keeps frame ends out of line with the 9-sample blocks.
            int n = frame % 2 == 0 ? 8 : 9;
            byte[] f = new byte[2 + 2 * n];
            f[0] = 0x6B;
            f[1] = 2;
            for (int i = 0; i < n; i++) {
                // Each sample's value is its index, so a lost, repeated or reordered sample shows
                // up in the drawn list, and values past 255 test the high byte.
                int v = sent.size();
                f[2 + 2 * i] = (byte) (v >> 8);
                f[3 + 2 * i] = (byte) v;
                sent.add((double) v);
            }
            band.notify(f);
            FakeBand.idleFor(100);
        }
        FakeBand.idleFor(2000);
        // Reads the view's private data field by reflection, so the test depends on that field
        // name.
        List<Double> drawn = ReflectionHelpers.getField(activity.findViewById(R.id.ecg_view), "data");
        // The loop stops at 722 samples (42 pairs of 8+9 make 714, plus 8), so the first 720 must
        // be drawn and the last 2 left over.
        assertEquals(sent.subList(0, sent.size() / 9 * 9), drawn);
    }

    @Test
    public void validResultDialogConfirmOpensTheReportAndCancelMarksTheRecord() {
        connect();
        open();
        // A result frame with 1 and 72 after the start reply makes the valid-result dialog.
        band.notify(START).notify(FakeBand.bytes(0x6B, 3, 1, 72));
        assertEquals(app.getString(R.string.ecg_dialog_valid), dialogText());
        dialogClick(R.id.ecg_dialog_confirm);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(EcgReportActivity.class.getName(), report.getComponent().getClassName());
        // The report is opened for the row just stored, carries the from-test flag, and the test
        // screen finishes.
        assertEquals(storedTime(0), report.getStringExtra("calendarTime"));
        assertTrue(report.getBooleanExtra("from_test_activity", false));
        assertTrue(activity.isFinishing());
        String shown = ((TextView) Robolectric.buildActivity(EcgReportActivity.class, report).setup().get()
                .findViewById(R.id.ecg_info_text)).getText().toString();
        assertTrue(shown, shown.contains("Heart rate: 72 bpm"));

        // Simulated time moves on a second before the second test, whose stored time must differ
        // from the first.
        FakeBand.idleFor(1000);
        open();
        band.notify(START).notify(FakeBand.bytes(0x6B, 3, 1, 70));
        // Cancelling a valid result still opens the report, this time for the second stored row.
        dialogClick(R.id.ecg_dialog_cancel);
        report = shadowOf(activity).getNextStartedActivity();
        assertEquals(EcgReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(storedTime(1), report.getStringExtra("calendarTime"));
        assertNotEquals(storedTime(0), storedTime(1));
    }

    @Test
    public void invalidResultDialogConfirmOpensHelp() {
        connect();
        open();
        band.notify(START).notify(FakeBand.bytes(0x6B, 3, 0, 0));
        assertEquals(app.getString(R.string.ecg_dialog_invalid), dialogText());
        // After an invalid result start is visible again; confirming opens help and the screen
        // stays open.
        assertEquals(View.VISIBLE, visibility(R.id.Body_Start));
        dialogClick(R.id.ecg_dialog_confirm);
        assertEquals(EcgHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noResultTimesOutAndALostBandShowsTheDisconnectDialog() {
        connect();
        open();
        band.notify(START);
        // No dialog at 63.0 s but an invalid dialog by 63.6 s, so the timeout lies between the
        // two.
        FakeBand.idleFor(63000);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        FakeBand.idleFor(600);
        assertEquals(app.getString(R.string.ecg_dialog_invalid), dialogText());
        dialogClick(R.id.ecg_dialog_cancel);

        activity.findViewById(R.id.Body_Start).performClick();
        assertArrayEquals(START, band.lastWritten());
        // Losing the band during a test shows the disconnect dialog with its cancel button gone.
        band.notify(START).lose();
        assertEquals(app.getString(R.string.ecg_dialog_disconnect), dialogText());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ecg_dialog_cancel).getVisibility());
    }

    @Test
    public void backWhileTestingStaysAndTipsChangeEvery8Seconds() {
        connect();
        open();
        band.notify(START);
        // Back during a test only shows the unfinished-test toast.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.Ecg_Test_Unfinish_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        TextView tips = activity.findViewById(R.id.Body_Test_Tips);
        String tip = tips.getText().toString();
        // The tip is unchanged at 7.9 s and different by 8.1 s.
        FakeBand.idleFor(7900);
        assertEquals(tip, tips.getText().toString());
        FakeBand.idleFor(200);
        assertNotEquals(tip, tips.getText().toString());
    }

    @Test
    public void aTestStartedOnTheBandOpensTheScreenTesting() {
        connect();
        // A start reply with the screen closed launches it with the from-band extra.
        band.notify(START);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("ecg_start_test_from_band_key", false));
        open(intent);
        // Opened this way, the screen writes no start frame, yet the test is already running and
        // animating.
        assertTrue(band.writtenFrames().isEmpty());
        assertEquals(View.INVISIBLE, visibility(R.id.Body_Start));
        assertTrue(draw(activity.findViewById(R.id.mAnimationView)).circles > 1);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
