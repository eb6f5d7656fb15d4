/*
 * Draws one month as a 7-column by 6-row grid and turns taps into a selected day. All state is the
 * selected year, month (0-based, as in Calendar) and day, and every change goes through select,
 * which refreshes the optional date and weekday TextViews and redraws. onDraw puts day d in cell
 * firstCell() + d - 1, and onTap inverts that mapping, so both must use the same grid. The month
 * arrows move the month and reset the day to 0, and the two marker lists are only read while
 * drawing.
 */
package com.yc.pedometer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One month as a grid of days (six rows, weeks from Sunday). The shown month is the selection's
 * year and month; the selected day is circled, 0 meaning none is selected in that month.
 */
public class MonthDateView extends View {
    /**
     * Six rows cover the worst case: a 31-day month whose 1st is a Saturday fills cells 6 to 36,
     * which is rows 0 to 5.
     */
    private static final int ROWS = 6, COLUMNS = 7;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Largest finger movement in pixels, scaled to the display, that onTouchEvent still treats as
     * a tap.
     */
    private final int touchSlop;
    private int mCircleColor = Color.BLUE;
    /**
     * mSelMonth is 0-based like Calendar.MONTH; the header text and the data-list keys add 1 to
     * it.
     */
    private int mSelYear, mSelMonth, mSelDay;
    private TextView dateView, weekView;
    /**
     * Days of the shown month (1 to 31) that get a small orange dot under their number.
     */
    private List<Integer> daysHasThingList = new ArrayList<>();
    /**
     * Full dates as year, two-digit month and two-digit day strings; a match turns that day's
     * number green unless the day is selected.
     */
    private List<String> daysHasDataList = new ArrayList<>();
    private DateClick dateClick;
    private float downX, downY;

    public interface DateClick {
        void onClickOnDate();
    }

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Starts on today with today selected, so the grid has a valid month before any setter
        // runs.
        setTodayToView();
    }

    /**
     * Hooks up the header views and fills them at once from the current selection; either view may
     * be null and is then skipped.
     */
    public void setTextView(TextView dateView, TextView weekView) {
        this.dateView = dateView;
        this.weekView = weekView;
        updateText();
    }

    public void setmCircleColor(int color) {
        mCircleColor = color;
        invalidate();
    }

    public void setDaysHasThingList(List<Integer> days) {
        // A null list becomes an empty one so onDraw can call contains without a check; a non-null
        // list is kept by reference, so later changes to it show on the next redraw.
        daysHasThingList = days == null ? new ArrayList<Integer>() : days;
        invalidate();
    }

    public void setDaysHasDataList(List<String> dates) {
        daysHasDataList = dates == null ? new ArrayList<String>() : dates;
        invalidate();
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    /** month counted from 1, as the start date is stored. */
    public void setInitDate(int year, int month, int day) {
        // Subtracting 1 converts to the 0-based month used everywhere else: (year, 3, 15) stores
        // month 2, i.e. March, day 15.
        select(year, month - 1, day);
    }

    public void setTodayToView() {
        Calendar c = Calendar.getInstance();
        select(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    public void onLeftClick() {
        moveMonth(-1);
    }

    public void onRightClick() {
        moveMonth(1);
    }

    public int getmSelYear() {
        return mSelYear;
    }

    /**
     * The month returned is 0-based; add 1 before passing it back to setInitDate.
     */
    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    private void moveMonth(int delta) {
        // Counting months from year 0 lets one integer carry across year ends: year Y, December
        // (11) plus 1 gives Y * 12 + 12, which splits into year Y + 1, month 0.
        int month = mSelYear * 12 + mSelMonth + delta;
        // Day 0 means no day is circled in the newly shown month.
        select(month / 12, month % 12, 0);
    }

    private void select(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
        updateText();
        invalidate();
    }

    private void updateText() {
        if (dateView != null) {
            // The 1-based month is zero-padded, so March shows as the year, a dash and 03.
            dateView.setText(String.format(Locale.getDefault(), "%d-%02d", mSelYear, mSelMonth + 1));
        }
        if (weekView != null) {
            String week = "";
            // With no day selected the weekday view is cleared to an empty string.
            if (mSelDay > 0) {
                Calendar c = Calendar.getInstance();
                // clear() drops the current time fields so only the date set next counts.
                c.clear();
                c.set(mSelYear, mSelMonth, mSelDay);
                // getWeekdays is indexed by Calendar.DAY_OF_WEEK (SUNDAY = 1 to SATURDAY = 7), so
                // the lookup needs no offset.
                week = new DateFormatSymbols().getWeekdays()[c.get(Calendar.DAY_OF_WEEK)];
            }
            weekView.setText(week);
        }
    }

    private int firstCell() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        // Column of the 1st in a Sunday-first week, 0 for Sunday up to 6 for Saturday; it is also
        // the number of empty cells before day 1.
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int monthDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        // getActualMaximum gives 28 to 31 for the set month, including 29 for a leap-year
        // February.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each cell is width/7 by height/6; the radius is 40% of the shorter side so the circle
        // stays inside its cell.
        float cw = getWidth() / (float) COLUMNS, rh = getHeight() / (float) ROWS;
        float radius = Math.min(cw, rh) * 0.4f;
        textPaint.setTextSize(radius * 0.9f);
        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == mSelYear && today.get(Calendar.MONTH) == mSelMonth;
        // Locale.US keeps the digits ASCII, so prefix plus a two-digit day can match the date
        // strings in daysHasDataList.
        String prefix = String.format(Locale.US, "%d%02d", mSelYear, mSelMonth + 1);
        int first = firstCell();
        for (int day = 1, days = monthDays(); day <= days; day++) {
            int cell = first + day - 1;
            // Cell 10 with 100 px columns and 80 px rows is column 3, row 1, centred at (350,
            // 120).
            float cx = (cell % COLUMNS + 0.5f) * cw, cy = (cell / COLUMNS + 0.5f) * rh;
            int textColor = Color.DKGRAY;
            // Priority: selected day in a filled circle with white text, then a day with data in
            // green, then today in the circle colour, else dark grey.
            if (day == mSelDay) {
                circlePaint.setColor(mCircleColor);
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textColor = Color.WHITE;
            } else if (daysHasDataList.contains(prefix + (day < 10 ? "0" + day : "" + day))) {
                textColor = Color.rgb(0x1F, 0xA3, 0x5D);
            } else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                textColor = mCircleColor;
            }
            textPaint.setColor(textColor);
            // drawText takes a baseline; subtracting half of ascent plus descent centres the
            // glyphs vertically on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            // The dot is drawn after the number, below it at three quarters of the radius.
            if (daysHasThingList.contains(day)) {
                circlePaint.setColor(Color.rgb(0xF5, 0x7C, 0x00));
                canvas.drawCircle(cx, cy + radius * 0.75f, radius * 0.12f, circlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // DOWN is claimed by returning true so the view receives the matching UP; UP counts as
            // a tap only if the finger moved less than touchSlop on both axes.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    // performClick runs any OnClickListener and the accessibility click event
                    // before the day is chosen.
                    performClick();
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTap(float x, float y) {
        // Without a laid-out size no cell can be worked out, so the tap is ignored.
        if (getWidth() == 0 || getHeight() == 0) return;
        int column = (int) (x * COLUMNS / getWidth()), row = (int) (y * ROWS / getHeight());
        // Inverts onDraw's layout: with the 1st on a Wednesday (firstCell 3), a tap in row 1,
        // column 2 gives 7 + 2 - 3 + 1 = day 7.
        int day = row * COLUMNS + column - firstCell() + 1;
        // Taps on empty cells before the 1st or after the last day give a day outside 1 to
        // monthDays and are ignored; x at the right edge can give column 7, hence the column
        // check.
        if (column < COLUMNS && row < ROWS && day >= 1 && day <= monthDays()) {
            select(mSelYear, mSelMonth, day);
            // The listener runs after select, so it can read the new day through the getters.
            if (dateClick != null) {
                dateClick.onClickOnDate();
            }
        }
    }
}
