/*
 * Draws a horizontal two-part gauge: a wide left band and a narrow right band split at 80% of the
 * track, a vertical marker topped by a dot at the current percentage, and "0%" and "100%" labels
 * below the ends. onLayout sizes the bands and calls setProgressDraw to place the marker. update
 * clamps a 0..100 value, stores it as a fraction and places the marker again. Since layout
 * recomputes from the stored fraction, a value set before layout is still placed correctly.
 */
package com.yc.pedometer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.yc.gloryfit.R;

/**
 * 主页面血氧进度条
 */

public class DayOxygenPanelBarMain extends View {

    private final String TAG = "DayOxygenPanelBarMain";

    private Paint paint = null;

    private int circleR;   //小圆半径

    private float progress; //百分比(0~1)

    private int colorBg1;
    private int colorBg2;

    private int colorLine; //设置线颜色

    /**
     * bg1 and bg2 are the two band rectangles and lineRect is the marker, all rebuilt in place on
     * layout.
     */
    private Rect bg1, bg2, lineRect;

    /**
     * Centre of the marker dot.
     */
    private float circleIndexX;
    private float circleIndexY;

    /**
     * Drop from the top of the dot to the top of the bands, so the dot and the start of the marker
     * stand above them.
     */
    private int distance;
    private Context mContext;

    /**
     * Markers past the split are shifted right by this gap so they skip it.
     */
    private int interval; //间隔
    private int lineWidth;

    private int viewHeight;
    private int viewWidth;
    private Paint textPaint;

    private int graphicalBottom; // dp 距离底部的一段距离

    private int textHeight;

    private int textWidth;

    /**
     * Share of the usable width given to the left band, and the progress at which the marker moves
     * to the right band.
     */
    private float intervalP= 0.8f;

    public DayOxygenPanelBarMain(Context context) {
        super(context);
        graphicalBottom = 0;
        mContext = context;
        init(null, 0);
    }

    public DayOxygenPanelBarMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        graphicalBottom = 0;
        mContext = context;
        init(attrs, 0);
    }

    public DayOxygenPanelBarMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        graphicalBottom = 0;
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        distance = ScreenUtils.dp2px(mContext, 10f);
        circleR = ScreenUtils.dp2px(mContext, 4f);

        interval = ScreenUtils.dp2px(mContext, 4f);
        lineWidth = ScreenUtils.dp2px(mContext, 1.5f);

        graphicalBottom = ScreenUtils.dp2px(mContext, 1f);

        colorBg1 = ContextCompat.getColor(mContext, R.color.color_fc63_30);
        colorBg2 = ContextCompat.getColor(mContext, R.color.color_37ec_30);
        colorLine = ContextCompat.getColor(mContext, R.color.color_37ec);

        bg1 = new Rect();
        bg2 = new Rect();
        lineRect = new Rect();

        paint = new Paint();
        paint.setAntiAlias(true);
        // The marker starts at the middle until update is called.
        progress = 0.5f;
        initPainText();
    }

    private void initPainText() {
        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(mContext, R.color.color_b1));
        textPaint.setTextSize(ScreenUtils.dp2px(mContext, 12f));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        String expect = "100%";
        Rect rect = new Rect();
        // Measured from "100%", the wider label, so both labels use the same half-width offset and
        // stay within the bands' outer edges.
        textPaint.getTextBounds(expect, 0, expect.length(), rect);
        textWidth = rect.right - rect.left;
        textHeight = rect.bottom - rect.top;

        // Replaces the earlier 1 dp: reserves two text heights plus 2.5 dp under the bands for the
        // labels.
        graphicalBottom = textHeight * 2 + ScreenUtils.dp2px(mContext, 2.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        drawBg(canvas);
        drawProgress(canvas);
        drawText(canvas);
    }

    // 画背景
    private void drawBg(Canvas canvas) {

        paint.setColor(colorBg1);
        canvas.drawRect(bg1, paint);

        paint.setColor(colorBg2);
        canvas.drawRect(bg2, paint);
    }

    private void drawProgress(Canvas canvas) {
        // Hides the marker at or below 1%; an input of 0 or 1 to update gives such a value.
        if (progress <=0.01) {
            return;
        }
        paint.setColor(colorLine);
        canvas.drawRect(lineRect, paint);
        canvas.drawCircle(circleIndexX, circleIndexY, circleR, paint);
    }

    private void drawText(Canvas canvas) {
        // Labels sit with their baseline one text height above the view bottom, inside the space
        // kept by graphicalBottom.
        canvas.drawText("0%", bg1.left + textWidth / 2, viewHeight - textHeight, this.textPaint);

        canvas.drawText("100%", bg2.right - textWidth / 2, viewHeight - textHeight, this.textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        initBg();
        invalidate();
    }

    private void initBg() {
        // Usable width leaves out a dot radius at each end and the gap; bg1 takes 80% of it and
        // bg2 the rest. Width 300, circleR 8 and interval 8 give 276, so bg1 spans 8 to 228 and
        // bg2 spans 237 to 292.
        int widthTemp = viewWidth - circleR * 2 - interval;

        bg1.left = circleR;
        bg1.top = circleR +distance;
        bg1.right = circleR + (int) (widthTemp * (intervalP));
        bg1.bottom = viewHeight - graphicalBottom;

        bg2.top = circleR + distance;
        bg2.right = viewWidth - circleR;
        bg2.left = viewWidth - (int) (widthTemp * (1f - intervalP)) - circleR;
        bg2.bottom = viewHeight - graphicalBottom;
        setProgressDraw();
    }

    private void setProgressDraw() {
        int widthTemp = viewWidth - circleR * 2 - interval;
        lineRect.top = circleR;

        // Below the split the marker x is measured along the left band; at or above it the gap is
        // added so it lands on the right band. With the widths above, 0.5 puts the dot at 146 and
        // 0.9 at about 264.
        if (progress < intervalP) {
            // Subtracting lineWidth / 2 centres the marker line on the dot's x.
            lineRect.left = (int) (widthTemp * progress) + circleR - lineWidth / 2;
            lineRect.right = lineRect.left + lineWidth;
        } else {
            lineRect.left = (int) (widthTemp * progress) + circleR + interval - lineWidth / 2;
            lineRect.right = lineRect.left + lineWidth;
        }
        // The marker runs from the dot's centre down to the bands' bottom.
        lineRect.bottom = viewHeight - graphicalBottom;

        if (progress < intervalP) {
            circleIndexX = circleR + widthTemp * progress;
        } else {
            circleIndexX = circleR + widthTemp * progress + interval;
        }
        // The dot centre is circleR below the top, so the dot touches the top edge.
        circleIndexY = circleR;
    }


    public void update(int progress) {
        // Clamps to 0..100, then stores a fraction: 95 becomes 0.95.
        progress = progress < 0 ? 0 : progress;
        progress = progress > 100 ? 100 : progress;
        this.progress = progress / 100f;
        setProgressDraw();
        invalidate();
    }
}
