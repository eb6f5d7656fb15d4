/*
 * Drives the blood-pressure timed-test list on the device tab through MainActivity, with a bound
 * FakeBand and device type 1. Each test checks three things: the rows on screen, the rows in
 * UTESQLOperate and the BP_TIMED_TEST frames written. Every test calls start first, which builds
 * the activity, connects if asked and clears the written frames, so later counts cover only the
 * test's own taps. Editor flows go out through openEditor, which checks the start-for-result
 * intent, and come back through save, which hands the editor's result to MainActivity. tearDown
 * restores the global sync flag that one test turns off.
 */
package com.yc.pedometer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.gloryfit.R;
import com.yc.pedometer.BpTimedAddActivity;
import com.yc.pedometer.FakeBand;
import com.yc.pedometer.MainActivity;
import com.yc.pedometer.bpprotocol.BpTimedTestInfo;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.sdk.BleCommands;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.utils.SyncParameterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The timed blood-pressure tests of the device tab (device type 1), with their editor. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSmartPlayTimedTestTest {
    private FakeBand band;
    private UTESQLOperate store;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        band = FakeBand.install(RuntimeEnvironment.getApplication(), "BP Band", "11:22:33:44:55:66").bind();
        // Device type 1 must be set before MainActivity starts; the first test shows that with it
        // the tab hides the general function layout and shows the blood-pressure one.
        SPUtil.getInstance().setDeviceType(1);
        store = UTESQLOperate.getInstance(band.app);
    }

    @After
    public void tearDown() {
        // SYNC_CLICK_ENABLE is a static field, so the false set by the switch test would otherwise
        // carry into later tests in the same process.
        GlobalVariable.SYNC_CLICK_ENABLE = true;
    }

    private void start(boolean connected) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        FakeBand.idle();
        if (connected) band.connect();
        // The pause and resume happen after the optional connect, so the tab refreshes with
        // whichever connection state was chosen.
        main.pause().resume();
        FakeBand.idle();
        // Startup writes frames of its own; clearing them lets timedFrames count from zero.
        band.clearWritten();
        // Dismisses whatever dialog startup left open so it does not sit over the tab.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) d.dismiss();
    }

    private View view(int id) {
        return FragmentSmartPlay.getInstance().getView().findViewById(id);
    }

    /**
     * Measures and lays out at 1080 by 2400 before every read, since a RecyclerView only creates
     * its row views during layout and getChildAt would otherwise find no rows; the height leaves
     * room for the five rows the add test reaches.
     */
    private RecyclerView list() {
        RecyclerView rv = (RecyclerView) view(R.id.mRecyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2400);
        return rv;
    }

    private String time(int row) {
        return ((TextView) list().getChildAt(row).findViewById(R.id.tv_bp_timed_time)).getText().toString();
    }

    private ImageView rowSwitch(int row) {
        return list().getChildAt(row).findViewById(R.id.iv_bp_timed_switch);
    }

    /**
     * Builds "id/status/HH:MM" for each test, joined by spaces with the last one trimmed; for
     * example id 5, status 1 at 7:30 gives "5/1/07:30", and an empty list gives an empty string.
     */
    private static String statuses(List<BpTimedTestInfo> tests) {
        StringBuilder s = new StringBuilder();
        for (BpTimedTestInfo t : tests) {
            s.append(String.format("%d/%d/%02d:%02d ", t.getTimedTestId(), t.getTimedTestStatus(), t.getHour(), t.getMinute()));
        }
        return s.toString().trim();
    }

    /**
     * Counts only frames whose first byte is BP_TIMED_TEST, so other frames written in the same
     * window do not affect the totals.
     */
    private int timedFrames() {
        int n = 0;
        for (byte[] f : band.writtenFrames()) if (f[0] == BleCommands.BP_TIMED_TEST) n++;
        return n;
    }

    /**
     * Without the support preference the add row stays hidden; the four defaults at 10, 12, 16 and
     * 18 o'clock, all off, are stored on the first visit and listed in id order.
     */
    @Test
    public void typeOneShowsTimedTestsAndSavesTheFourDefaultsTheFirstTime() {
        start(false);
        assertEquals(View.GONE, view(R.id.layout_device_function).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_custom_blood_pressure).getVisibility());
        assertEquals("1/0/10:00 2/0/12:00 3/0/16:00 4/0/18:00", statuses(store.queryBpTimedTestAll()));
        assertEquals(4, list().getChildCount());
        assertEquals(Arrays.asList("10:00", "12:00", "16:00", "18:00"), Arrays.asList(time(0), time(1), time(2), time(3)));
        assertEquals(View.GONE, view(R.id.rl_add_bp_timed_test).getVisibility());
    }

    /**
     * One tap on row 1 turns id 2 on, repaints only that row's switch and writes four timed
     * frames, matching the four stored tests, then shows the notice with the tick icon.
     */
    @Test
    public void switchTapFlipsSavesRefreshesAndSendsOrQueuesTheCommand() {
        start(true);
        rowSwitch(1).performClick();
        FakeBand.idle();
        assertEquals("1/0/10:00 2/1/12:00 3/0/16:00 4/0/18:00", statuses(store.queryBpTimedTestAll()));
        assertEquals(R.drawable.bp_timed_switch_on, shadowOf(rowSwitch(1).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bp_timed_switch_off, shadowOf(rowSwitch(0).getDrawable()).getCreatedFromResId());
        assertEquals(4, timedFrames());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(R.drawable.icon_gou, shadowOf(((ImageView) notice.findViewById(R.id.iv_auto_quit_icon)).getDrawable()).getCreatedFromResId());

        // With SYNC_CLICK_ENABLE false the tap is handled as if a sync were running; emptying the
        // queue first means the indexes asserted below come only from this tap.
        GlobalVariable.SYNC_CLICK_ENABLE = false;
        SyncParameterUtils.getInstance(band.app).removeCommandAll();
        band.clearWritten();
        rowSwitch(1).performClick();
        FakeBand.idle();
        // The status still flips back to 0 and is saved, but nothing reaches the band; the work
        // waits in the queue as indexes 105 and 111.
        assertEquals(0, store.queryBpTimedTestAll().get(1).getTimedTestStatus());
        assertEquals(Arrays.asList(105, 111), SyncParameterUtils.getInstance(band.app).getCommandIndex());
        assertEquals(0, timedFrames());
    }

    /**
     * Without a connection neither the switch nor the row does more than show the not-connected
     * notice: the stored status stays 0 and no editor activity is started.
     */
    @Test
    public void tapsWithoutTheBandShowTheNoticeAndChangeNothing() {
        start(false);
        rowSwitch(0).performClick();
        list().getChildAt(0).performClick();
        FakeBand.idle();
        assertEquals(0, store.queryBpTimedTestAll().get(0).getTimedTestStatus());
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_auto_quit_message);
        assertEquals(band.app.getString(R.string.have_not_connect_ble), notice.getText().toString());
    }

    /**
     * status is the mode expected in the intent extra, 0 from the add row and 1 from an existing
     * row; the -1 default makes a missing extra fail the check. The editor is then built from that
     * same intent, as the system would build it.
     */
    private BpTimedAddActivity openEditor(View tapped, int status) {
        tapped.performClick();
        ShadowActivity.IntentForResult req = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(BpTimedAddActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(status, req.intent.getIntExtra("bp_timed_test_status_key", -1));
        return Robolectric.buildActivity(BpTimedAddActivity.class, req.intent).setup().get();
    }

    /**
     * Sets both pickers, saves and checks that the editor finishes with resultCode. receiveResult
     * is given the editor's own intent, which is the request intent from openEditor, so
     * Robolectric can match it to the pending request and deliver the result to MainActivity.
     */
    private void save(BpTimedAddActivity editor, int hour, int minute, int resultCode) {
        ((NumberPicker) editor.findViewById(R.id.np_bp_timed_hour)).setValue(hour);
        ((NumberPicker) editor.findViewById(R.id.np_bp_timed_minute)).setValue(minute);
        editor.findViewById(R.id.btn_bp_timed_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(resultCode, shadowOf(editor).getResultCode());
        shadowOf(main.get()).receiveResult(editor.getIntent(), resultCode, null);
        FakeBand.idle();
    }

    /**
     * The support preference is written into gloryfit_sp before start, so the tab already sees it
     * when it loads and shows the add row.
     */
    @Test
    public void addAndEditSaveReturnTheirCodesAndTheTabReloadsAndSends() {
        RuntimeEnvironment.getApplication().getSharedPreferences("gloryfit_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("suport_bp_timed_test12", true).apply();
        start(true);
        assertEquals(View.VISIBLE, view(R.id.rl_add_bp_timed_test).getVisibility());

        BpTimedAddActivity add = openEditor(view(R.id.rl_add_bp_timed_test), 0);
        save(add, 7, 30, BpTimedAddActivity.RESULT_ADDED);
        // The new test takes the next id, 5, is stored switched on and is listed last, even though
        // 07:30 is earlier than every default, so rows follow id order rather than time.
        assertEquals("1/0/10:00 2/0/12:00 3/0/16:00 4/0/18:00 5/1/07:30", statuses(store.queryBpTimedTestAll()));
        assertEquals(5, list().getChildCount());
        assertEquals("07:30", time(4));
        // Adding writes one timed frame for each stored test, now five.
        assertEquals(5, timedFrames());

        band.clearWritten();
        // Editing row 2 keeps id 3 and its off status and changes only the time; the frame count
        // stays at five.
        BpTimedAddActivity edit = openEditor(list().getChildAt(2), 1);
        save(edit, 9, 5, BpTimedAddActivity.RESULT_MODIFIED);
        assertEquals("1/0/10:00 2/0/12:00 3/0/09:05 4/0/18:00 5/1/07:30", statuses(store.queryBpTimedTestAll()));
        assertEquals("09:05", time(2));
        assertEquals(5, timedFrames());

        // Ids 6 to 11 go straight into the store at 20:06 to 20:11, bringing the total to eleven,
        // so the next add makes twelve.
        for (int id = 6; id <= 11; id++) store.saveBpTimedTest(new BpTimedTestInfo(id, 0, 20, id));
        save(openEditor(view(R.id.rl_add_bp_timed_test), 0), 23, 59, BpTimedAddActivity.RESULT_ADDED);
        assertEquals(12, store.queryBpTimedTestAll().size());
        // Once there are twelve tests the add row is hidden again.
        assertEquals(View.GONE, view(R.id.rl_add_bp_timed_test).getVisibility());
    }
}
