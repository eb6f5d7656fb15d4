/*
 * Exercises the calendar date-picker dialogs under Robolectric. Each test shows a dialog in a bare
 * FragmentActivity, moves between months with the arrow buttons, and taps a day cell or the today
 * button. It then checks the day-distance counters in GlobalVariable, the broadcast actions
 * recorded by the shadow application, and whether the dialog is still added once the main looper
 * has been advanced. show adds the fragment, and shown lays out the MonthDateView so that tap can
 * turn a day into touch coordinates. setUp resets the shared static counters to -1, so a value
 * left at -1 means nothing was picked.
 */
package com.yc.pedometer.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.yc.gloryfit.R;
import com.yc.pedometer.column.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CalendarDialogsTest {
    /**
     * Indexed by dialog type: the first test loops type 0 to 5 and expects ACTIONS[type] as the
     * latest broadcast, so the order must follow the type values.
     */
    private static final String[] ACTIONS = {"step_calendar_action_gloryme", "sleep_calendar_action_gloryme",
            "rate_calendar_action_gloryme", "Bp_calendar_action_gloryme", "temperature_calendar_action_gloryme",
            "oxygen_calendar_action_gloryme"};
    /**
     * activity is replaced in the recreation test; fragment and root are set by shown and read by
     * click and the isAdded checks.
     */
    private FragmentActivity activity;
    private DialogFragment fragment;
    private View root;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so its fragment manager can
        // show dialogs.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // These counters are static and shared by every test, so each run needs this reset; -1 is
        // the value tests expect when no day was accepted.
        GlobalVariable.stepDayPageCount = GlobalVariable.sleepDayPageCount = GlobalVariable.rateDayPageCount = -1;
        GlobalVariable.bpDayPageCount = GlobalVariable.menstruationDayPageCount = -1;
        GlobalVariable.isMenstruationChange = false;
    }

    private MonthDateView show(DialogFragment f) {
        // The dialogs are framework DialogFragments, so the framework fragment manager is used
        // rather than the support one.
        f.show(activity.getFragmentManager(), "calendar");
        // Running the pending transaction at once makes getDialog() non-null when shown reads it,
        // and idling runs anything the dialog posted.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(f);
    }

    private MonthDateView shown(DialogFragment f) {
        fragment = f;
        // The decor view holds both the calendar and the dialog's buttons, so click can find every
        // id from it.
        root = f.getDialog().getWindow().getDecorView();
        MonthDateView view = root.findViewById(R.id.monthDateView);
        // An unlaid-out view reports width 0, which would put every tap at x=0; forcing 700x600
        // gives cells 100 px wide and 100 px tall.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 700, 600);
        }
        return view;
    }

    /** Taps the given day of the month the view shows, at the centre of its cell. */
    private static void tap(MonthDateView view, int day) {
        // The view's month is 0-based, hence the +1 for LocalDate.
        LocalDate first = LocalDate.of(view.getmSelYear(), view.getmSelMonth() + 1, 1);
        // getValue() runs Monday=1 to Sunday=7, so %7 puts Sunday in column 0, a Sunday-first
        // grid; a month starting on Wednesday gives day 15 the cell 3+14=17.
        int cell = first.getDayOfWeek().getValue() % 7 + day - 1;
        // Centre of the cell on a 7x6 grid: cell 17 at 700x600 is column 3, row 2, so x=350 and
        // y=250.
        float x = (cell % 7 + 0.5f) * view.getWidth() / 7f, y = (cell / 7 + 0.5f) * view.getHeight() / 6f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void click(int id) {
        root.findViewById(id).performClick();
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // The shadow keeps every broadcast sent during the test, in send order, so later tests
        // index into the list.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /**
     * Any type other than step, sleep and BP reads rateDayPageCount, so the rate, temperature and
     * oxygen types are all checked against it.
     */
    private static int count(int type) {
        switch (type) {
            case CalendarDialogCommon.TYPE_STEP: return GlobalVariable.stepDayPageCount;
            case CalendarDialogCommon.TYPE_SLEEP: return GlobalVariable.sleepDayPageCount;
            case CalendarDialogCommon.TYPE_BP: return GlobalVariable.bpDayPageCount;
            default: return GlobalVariable.rateDayPageCount;
        }
    }

    private void idle(long ms) {
        // Advances the looper's clock so messages posted with a delay, such as a delayed
        // dismissal, get to run.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void commonPastDaySetsEachTypesCountBroadcastsAndCloses() {
        // All six types share one activity, so broadcasts build up and the final check expects
        // exactly one per type.
        for (int type = 0; type < ACTIONS.length; type++) {
            CalendarDialogCommon dialog = new CalendarDialogCommon(activity, new ArrayList<String>(), 0xFF1FD36D);
            dialog.setDialogType(type);
            MonthDateView view = show(dialog);
            // One month back and then day 15 is always a past day, whatever today is.
            click(R.id.iv_left);
            tap(view, 15);
            // For example, today 10 March gives 15 February and an expected count of 23 days.
            LocalDate picked = LocalDate.now().minusMonths(1).withDayOfMonth(15);
            assertEquals(ChronoUnit.DAYS.between(picked, LocalDate.now()), count(type));
            // Only the latest broadcast is checked, because earlier iterations' broadcasts are
            // still recorded.
            assertEquals(ACTIONS[type], broadcasts().get(broadcasts().size() - 1));
            idle(150);
            assertFalse(dialog.isAdded());
        }
        assertEquals(ACTIONS.length, broadcasts().size());
    }

    @Test
    public void commonDayToComeDoesNothing() {
        MonthDateView view = show(new CalendarDialogCommon(activity, new ArrayList<String>(), 0xFF1FD36D));
        // One month forward and then day 1 is always a day still to come, which must leave the
        // counter, the broadcasts and the dialog untouched.
        click(R.id.iv_right);
        tap(view, 1);
        idle(300);
        assertEquals(-1, GlobalVariable.stepDayPageCount);
        assertTrue(broadcasts().isEmpty());
        assertTrue(fragment.isAdded());
    }

    @Test
    public void commonTodaySetsZeroAndBroadcasts() {
        CalendarDialogCommon dialog = new CalendarDialogCommon(activity, new ArrayList<String>(), 0xFF1FD36D);
        dialog.setDialogType(CalendarDialogCommon.TYPE_BP);
        MonthDateView view = show(dialog);
        // Moving back a month first shows that the today button returns to the current month and
        // selects today's date.
        click(R.id.iv_left);
        click(R.id.tv_today);
        assertEquals(LocalDate.now().getDayOfMonth(), view.getmSelDay());
        assertEquals(0, GlobalVariable.bpDayPageCount);
        assertEquals("Bp_calendar_action_gloryme", broadcasts().get(0));
        idle(250);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void arrowsChangeTheMonthAcrossYears() {
        MonthDateView view = show(new CalendarDialogCommon(activity, new ArrayList<String>(), 0xFF1FD36D));
        TextView date = root.findViewById(R.id.date_text);
        LocalDate now = LocalDate.now();
        // Thirteen steps back always crosses at least one year boundary, whatever the current
        // month.
        for (int i = 0; i < 13; i++) click(R.id.iv_left);
        LocalDate shown = now.minusMonths(13);
        assertEquals(shown.getYear(), view.getmSelYear());
        assertEquals(shown.getMonthValue() - 1, view.getmSelMonth());
        // After a month change no day is selected, which the view reports as 0.
        assertEquals(0, view.getmSelDay());
        // The title is the year and a zero-padded 1-based month, e.g. 2023-04.
        assertEquals(String.format("%d-%02d", shown.getYear(), shown.getMonthValue()), date.getText().toString());
        // Fourteen steps forward ends one month past the current one, so the arrows allow moving
        // into months still to come.
        for (int i = 0; i < 14; i++) click(R.id.iv_right);
        assertEquals(now.plusMonths(1).getMonthValue() - 1, view.getmSelMonth());
        assertNotEquals("", date.getText().toString());
    }

    @Test
    public void cancelClosesAndSendsNothing() {
        show(new CalendarDialogCommon(activity, new ArrayList<String>(), 0xFF1FD36D));
        click(R.id.cancel);
        idle(300);
        assertFalse(fragment.isAdded());
        assertTrue(broadcasts().isEmpty());
        assertEquals(-1, GlobalVariable.stepDayPageCount);
    }

    @Test
    public void rate24HourPastDayAndTodayUseItsBroadcast() {
        // This dialog writes its pick to stepDayPageCount, not to a rate counter.
        CalendarDialog24HourRate dialog = new CalendarDialog24HourRate(activity, new ArrayList<String>());
        MonthDateView view = show(dialog);
        click(R.id.iv_left);
        tap(view, 3);
        assertEquals(ChronoUnit.DAYS.between(LocalDate.now().minusMonths(1).withDayOfMonth(3), LocalDate.now()),
                GlobalVariable.stepDayPageCount);
        assertEquals("rate_24_hour_calendar_action_gloryme", broadcasts().get(0));
        idle(150);
        assertFalse(dialog.isAdded());

        // A second dialog in the same activity; a broadcast count of 2 shows that the today button
        // broadcasts too.
        show(new CalendarDialog24HourRate(activity, new ArrayList<String>()));
        click(R.id.tv_today);
        assertEquals(0, GlobalVariable.stepDayPageCount);
        assertEquals(2, broadcasts().size());
    }

    @Test
    public void menstruationOpensOnSavedDateAndAcceptsUpTo365DaysBack() {
        LocalDate saved = LocalDate.now().minusDays(40);
        // The start date is stored as strings with a 1-based month, while the view reports a
        // 0-based month.
        RuntimeEnvironment.getApplication().getSharedPreferences("gloryfit_sp", Context.MODE_PRIVATE).edit()
                .putString("menstruation_start_year", "" + saved.getYear()).putString("menstruation_start_month", "" + saved.getMonthValue())
                .putString("menstruation_start_day", "" + saved.getDayOfMonth()).apply();
        MonthDateView view = show(new CalendarDialogMenstruation(activity));
        assertEquals(saved.getYear(), view.getmSelYear());
        assertEquals(saved.getMonthValue() - 1, view.getmSelMonth());
        assertEquals(saved.getDayOfMonth(), view.getmSelDay());

        // Fourteen months before a date 40 days ago, day 1 is more than 365 days back, so the tap
        // must be refused; get(0) below also shows it sent nothing.
        for (int i = 0; i < 14; i++) click(R.id.iv_left);
        tap(view, 1);
        assertFalse(GlobalVariable.isMenstruationChange);
        // Months are compared as year*12+month, so stepping forward stops on the same month as
        // back, across year ends.
        LocalDate back = LocalDate.now().minusMonths(11).withDayOfMonth(1);
        while (view.getmSelYear() * 12 + view.getmSelMonth() + 1 < back.getYear() * 12 + back.getMonthValue()) click(R.id.iv_right);
        tap(view, 1);
        // Day 1 of the month 11 months ago is at most 365 days back, e.g. 364 days when today is
        // 31 December.
        long distance = ChronoUnit.DAYS.between(back, LocalDate.now());
        assertTrue(distance <= 365);
        assertTrue(GlobalVariable.isMenstruationChange);
        assertEquals(distance, GlobalVariable.menstruationDayPageCount);
        assertEquals("menstruation_calendar_action_gloryme", broadcasts().get(0));
    }

    @Test
    public void menstruationTodaySetsTheCountOnly() {
        // For this dialog the today button only sets the count: no flag, no broadcast, and the
        // dialog stays open.
        show(new CalendarDialogMenstruation(activity));
        click(R.id.tv_today);
        idle(300);
        assertEquals(0, GlobalVariable.menstruationDayPageCount);
        assertFalse(GlobalVariable.isMenstruationChange);
        assertTrue(broadcasts().isEmpty());
        assertTrue(fragment.isAdded());
    }

    @Test
    public void dialogsRecreatedWithTheirScreenStillSendTheirPick() {
        // The controller is kept so the activity can be recreated with the dialog showing.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host.get();
        CalendarDialogCommon bp = new CalendarDialogCommon(activity, new ArrayList<String>(), 0xFF1FD36D);
        bp.setDialogType(CalendarDialogCommon.TYPE_BP);
        DialogFragment[] dialogs = {bp, new CalendarDialog24HourRate(activity, new ArrayList<String>()),
                new CalendarDialogMenstruation(activity)};
        String[] actions = {"Bp_calendar_action_gloryme", "rate_24_hour_calendar_action_gloryme", "menstruation_calendar_action_gloryme"};
        // Each dialog gets day 1 of the current month tapped, so the expected distance is today's
        // day of the month minus 1, e.g. 9 on the 10th.
        long distance = LocalDate.now().getDayOfMonth() - 1;
        for (int i = 0; i < dialogs.length; i++) {
            show(dialogs[i]);
            // Recreation rebuilds the activity, and its fragment manager restores a new dialog
            // instance under the "calendar" tag.
            host.recreate();
            activity = host.get();
            DialogFragment again = (DialogFragment) activity.getFragmentManager().findFragmentByTag("calendar");
            // shown rebinds fragment and root to the restored instance and lays out its calendar
            // before the tap.
            tap(shown(again), 1);
            assertEquals(actions[i], broadcasts().get(i));
            idle(150);
            assertFalse(again.isAdded());
        }
        // The BP, 24-hour rate and menstruation dialogs each write their own counter, so each must
        // hold the same distance.
        assertEquals(distance, GlobalVariable.bpDayPageCount);
        assertEquals(distance, GlobalVariable.stepDayPageCount);
        assertEquals(distance, GlobalVariable.menstruationDayPageCount);
    }
}
