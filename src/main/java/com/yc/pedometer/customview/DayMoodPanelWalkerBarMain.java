/*
 * Draws a row of rounded vertical mood bars over three dashed guide lines, with the first and last
 * time labels under a solid baseline. Layout fixes how many bar slots fit the width (max) and the
 * vertical bounds. update(List) turns each record's mood level into a bar height and a time label,
 * and progress counts the filled slots; the remaining slots are drawn as faded full-height
 * placeholders. A list handed in before the first layout is held in listTemp and replayed by
 * initBg once max is known, and until the first update the view shows sample values set at
 * construction.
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
 * 主页面情绪柱状图
 */

public class DayMoodPanelWalkerBarMain extends View {

    private final String TAG = "DayMoodPanelWalkerBarMain";

    private int dp2px;
    /**
     * Left and right margins in px between the view edges and the first or last bar slot; they
     * also bound the guide lines, the baseline and the edge labels.
     */
    private int graphicalStart;
    private int graphicalEnd;

    /**
     * Space kept under the bars for the time labels; the 5 dp set in init is replaced in
     * initPainText by twice the label height plus 2.5 dp.
     */
    private int graphicalBottom;
    /**
     * Gap above the highest possible bar top, added to every top y.
     */
    private int graphicalTop;

    private Paint paint = null;
    /**
     * Values drawn left to right, one per slot; after update they are only 30, 60 or 90 from
     * filterPresser.
     */
    private List<Integer> fatigueValue;
    /**
     * List passed to update before layout, kept until initBg can replay it.
     */
    private List<MoodPressureFatigueInfo> listTemp;

    /**
     * 方块宽，高
     */
    private int lineWidth;
    /**
     * Radius of the round caps; at 3 dp it is half the 6 dp bar width, so a cap spans its bar.
     */
    private int circleR;
    /**
     * 方块间隔
     */
    private int interval;

    /**
     * Number of bar slots that fit between the margins; stays 0 until a layout with non-zero
     * width, which is how update knows it is too early.
     */
    private int max = 0;
    /**
     * Number of leading slots holding data bars; slots from this index up to max get placeholders.
     */
    private int progress; //进度
    /**
     * Value that maps to full bar height; drawProgress divides by it.
     */
    private int fatigueValueMax;
    /**
     * Pixel height a bar of value fatigueValueMax rises above bottom.
     */
    private int lineMaxHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * maxHeight is set to circleR on layout; bottom is the y of every bar's lower end and lower
     * cap centre.
     */
    private int maxHeight, bottom;

    private int colorGraphicalBg1; //设置颜色区域背景
    private int lineColor;

    private ArrayList<String> textX;//x轴显示的值
    /**
     * Only the count of these three strings is used, setting how many dashed lines are drawn; the
     * text itself is not drawn.
     */
    private ArrayList<String> textY;//y轴显示的值
    private Paint textPaint;
    private int textWidth;
    private int textHeight;
    private Path linePath;
    private Paint linePaint;
    private int timeInterval = 4;
    private Context mContext;

    public DayMoodPanelWalkerBarMain(Context context) {
        super(context);
        // mContext must be set before init, which reads all sizes, colors and strings through it.
        mContext = context;
        init(null, 0);
    }

    public DayMoodPanelWalkerBarMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public DayMoodPanelWalkerBarMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        circleR = ScreenUtils.dp2px(mContext, 3f);
        interval = ScreenUtils.dp2px(mContext, 1f);
        lineWidth = ScreenUtils.dp2px(mContext, 6f);
        dp2px = ScreenUtils.dp2px(mContext, 2f);
        graphicalStart = ScreenUtils.dp2px(mContext, 8f);
        graphicalBottom = ScreenUtils.dp2px(mContext, 5f);
        graphicalTop = ScreenUtils.dp2px(mContext, 5f);
        graphicalEnd = ScreenUtils.dp2px(mContext, 8f);
        colorGraphicalBg1 = ContextCompat.getColor(mContext, R.color.color_9195_40);
        lineColor = ContextCompat.getColor(mContext, R.color.color_9195);

        paint = new Paint();
        paint.setAntiAlias(true);
        progress = 6;
        // Runs after the sizes above because it overwrites graphicalBottom from the measured text
        // height.
        initPainText();
        initLinePaint();
    }

    private void initPainText() {
        fatigueValue = new ArrayList<>();

        textX = new ArrayList<>();
        textY = new ArrayList<>();

        textY.add(mContext.getString(R.string.mood_status_1));
        textY.add(mContext.getString(R.string.mood_status_2));
        textY.add(mContext.getString(R.string.mood_status_3));

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(mContext, R.color.color_b1));
        textPaint.setTextSize(ScreenUtils.dp2px(mContext, 12f));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        getInitTextWidth();

        // The label baseline in drawTextBg sits 1.5 text heights plus a cap diameter below bottom,
        // so this leaves room for it.
        graphicalBottom = textHeight * 2 + ScreenUtils.dp2px(mContext, 2.5f);

        initData();
    }


    /**
     * Measures the sample label "00:00"; textWidth keeps the first and last labels inside the
     * margins and textHeight places them vertically.
     */
    private void getInitTextWidth() {
        String expect = "00:00";
        Rect rect = new Rect();
        textPaint.getTextBounds(expect, 0, expect.length(), rect);
        textWidth = rect.right - rect.left;
        textHeight = rect.bottom - rect.top;
    }

    /**
     * Sample content shown until the first update: six bars scaled against 90 and three time
     * labels.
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

    private void initLinePaint() {
        linePath = new Path();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(dip2px(mContext, 0.5f));
        linePaint.setColor(ContextCompat.getColor(mContext, R.color.color_b1));
        linePaint.setStyle(Paint.Style.STROKE);
        // Dashes and gaps are both 3 dp long, starting with a dash.
        DashPathEffect effect = new DashPathEffect(new float[]{dip2px(mContext, 3f), dip2px(mContext, 3f)}, 0);
        linePaint.setPathEffect(effect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Grid and labels first, then placeholders, then data bars, so bars paint over the dashed
        // lines.
        drawTextBg(canvas);
        drawGraphicalBg(canvas);
        drawProgress(canvas);
    }

    private void drawTextBg(Canvas canvas) {
        //xy轴
        int lineTop = maxHeight + graphicalTop - circleR;
        // lineTop above works out to graphicalTop, since maxHeight equals circleR after layout.
        int lineBottom = bottom;
        if (textY.size() >= 2) {
            // The span from lineTop to the baseline (bottom + circleR) is cut into equal bands
            // with a line at the top of each, so none sits on the baseline; lineTop 10, bottom
            // 100, circleR 6 gives space 102, hline 34 and lines at 10, 44 and 78.
            int space = lineBottom - lineTop + circleR * 2;
            int hline = space / (textY.size());
            for (int i = 0; i < textY.size(); i++) {
                linePath.reset();
                //y轴的标注线
                linePath.moveTo(graphicalStart, lineTop + hline * i);
                linePath.lineTo(viewWidth - graphicalEnd, lineTop + hline * i);
                canvas.drawPath(linePath, linePaint);
            }
        }
        LogUtils.i(TAG, "drawProgress textX.size() ==== " + textX.size());
        // Only the first and last labels are drawn, pinned to the left and right margins; middle
        // times are skipped.
        if (textX.size() >= 2) {
            int width = (lineWidth + interval) * progress;
            int space2 = width / (textX.size() - 1);
            for (int i = 0; i < textX.size(); i++) {
                if (i == 0) {
                    canvas.drawText(textX.get(i), graphicalStart + textWidth / 2, bottom + textHeight + circleR * 2 + textHeight / 2, this.textPaint);
                } else if (i == textX.size() - 1) {
                    canvas.drawText(textX.get(i), viewWidth - textWidth / 2 - graphicalEnd, bottom + textHeight + circleR * 2 + textHeight / 2, this.textPaint);
                }
            }
        } else if (textX.size() == 1) {
            canvas.drawText(textX.get(0), graphicalStart + textWidth / 2, bottom + textHeight + circleR * 2 + textHeight / 2, this.textPaint);
        }
        // Solid baseline through the lower edge of the bottom caps, drawn with the text paint.
        canvas.drawLine(graphicalStart, bottom + circleR, viewWidth - graphicalEnd, bottom + circleR, textPaint);
    }

    private void drawProgress(Canvas canvas) {
        // The shared paint is recoloured here because drawGraphicalBg leaves it in the placeholder
        // color.
        paint.setColor(lineColor);
        LogUtils.i(TAG, "drawProgress fatigueValue.size() = " + fatigueValue.size());
        if (fatigueValue.size() > 0) {
            for (int i = 0; i < fatigueValue.size(); i++) {
                // Slot i starts graphicalStart plus i slot widths in, a slot being bar width plus
                // the 1 dp gap.
                int left = graphicalStart + (lineWidth + interval) * i;
                // A value equal to fatigueValueMax puts the top at circleR + graphicalTop and 0
                // puts it at bottom; value 60 with max 90 and lineMaxHeight 90 rises 60 px above
                // bottom.
                float top = maxHeight + lineMaxHeight - (int) ((fatigueValue.get(i) * 1.0f / fatigueValueMax) * lineMaxHeight) + graphicalTop;
                // 画矩形条
                canvas.drawRect(left, top, left + lineWidth, bottom, paint);

                // 圆形条
                canvas.drawCircle(left + circleR, top, circleR, paint);
                // Both caps are centred at left + circleR, one on the bar top and one on bottom,
                // rounding the two ends.
                canvas.drawCircle(left + circleR, bottom, circleR, paint);
            }
        }
    }

    private void drawGraphicalBg(Canvas canvas) {
        paint.setColor(colorGraphicalBg1);
        // Placeholders fill slots progress to max - 1 at full height; none are drawn before
        // layout, when max is 0, or when progress is at least max.
        for (int i = progress; i < max; i++) {
            int left = graphicalStart + (lineWidth + interval) * i;
            float top = maxHeight + graphicalTop;
            // 画矩形条
            canvas.drawRect(left, top, left + lineWidth, bottom, paint);

            // 圆形条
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
        // Sizes are read on every layout, so a resize recomputes the slot count and vertical
        // bounds.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        initBg();
    }

    private void initBg() {

        if (viewWidth != 0) {
            // Whole slots between the margins: 328 px free and 14 px per slot gives 23.
            max = (viewWidth - graphicalStart - graphicalEnd) / (lineWidth + interval);
            timeInterval = max - 1;
        }

        if (fatigueValue == null) {
            fatigueValue = new ArrayList<>();
        }
        // lineMaxHeight equals the distance from the highest allowed top (circleR + graphicalTop)
        // down to bottom, so full-scale bars exactly fill that span.
        bottom = viewHeight - circleR - graphicalBottom;
        maxHeight = circleR;
        lineMaxHeight = viewHeight - circleR * 2 - graphicalBottom - graphicalTop;

        // Replays a list handed in before layout once a layout gives it room, then clears it so
        // later layouts do not apply it again.
        if (listTemp != null && max != 0) {
            update(listTemp);
            listTemp = null;
        } else {
            invalidate();
        }
    }


    /**
     * Sets how many leading slots count as filled without touching the values; placeholders start
     * at this index.
     */
    public void update(int progress) {
        this.progress = progress;
        invalidate();
    }


    /**
     * 更新每天的数据
     *
     * @param fatigueValues
     */
    public void update(List<MoodPressureFatigueInfo> fatigueValues) {
        // Starts from a clean state, so a null or empty list leaves no bars, no labels and
        // progress 0.
        fatigueValue.clear();
        textX.clear();
        fatigueValueMax = 0;
        if (max == 0) {    //尚未布局，暂存数据
            listTemp = fatigueValues;
        }
        // Before layout max is 0, so a non-empty list takes the else branch, whose loop starts at
        // size and adds nothing; its values arrive when initBg replays listTemp.
        if (fatigueValues != null) {
            LogUtils.i(TAG, "MoodPressureFatigueInfo size = " + fatigueValues.size() + " max = " + max);
            if (fatigueValues.size() <= max) {
                for (MoodPressureFatigueInfo info : fatigueValues) {
                    setFatigueValueMax(filterPresser(info.getMoodValue()));//重新设置fatigueValueMax
                    fatigueValue.add(filterPresser(info.getMoodValue()));
                    textX.add(getTimeStringInSecond(info.getTime()));
                }
            } else {
                // A list longer than max keeps only its last max entries, so every kept value gets
                // a slot.
                for (int i = fatigueValues.size() - max; i < fatigueValues.size(); i++) {
                    MoodPressureFatigueInfo info = fatigueValues.get(i);
                    setFatigueValueMax(filterPresser(info.getMoodValue()));
                    fatigueValue.add(filterPresser(info.getMoodValue()));
                    textX.add(getTimeStringInSecond(info.getTime()));
                }
            }
        } else {
            LogUtils.i(TAG, "MoodPressureFatigueInfo size = null ");
        }
        // progress follows the number of bars kept, so placeholders fill the rest of the row.
        progress = fatigueValue.size();
        LogUtils.i(TAG, "MoodPressureFatigueInfo progress =  " + progress);


        invalidate();
    }

    /**
     * Sets the scale to 90 the first time a value exceeds it; since filterPresser never returns
     * more than 90, the scale becomes 90 once any value is added and stays 0 otherwise.
     */
    private void setFatigueValueMax(int value) {
        if (value > fatigueValueMax)
            fatigueValueMax = 90;
    }

    /**
     * 根据手机分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context
     * @param dpValue dp大小
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 0.5 dp at density 3 gives
        // 1.5 + 0.5 = 2 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @return 格式化后的时间
     */
    public String getTimeStringInSecond(int second) {
        // Splits the count by 60 and zero-pads both parts to two digits, so 3725 becomes "62:05".
        int minute = second / 60;
        int reSecond = second % 60;
        String timeString = null;
        try {
            timeString = String.format("%1$02d:%2$02d", minute, reSecond);//format设置时间显示格式
        } catch (Exception e) {//格式化失败时直接拼接
            timeString = minute + ":" + reSecond;
        }
        return timeString;
    }

    /**
     * Mood level 2 maps to 90, 1 to 60 and any other value, including 0 or negatives, to 30,
     * giving three bar heights on the 90 scale.
     */
    private int filterPresser(int presser) {
        if (presser == 2) {
            return 90;
        } else if (presser == 1) {
            return 60;
        } else {
            return 30;
        }
    }

}
