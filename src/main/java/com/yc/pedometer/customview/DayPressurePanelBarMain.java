/*
 * Draws a bar chart of pressure values as vertical bars with rounded ends, rising from a shared
 * baseline. Each layout pass (onLayout, then initBg) works out how many bar slots fit the width
 * (max) and the vertical geometry. update(List) clamps each pressure to 0..100, keeps at most the
 * newest max entries, turns each time into an "HH:MM" label and sets progress to the number of
 * bars. onDraw draws dashed grid lines, the first and last labels and a baseline, then translucent
 * bars in the unused slots, then the data bars. A list passed in before the first layout is held
 * and drawn once max is known.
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

public class DayPressurePanelBarMain extends View {
    private final String TAG = "DayPressurePanelBarMain";

    /**
     * Fill paint shared by the translucent bars and the data bars; each draw method sets its own
     * color before drawing.
     */
    private Paint paint = null;
    private Context mContext;

    private int lineColor;
    private int lineWidth;
    private int interval;
    /**
     * Radius of the caps at both ends of each bar; at 3dp it is half the 6dp bar width, so a cap
     * spans the bar exactly.
     */
    private int circleR;
    /**
     * initBg sets this to circleR, which leaves room for the top cap above the tallest bar.
     */
    private int maxHeight;

    private int lineMaxHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Slot index where the translucent bars start; update(List) sets it to the number of data bars
     * so the translucent ones fill the remaining slots.
     */
    private int progress;
    private int colorGraphicalBg1;
    /**
     * Number of bar slots that fit the width; it stays 0 until a layout with a nonzero width, and
     * update(List) uses that 0 to decide whether to hold its list for later.
     */
    private int max = 0;
    /**
     * Y of the bar baseline, set in initBg; bars, bottom caps and labels are all placed relative
     * to it.
     */
    private int bottom;

    private int timeInterval = 4;
    private int graphicalStart;
    private int graphicalEnd;
    private int graphicalTop;
    private int graphicalBottom;

    private List<Integer> fatigueValue;
    /**
     * List received while max was still 0, kept until initBg can draw it.
     */
    private List<MoodPressureFatigueInfo> listTemp;
    private ArrayList<String> textX;
    private ArrayList<String> textY;

    private Paint textPaint;
    private int textWidth;
    private int textHeight;

    public DayPressurePanelBarMain(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public DayPressurePanelBarMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public DayPressurePanelBarMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }


    private void init(AttributeSet attrs, int defStyle) {
        circleR = ScreenUtils.dp2px(mContext, 3.0f);
        interval = ScreenUtils.dp2px(mContext, 1.0f);
        lineWidth = ScreenUtils.dp2px(mContext, 6.0f);

        graphicalStart = ScreenUtils.dp2px(mContext, 8.0f);
        graphicalBottom = ScreenUtils.dp2px(mContext, 5.0f);
        graphicalTop = ScreenUtils.dp2px(mContext, 5.0f);
        graphicalEnd = ScreenUtils.dp2px(mContext, 8.0f);


        colorGraphicalBg1 = ContextCompat.getColor(mContext, R.color.color_5db2_40);
        lineColor = ContextCompat.getColor(mContext, R.color.color_5db2);

        paint = new Paint();
        paint.setAntiAlias(true);

        progress = 6;
        initPainText();
        initLinePaint();

    }

    private void initPainText() {
        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(mContext, R.color.color_b1));
        textPaint.setTextSize(ScreenUtils.dp2px(mContext, 12.0f));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        textPaint.getTextBounds("00:00", 0, "00:00".length(), bounds);
        textWidth = bounds.right - bounds.left;
        textHeight = bounds.bottom - bounds.top;
        // Overwrites the 5dp set in init: the bottom margin reserves two label heights plus 2.5dp
        // for the time labels under the chart, so init has to call this after it sets the other
        // margins.
        graphicalBottom = textHeight * 2 + ScreenUtils.dp2px(mContext, 2.5f);

        fatigueValue = new ArrayList<>();
        textX = new ArrayList<>();
        textY = new ArrayList<>();
        initData();

    }

    /**
     * Fills the lists with six values and three labels, which are drawn until update(List) clears
     * and refills them; fatigueValueMax starts at 100.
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

        textY.add("100");
        textY.add("75");
        textY.add("50");
        fatigueValueMax = 100;

    }

    private Paint linePaint;
    private int fatigueValueMax;

    /**
     * Dashed 0.5dp stroke, 3dp on and 3dp off, used for the horizontal grid lines.
     */
    private void initLinePaint() {

        linePath = new Path();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(dip2px(mContext, 0.5f));//所画笔刷的粗细
        linePaint.setColor(ContextCompat.getColor(mContext, R.color.color_b1));//所画笔刷的颜色
        linePaint.setStyle(Paint.Style.STROKE);
        DashPathEffect dashPathEffectLineAcc = new DashPathEffect(new float[]{dip2px(mContext, 3.0f), dip2px(mContext, 3.0f)}, 0);
        linePaint.setPathEffect(dashPathEffectLineAcc);
    }

    private Path linePath;

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        //绘制背景
        drawTextBg(canvas);
        //绘制背景
        drawGraphicalBg(canvas);
        //绘制压力值
        drawProgress(canvas);

    }

    private void drawTextBg(Canvas canvas) {
        if (textY.size() >= 2) {
            // Because maxHeight equals circleR after layout, the first line sits at graphicalTop,
            // and the span down to the bottom cap is split into textY.size() equal steps; with
            // three labels, lines are drawn at startY, one step down and two steps down.
            int startY = maxHeight + graphicalTop - circleR;
            int lineHeight = (bottom - startY + circleR * 2) / textY.size();
            for (int i = 0; i < textY.size(); i++) {
                linePath.reset();
                linePath.moveTo(graphicalStart, startY + lineHeight * i);
                linePath.lineTo(viewWidth - graphicalEnd, startY + lineHeight * i);
                canvas.drawPath(linePath, linePaint);
            }
        }

        LogUtils.i(TAG, "drawProgress textX.size() ==== " + textX.size());
        // Only the first and last labels are drawn: the first half a label width right of the left
        // margin, the last half a label width left of the right margin, both below the bottom cap.
        if (textX.size() >= 2) {
            int lineNum = (lineWidth + interval) * progress / (textX.size() - 1);
            for (int i = 0; i < textX.size(); i++) {
                String textValue = textX.get(i);
                if (i == 0) {
                    canvas.drawText(textValue, textWidth / 2 + graphicalStart, bottom + textHeight + circleR * 2 + textHeight / 2, textPaint);
                } else {
                    if (i == textX.size() - 1) {
                        canvas.drawText(textValue, viewWidth - textWidth / 2 - graphicalEnd, bottom + textHeight + circleR * 2 + textHeight / 2, textPaint);
                    }

                }
            }
        } else if (textX.size() == 1) {
            String textValue = textX.get(0);
            canvas.drawText(textValue, textWidth / 2 + graphicalStart, bottom + textHeight + circleR * 2 + textHeight / 2, textPaint);
        }

        // Solid baseline just under the bottom caps, drawn with the text paint.
        canvas.drawLine(graphicalStart, bottom + circleR, viewWidth - graphicalEnd, bottom + circleR, textPaint);
    }

    private void drawProgress(Canvas canvas) {
        paint.setColor(lineColor);// 设置完全显示的颜色
        LogUtils.i(TAG, "drawProgress fatigueValue.size() = " + fatigueValue.size());
        if (fatigueValue.size() > 0) {
            for (int i = 0; i < fatigueValue.size(); i++) {
                // Slot i starts i*(lineWidth+interval) from the left margin, so with 6dp bars and
                // 1dp gaps each slot is 7dp wide.
                int left = i * (lineWidth + interval) + graphicalStart;//确定左边位置
                int value = fatigueValue.get(i);
                // Height is scaled against fatigueValueMax, which stays 100 because values are
                // clamped to 0..100 before setFatigueValueMax sees them; with lineMaxHeight 200px,
                // a value of 45 gives 90px, and a value of 0 puts top at bottom so only the caps
                // show.
                int realHeight = (int) (lineMaxHeight * (1.0f * value / fatigueValueMax));
                float top = maxHeight + lineMaxHeight - realHeight + graphicalTop;//计算出需要画多长

                //画直线
                canvas.drawRect(left, top, left + lineWidth, bottom, paint);//绘制图形
                //绘制圆弧边。
                canvas.drawCircle(left + circleR, top, circleR, paint);
                // With the circle above, rounds both ends of the bar; each circle is centered on
                // the bar's midline, circleR in from its left edge.
                canvas.drawCircle(left + circleR, bottom, circleR, paint);

            }
        }

    }

    /**
     * Draws full-height bars in the translucent color in the slots from progress up to max, so the
     * track continues to the right edge; onDraw calls it before drawProgress, so data bars are
     * painted over it.
     */
    private void drawGraphicalBg(Canvas canvas) {
        paint.setColor(colorGraphicalBg1);// 设置完全显示的颜色
        for (int i = progress; i < max; i++) {
            int left = i * (lineWidth + interval) + graphicalStart;//确定左边位置
            float top = maxHeight + graphicalTop;//计算出需要画多长

            //画直线
            canvas.drawRect(left, top, left + lineWidth, bottom, paint);//绘制图形
            //绘制圆弧边。
            canvas.drawCircle(left + circleR, top, circleR, paint);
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
        // Measured size is read here, so the geometry is rebuilt on every layout pass.
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();
        initBg();

    }

    private void initBg() {
        if (viewWidth != 0) {
            // Example: a view 360px wide at density 1, with 8px margins and 7px slots, gives
            // (360-16)/7 = 49 slots.
            max = (viewWidth - graphicalStart - graphicalEnd) / (lineWidth + interval);
            timeInterval = max - 1;
        }
        if (fatigueValue == null) {
            fatigueValue = new ArrayList<>();
        }
        //确定底部的 高度 定位原点
        bottom = viewHeight - circleR - graphicalBottom;
        maxHeight = circleR;
        // Full bar height between the two caps; a value equal to fatigueValueMax puts the bar's
        // top at circleR + graphicalTop.
        lineMaxHeight = viewHeight - (circleR * 2) - graphicalBottom - graphicalTop;
        // 布局前暂存的数据在此时绘制
        if (listTemp != null && max != 0) {
            // A list passed in before layout, while max was 0, is drawn once here, after a layout
            // that gives it room. It is then dropped so later layouts do not replay it.
            update(listTemp);
            listTemp = null;
        } else {
            invalidate();
        }
    }

    /**
     * 更新数据
     *
     * @param progress
     */
    public void update(int progress) {
        // Moves only the start of the translucent bars; the data lists are not changed.
        this.progress = progress;
        invalidate();
    }

    /**
     * 更新数据
     *
     * @param listTemp
     */
    public void update(List<MoodPressureFatigueInfo> listTemp) {
        fatigueValue.clear();
        textX.clear();
        fatigueValueMax = 100;
        // Before layout max is 0, so the list is held for initBg; the loops below then add nothing
        // unless the list is empty, because size <= 0 fails and the tail loop starts at size.
        if (max == 0) {
            this.listTemp = listTemp;
        }
        if (listTemp != null) {
            LogUtils.i(TAG, "MoodPressureFatigueInfo size = " + listTemp.size() + " max = " + max);
            if (listTemp.size()<= max){
                for (MoodPressureFatigueInfo moodPressureFatigueInfo : listTemp) {
                    setFatigueValueMax(filterPresser(moodPressureFatigueInfo.getPressureValue()));
                    fatigueValue.add(filterPresser(moodPressureFatigueInfo.getPressureValue()));
                    textX.add(getTimeStringInSecond(moodPressureFatigueInfo.getTime()));
                }
            }else {
                // Keeps only the newest max entries: with 60 entries and 49 slots, indexes 11 to
                // 59 are drawn.
                for (int i = listTemp.size() - max; i < listTemp.size(); i++) {
                    MoodPressureFatigueInfo moodPressureFatigueInfo = listTemp.get(i);
                    setFatigueValueMax(filterPresser(moodPressureFatigueInfo.getPressureValue()));
                    fatigueValue.add(filterPresser(moodPressureFatigueInfo.getPressureValue()));
                    textX.add(getTimeStringInSecond(moodPressureFatigueInfo.getTime()));
                }
            }

        }else {
            LogUtils.i(TAG, "MoodPressureFatigueInfo size = null ");
        }
        // The translucent bars resume right after the last data bar.
        progress = fatigueValue.size();
        LogUtils.i(TAG, "MoodPressureFatigueInfo progress =  "+progress);
        invalidate();
    }

    /**
     * Only ever raises fatigueValueMax; update(List) resets it to 100 before each refill.
     */
    private void setFatigueValueMax(int max) {
        if (max > fatigueValueMax) {
            fatigueValueMax = max;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }


    public String getTimeStringInSecond(int _second) {
        String mTime = "";

        // The input is split by 60 into the two fields of the label: 615 gives "10:15" and 1439
        // gives "23:59".
        int ii_hour = _second / 60;
        int ii_minute = _second % 60;
        try {
            mTime = String.format("%1$02d:%2$02d", ii_hour, ii_minute);
        } catch (Exception e) {
            mTime = ii_hour + ":" + ii_minute;
        }

        return mTime;
    }

    /**
     * Clamps to 0..100: 130 becomes 100 and -5 becomes 0.
     */
    private int filterPresser(int pressureValue) {
        if (pressureValue > 100) {
            pressureValue = 100;
        } else if (pressureValue < 0) {
            pressureValue = 0;
        }
        return pressureValue;
    }
}
