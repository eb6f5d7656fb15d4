/*
 * Checks what the device and Mine tabs read from the UTESQLOperate tables, with rows written
 * straight into its database before or between MainActivity runs. Each test compares the screen
 * with what the table holds at that moment: the alarm and event status texts, the training entry's
 * target, and whether an unbind clears the alarm clocks. Rows changed after start only show on the
 * device tab once the activity is paused and resumed, while the training entry reads its table on
 * each click.
 */
package com.yc.pedometer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.yc.gloryfit.R;
import com.yc.pedometer.FakeBand;
import com.yc.pedometer.MainActivity;
import com.yc.pedometer.TrainingGoalActivity;
import com.yc.pedometer.TrainingPlanActivity;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.utils.SPUtil;
import com.yc.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the device and Mine tabs read from the store, and the unbind that clears its alarm clocks. */
@RunWith(RobolectricTestRunner.class)
public class FragmentStoreRowsTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private FakeBand band;
    private SQLiteDatabase db;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        band = FakeBand.install(RuntimeEnvironment.getApplication(), "Band", "11:22:33:44:55:66").bind();
        db = UTESQLOperate.getInstance(band.app).getWritableDatabase();
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        FakeBand.idle();
    }

    /**
     * Takes column and value pairs in turn, so pairs must have even length, and every value is
     * stored as its String.valueOf text. CONFLICT_REPLACE lets a second call with the same id
     * overwrite the row, which is how the tests change a status.
     */
    private void row(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String smartText(int id) {
        return ((TextView) FragmentSmartPlay.getInstance().getView().findViewById(id)).getText().toString();
    }

    /**
     * Taps the row, accepts the confirmation dialog it opens, then advances 600 ms so the unbind's
     * delayed work has run.
     */
    private void confirm(int rowId) {
        FragmentSmartPlay.getInstance().getView().findViewById(rowId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_double_positive).performClick();
        FakeBand.idleFor(600);
    }

    private long count(String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    /**
     * With one of the two alarm rows at status 1 the alarm text reads open, and a single event row
     * at status 0 reads closed.
     */
    @Test
    public void alarmAndEventRowsReadOpenOrClosedFromTheStore() {
        row(UTESQLOperate.TABLE_ALARM_CLOCK, "id", 1, "status", 0);
        row(UTESQLOperate.TABLE_ALARM_CLOCK, "id", 2, "status", 1);
        row(UTESQLOperate.TABLE_EVENT, "id", 1, "status", 0);
        start();
        String on = band.app.getString(R.string.has_open), off = band.app.getString(R.string.has_close);
        assertEquals(on, smartText(R.id.alarm_remind_status));
        assertEquals(off, smartText(R.id.event_remind_status));

        // Replacing id 2 leaves both alarm rows at 0 and flips the event row to 1; the pause and
        // resume makes the tab read the tables again.
        row(UTESQLOperate.TABLE_ALARM_CLOCK, "id", 2, "status", 0);
        row(UTESQLOperate.TABLE_EVENT, "id", 1, "status", 1);
        main.pause().resume();
        assertEquals(off, smartText(R.id.alarm_remind_status));
        assertEquals(on, smartText(R.id.event_remind_status));
    }

    /**
     * With the training plan table empty the entry opens TrainingGoalActivity; after one plan row
     * is inserted the same view opens TrainingPlanActivity, with no resume in between.
     */
    @Test
    public void trainingEntryOpensGoalWithoutAPlanAndThePlanWithOne() {
        start();
        View entry = FragmentMine.getInstance().getView().findViewById(R.id.rl_training_plan);
        entry.performClick();
        assertEquals(TrainingGoalActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        row(UTESQLOperate.TABLE_TRAINING_PLAN, "id", 1);
        entry.performClick();
        assertEquals(TrainingPlanActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With word 6 at 0x10000 the unbind leaves the alarm table alone; with word 6 at 131072, which
     * is 0x20000, the next unbind empties it.
     */
    @Test
    public void unbindDeletesAlarmClocksOnlyWithTheSixthWordBit() {
        row(UTESQLOperate.TABLE_ALARM_CLOCK, "id", 1, "status", 1);
        SPUtil.getInstance().setFunctionList(6, 0x10000);
        start();
        confirm(R.id.rl_bind_status);
        assertEquals(0, SPUtil.getInstance().getBindDeviceStatus());
        assertNotEquals(0, count(UTESQLOperate.TABLE_ALARM_CLOCK));

        // Rebinding and resuming puts the tab back in the bound state so the second unbind can
        // run.
        band.bind();
        SPUtil.getInstance().setFunctionList(6, 131072);
        main.pause().resume();
        FakeBand.idle();
        confirm(R.id.rl_bind_status);
        assertEquals(0, count(UTESQLOperate.TABLE_ALARM_CLOCK));
    }
}
