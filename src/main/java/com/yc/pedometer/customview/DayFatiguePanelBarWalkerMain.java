/*
 * Draws a fatigue bar chart that fills columns from the left: dashed guide lines, a baseline with
 * time labels, rounded bars for each value, and background slots for the columns still empty. The
 * constructors set sizes, paints and initial values. onLayout works out how many columns fit and
 * the vertical geometry. onDraw paints guides and labels, then empty slots, then value bars.
 * update(List) replaces values and labels with the newest entries that fit; if it runs before
 * layout, initBg replays it once the column count is known.
 */
package com.yc.pedometer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.yc.gloryfit.R;
import com.yc.pedometer.log.LogUtils;
import com.yc.pedometer.mood.MoodPressureFatigueInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 疲劳柱状图
 * 数据始终从左向右展示
 */
public class DayFatiguePanelBarWalkerMain extends View {

    private final String TAG = "DayFatiguePanelBarKumiMain";
    private Context mContext;
    private Paint paint = null;
    /**
     * Number of columns the width can hold; stays 0 until initBg runs with a nonzero width.
     */
    private int max = 0;
    /**
     * Count of columns holding values; drawGraphicalBg paints slots only from this index up to
     * max.
     */
    private int progress;
    /**
     * Y offset of the bar area's top edge, set to circleR in initBg so the top cap circle stays
     * inside the view.
     */
    private int maxHeight;
    private int colorGraphicalBg1;//统计背景颜色1
    private int lineColor;
    private int circleR;//圆的半径
    private int bottom;//底部的位置
    private int interval;
    private List<Integer> fatigueValue;
    private Paint textPaint;
    private int viewHeight;
    private int viewWidth;
    private int graphicalStart;
    private int graphicalEnd;
    private int graphicalBottom;
    private int graphicalTop;
    private int textWidth;
    private int textHeight;
    private int timeInterval = 3;
    /**
     * Divisor that scales each value to lineMaxHeight, so a value equal to it gives a full-height
     * bar.
     */
    private int fatigueValueMax;
    private int lineWidth;
    private int dp2px;
    private int lineMaxHeight;
    private ArrayList<String> textX, textY;
    private Path linePath;
    private Paint linePaint;
    /**
     * List given to update before layout, kept until max is known.
     */
    private List<MoodPressureFatigueInfo> listTemp;

    public DayFatiguePanelBarWalkerMain(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public DayFatiguePanelBarWalkerMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public DayFatiguePanelBarWalkerMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        circleR = ScreenUtils.dp2px(mContext, 3f);
        interval = ScreenUtils.dp2px(mContext, 1);

        lineWidth = ScreenUtils.dp2px(mContext, 6);//每条柱的宽度
        dp2px = ScreenUtils.dp2px(mContext, 2);

        graphicalStart = ScreenUtils.dp2px(mContext, 8);
        graphicalBottom = ScreenUtils.dp2px(mContext, 5);
        graphicalTop = ScreenUtils.dp2px(mContext, 5);
        graphicalEnd = ScreenUtils.dp2px(mContext, 8);

        colorGraphicalBg1 = ContextCompat.getColor(mContext, R.color.color_ffc0);
        lineColor = ContextCompat.getColor(mContext, R.color.color_fc63);

        paint = new Paint();
        paint.setAntiAlias(true);
        progress = 6;

        initPainText();
        initLinePaint();
    }

    private void initPainText() {
        fatigueValue = new ArrayList<>();
        textX = new ArrayList<>();
        textY = new ArrayList<>();
        initTextY(100);
        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(mContext, R.color.color_b1));
        textPaint.setTextSize(ScreenUtils.dp2px(mContext, 12));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        getInitTextWidth();
        // Replaces the 5dp set in init with room for two text heights plus 2.5dp below the
        // baseline; getInitTextWidth must run first so textHeight is set.
        graphicalBottom = textHeight * 2 + ScreenUtils.dp2px(mContext, 2.5f);
        initData();
    }

    private void getInitTextWidth() {
        Rect rect = new Rect();
        // "00:00" gives the label width and height used to place the first and last time labels.
        String valueStr = "00:00";
        textPaint.getTextBounds(valueStr, 0, valueStr.length(), rect);
        textWidth = rect.right - rect.left;
        textHeight = rect.bottom - rect.top;
    }

    /**
     * Six values, three labels and a scale of 90 are drawn until update replaces them; progress 6
     * makes the background slots start right after these six bars.
     */
    private void initData() {
        progress = 6;
        fatigueValue.add(30);
        fatigueValue.add(50);
        fatigueValue.add(35);
        fatigueValue.add(58);
        fatigueValue.add(78);
        fatigueValue.add(45);
        textX.add("01:00");
        textX.add("03:00");
        textX.add("05:00");
        fatigueValueMax = 90;
    }

    private void initTextY(int yValue) {
        if (textY == null) {
            textY = new ArrayList<>();
        }
        textY.clear();
        // Integer division runs before multiplying, so 100 gives 75, 50, 25 and 90 gives 66, 44,
        // 22; drawTextBg reads only the count, three, to decide how many dashed lines to draw.
        for (int i = 3; i > 0; i--) {
            textY.add(yValue / 4 * i + "");
        }
    }

    private void initLinePaint() {
        linePath = new Path();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);//去锯齿
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(dip2px(mContext, 0.5f));
        linePaint.setColor(ContextCompat.getColor(mContext, R.color.color_b1));
        linePaint.setStyle(Paint.Style.STROKE);//不填充
        // Dashes are 3dp long with 3dp gaps.
        DashPathEffect effects = new DashPathEffect(new float[]{dip2px(mContext, 3), dip2px(mContext, 3)}, 0);
        linePaint.setPathEffect(effects);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Order matters: background slots cover the guides, and value bars are painted last so
        // they sit on top.
        if (canvas == null) return;
        drawTextBg(canvas);
        drawGraphicalBg(canvas);
        drawProgress(canvas);
    }

    private void drawTextBg(Canvas canvas) {
        // After layout maxHeight equals circleR, so this is simply graphicalTop, the y of the
        // first dashed line.
        int dpDrawY = maxHeight + graphicalTop - circleR;
        if (textY.size() >= 2) {
            // The span from the top line to the lower end of the bottom caps is split evenly by
            // the line count, so the lines sit at 0, 1/3 and 2/3 of it.
            int drawHeight = bottom - dpDrawY + circleR * 2;
            int dpDistance = drawHeight / textY.size();
            for (int i = 0; i < textY.size(); i++) {
                linePath.reset();
                linePath.moveTo(graphicalStart, dpDistance * i + dpDrawY);
                linePath.lineTo(viewWidth - graphicalEnd, dpDistance * i + dpDrawY);
                canvas.drawPath(linePath, linePaint);
            }
        }
        LogUtils.i(TAG, "drawProgress textX.size() ==== " + textX.size());
        if (textX.size() >= 2) {
            int timeoutAll = (lineWidth + interval) * progress;
            int timeLineInterval = timeoutAll / (textX.size() - 1);
            // Only the first and last labels are drawn; the first is left-aligned to
            // graphicalStart and the last is right-aligned to viewWidth - graphicalEnd, and any
            // labels between are skipped.
            for (int j = 0; j < textX.size(); j++) {
                if (j == 0) {
                    canvas.drawText(textX.get(j), textWidth / 2 + graphicalStart, bottom + textHeight + circleR * 2 + textHeight / 2, textPaint);
                } else if (j == textX.size() - 1) {
                    canvas.drawText(textX.get(j), viewWidth - textWidth / 2 - graphicalEnd, bottom + textHeight + circleR * 2 + textHeight / 2, textPaint);
                }
            }
        } else {
            if (textX.size() == 1) {
                canvas.drawText(textX.get(0), textWidth / 2 + graphicalStart, bottom + textHeight + circleR * 2 + textHeight / 2, textPaint);
            }
        }
        // The baseline runs at bottom + circleR, the lowest point of the bottom cap circles.
        canvas.drawLine(graphicalStart, bottom + circleR, viewWidth - graphicalEnd, bottom + circleR, textPaint);
    }

    private void drawProgress(Canvas canvas) {
        paint.setColor(lineColor);
        LogUtils.i(TAG, "drawProgress fatigueValue.size() = " + fatigueValue.size());
        if (fatigueValue.size() > 0) {
            for (int i = 0; i < fatigueValue.size(); i++) {
                // Each column is lineWidth + interval (7dp) to the right of the previous one.
                int left = graphicalStart + (lineWidth + interval) * i;
                // The height is proportional to the value: 45 with a maximum of 90 gives half of
                // lineMaxHeight.
                int fatigueHeight = (int) (fatigueValue.get(i) * 1.0f / fatigueValueMax * lineMaxHeight);
                int drawHeight = lineMaxHeight - fatigueHeight;
                // The rect spans from the bar top down to bottom; circleR is 3dp, half the 6dp
                // width, so the circles centred at left + circleR round both ends.
                canvas.drawRect(left, maxHeight + drawHeight + graphicalTop, left + lineWidth, bottom, paint);
                canvas.drawCircle(left + circleR, maxHeight + drawHeight + graphicalTop, circleR, paint);
                canvas.drawCircle(left + circleR, bottom, circleR, paint);
            }
        }
    }

    private void drawGraphicalBg(Canvas canvas) {
        paint.setColor(colorGraphicalBg1);
        // Before layout max is 0, so no slots are drawn.
        for (int i = progress; i < max; i++) {
            int left = graphicalStart + (lineWidth + interval) * i;
            canvas.drawRect(left, maxHeight + graphicalTop, left + lineWidth, bottom, paint);
            canvas.drawCircle(left + circleR, maxHeight + graphicalTop, circleR, paint);
            canvas.drawCircle(left + circleR, bottom, circleR, paint);
        }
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
    }

    // 计算可显示的柱数和绘制区域
    private void initBg() {
        if (viewWidth != 0) {
            // For example, at density 2 with a 400px width: (400 - 16 - 16) / 14 = 26 columns.
            max = (viewWidth - graphicalStart - graphicalEnd) / (lineWidth + interval);
            timeInterval = max - 1;
        }
        if (fatigueValue == null) {
            fatigueValue = new ArrayList<>();
        }
        int diameter = circleR + circleR;//圆的直径
        // Leaves circleR for the lower cap and graphicalBottom for the labels.
        bottom = viewHeight - circleR - graphicalBottom;
        maxHeight = circleR;
        // Full bar height: the view height minus both cap radii and the top and bottom margins.
        lineMaxHeight = viewHeight - diameter - graphicalBottom - graphicalTop;
        // Replays a list that arrived before layout, now that max limits how many entries are
        // kept.
        if (listTemp != null && max != 0) {
            update(listTemp);
            listTemp = null;
        } else {
            invalidate();
        }
    }

    /**
     * Sets how many leading columns count as filled, so background slots start at this index.
     */
    public void update(int progress) {
        this.progress = progress;
        invalidate();
    }

    // 刷新数据
    public void update(List<MoodPressureFatigueInfo> listInfo) {
        // Clears the old data first and resets the scale to 100; setFatigueValueMax can then only
        // raise it, so the scale is at least 100.
        fatigueValue.clear();
        textX.clear();
        fatigueValueMax = 100;
        // With max still 0 the list is stored; the loops below then add nothing, because size - 0
        // equals size, so the chart stays empty until initBg replays it.
        if (max == 0) {
            this.listTemp = listInfo;
        }
        if (listInfo != null) {
            LogUtils.i(TAG, "MoodPressureFatigueInfo size = " + listInfo.size() + " max = " + max);
            if (listInfo.size() <= max) {
                int fatigue = 0;
                for (MoodPressureFatigueInfo value : listInfo) {
                    fatigue = filterPresser(value.getFatigueValue());
                    setFatigueValueMax(fatigue);
                    fatigueValue.add(fatigue);
                    textX.add(getTimeStringInSecond(value.getTime()));
                }
            } else {
                int fatigue = 0;
                // Keeps only the newest max entries: with 30 entries and max 26, indices 4 to 29
                // are shown.
                for (int i = (listInfo.size() - max); i < listInfo.size(); i++) {
                    MoodPressureFatigueInfo value = listInfo.get(i);
                    fatigue = filterPresser(value.getFatigueValue());
                    setFatigueValueMax(fatigue);
                    fatigueValue.add(fatigue);
                    textX.add(getTimeStringInSecond(value.getTime()));
                }
            }
        } else {
            LogUtils.i(TAG, "MoodPressureFatigueInfo size = null ");
        }
        // Filled columns equal the entries kept, so a null or empty list shows only background
        // slots.
        progress = fatigueValue.size();
        LogUtils.i(TAG, "MoodPressureFatigueInfo progress =  " + progress);
        initTextY(fatigueValueMax);
        invalidate();
    }

    private void setFatigueValueMax(int fatigue) {
        if (fatigue > fatigueValueMax) {
            fatigueValueMax = fatigue;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 0.5dp at density 3 gives 2.
        return (int) (dpValue * scale + 0.5f);
    }

    public String getTimeStringInSecond(int timeStamp) {//每个时间刻度
        String time;
        // The quotient by 60 fills the first field and the remainder the second, both zero-padded:
        // 125 gives "02:05"; if formatting throws, the same numbers are joined without padding.
        int minute = timeStamp / 60;
        int second = timeStamp % 60;
        try {
            time = String.format("%1$02d:%2$02d", minute, second);
        } catch (Exception e) {
            time = minute + ":" + second;
        }
        return time;
    }

    private int filterPresser(int presser) {
        // Returns the value unchanged.
        return presser;
    }
}
