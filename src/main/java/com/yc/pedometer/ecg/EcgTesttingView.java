/*
 * A custom view that draws a live ECG trace. setData and setRateValue store new values and call
 * invalidate. onDraw then paints a grid, draws the newest samples that fit the width as a path
 * scaled to their own minimum and maximum, and adds the rate text when it is positive.
 */
package com.yc.pedometer.ecg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.yc.gloryfit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The live ECG: a grid, the newest samples that fit the width as a line scaled to their range,
 * and the heart rate in the corner.
 */
public class EcgTesttingView extends View {
    private final Paint gridPaint = new Paint();
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ratePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * The horizontal spacing between samples, one dp in pixels. It is also the unit for the grid
     * cell size.
     */
    private final float step;
    /**
     * setData replaces this list whole. It must not be null, because onDraw reads its size.
     */
    private List<Double> data = new ArrayList<>();
    private int rateValue;

    public EcgTesttingView(Context context) {
        this(context, null);
    }

    public EcgTesttingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        step = density;
        gridPaint.setColor(ContextCompat.getColor(context, R.color.ecg_grid));
        gridPaint.setStrokeWidth(1);
        wavePaint.setColor(ContextCompat.getColor(context, R.color.ecg_normal));
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(2 * density);
        ratePaint.setColor(Color.DKGRAY);
        ratePaint.setTextSize(16 * density);
    }

    public void setData(List<Double> samples) {
        data = samples;
        invalidate();
    }

    public void setRateValue(int bpm) {
        rateValue = bpm;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Each grid cell is ten steps, which is 10 dp on a side.
        float cell = 10 * step;
        for (float x = 0; x < w; x += cell) canvas.drawLine(x, 0, x, h, gridPaint);
        for (float y = 0; y < h; y += cell) canvas.drawLine(0, y, w, y, gridPaint);
        // At most one sample per step plus one is drawn. For example, a width of 1080 px with a
        // step of 3 draws up to 361 samples, taken from the end of the list.
        int n = Math.min(data.size(), (int) (w / step) + 1);
        if (n > 1) {
            int from = data.size() - n;
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int i = from; i < data.size(); i++) {
                min = Math.min(min, data.get(i));
                max = Math.max(max, data.get(i));
            }
            // A flat signal would give a range of zero. Clamping the range to 1 avoids dividing by
            // zero, and a flat signal then draws along the top margin.
            double range = Math.max(max - min, 1);
            float top = h * 0.1f, height = h * 0.8f;
            path.reset();
            for (int i = 0; i < n; i++) {
                // The largest value maps to top and the smallest to top + height, which leaves 10%
                // margins above and below. For example, with h = 200, top is 20 and height is 160.
                float y = top + (float) ((max - data.get(from + i)) / range * height);
                if (i == 0) path.moveTo(0, y);
                else path.lineTo(i * step, y);
            }
            canvas.drawPath(path, wavePaint);
        }
        if (rateValue > 0) {
            canvas.drawText(rateValue + " bpm", cell, ratePaint.getTextSize() + cell / 2, ratePaint);
        }
    }
}
