/*
 * Draws the seven short weekday names, Sunday first, each centred in one of seven equal columns,
 * the same split MonthDateView uses for its grid.
 */
package com.yc.pedometer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The row of weekday names over MonthDateView, Sunday first.
 */
public class WeekDayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WeekDayView(Context context) {
        this(context, null);
    }

    public WeekDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getShortWeekdays is indexed from Calendar.SUNDAY (1), so SUNDAY + i walks Sunday to
        // Saturday.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        float cw = getWidth() / 7f;
        paint.setTextSize(getHeight() * 0.45f);
        // With text at 45% of the height, halving height minus ascent and descent gives the
        // baseline that centres the glyphs vertically.
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(names[Calendar.SUNDAY + i], (i + 0.5f) * cw, y, paint);
        }
    }
}
