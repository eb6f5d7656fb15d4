/*
 * While playing, a posted runnable invalidates the view every 40 ms and reposts itself until
 * stopPlay clears the flag and removes it. onDraw places each ring from the time elapsed since
 * startPlay, so no per-frame state is kept.
 */
package com.yc.pedometer.bodyfat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centre circle; while playing, rings spread out from it and fade.
 */
public class BodyTestAnimationView extends View {
    private static final int RINGS = 3;
    private static final long PERIOD = 2000, FRAME = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.RED;
    private boolean playing;
    private long startTime;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (playing) postDelayed(this, FRAME);
        }
    };

    public BodyTestAnimationView(Context context) {
        this(context, null);
    }

    public BodyTestAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCirclesPaintColor(int color) {
        this.color = color;
        invalidate();
    }

    public void startPlay() {
        // Repeated starts are ignored, so only one frame loop runs and the phase is not reset.
        if (playing) return;
        playing = true;
        startTime = SystemClock.uptimeMillis();
        post(frame);
    }

    public void stopPlay() {
        playing = false;
        removeCallbacks(frame);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float max = Math.min(cx, cy), base = max / 3;
        paint.setColor(color);
        if (playing) {
            // The phase runs from 0 to 1 over each 2000 ms; for example, 500 ms in gives 0.25.
            float phase = (SystemClock.uptimeMillis() - startTime) % PERIOD / (float) PERIOD;
            for (int i = 0; i < RINGS; i++) {
                // Rings sit a third of a cycle apart: at phase 0.25 they are at 0.25, 0.58 and
                // 0.92. Each grows from the centre radius (a third of the half-size) to the edge
                // while its alpha falls from 153 to 0.
                float p = (phase + (float) i / RINGS) % 1f;
                paint.setAlpha((int) (255 * (1 - p) * 0.6f));
                canvas.drawCircle(cx, cy, base + (max - base) * p, paint);
            }
        }
        // Restores full opacity so the centre circle stays solid whatever alpha the last ring set.
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, base, paint);
    }
}
