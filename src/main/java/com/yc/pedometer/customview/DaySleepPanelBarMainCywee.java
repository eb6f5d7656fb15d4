/*
 * Draws one day of sleep as a horizontal timeline bar. update() takes per-segment durations, end
 * times and stage codes, fills gaps between segments with blank entries, totals the minutes and
 * requests a redraw. onDraw() gives each segment a pixel width in proportion to its minutes across
 * the measured width, places it in a vertical band chosen by its stage, and labels both ends with
 * the start and end clock times. onLayout must run before drawing because it sets the width,
 * height and margin that drawing uses; with no data the bar is one placeholder rectangle labelled
 * "00:00".
 */
package com.yc.pedometer.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.yc.gloryfit.R;
import com.yc.pedometer.column.GetFunctionList;
import com.yc.pedometer.log.LogHome;

import java.util.Arrays;

public class DaySleepPanelBarMainCywee extends View {
    private final String TAG = "DaySleepPanelBar";

    private Paint[] arrPaintArc;
    private Paint arrPaintArc2;
    /**
     * Pixel width of each segment, in the same order as timeArray; reallocated and refilled on
     * every draw from the current width and total.
     */
    private float[] end_px_Interval;
    private Paint paint = null;
    private Rect mBound;
    private Paint paintStartTime = null;

    private float ScrWidth;
    /**
     * After update this holds the sum of all segment minutes, inserted gaps included, not the
     * benchmark passed in; it divides every width.
     */
    private float maxTimeInterval;
    private int viewWidth;
    private int viewHeight;
    /**
     * Vertical space kept above and below the bars; the bottom margin also holds the time labels.
     */
    private int marginTopOrBottom;

    private float effectiveWidth;
    private int[] timePoint = null;//每段睡眠的结束时间刻度
    private int[] timeArray = null;//每段睡眠时间间隔 单位为分钟
    private int[] colorIndex = null;//0：深睡 1：浅睡 2：清醒 3：REM阶段

    private Context mContext;

    public DaySleepPanelBarMainCywee(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public DaySleepPanelBarMainCywee(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public DaySleepPanelBarMainCywee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    /**
     * Indices 0 to 3 follow the stage codes in colorIndex; the last entry fills the placeholder
     * bar drawn when no data is set.
     */
    final int[] colors = new int[]{R.color.sleep_deep, R.color.sleep_shallow,
            R.color.sleep_active, R.color.sleep_rem, R.color.green,
            R.color.color_00_05};

    /**
     * Picks textPadding from screen height alone: 1500 px or more gives 0, 1000 to 1499 gives 6,
     * below 1000 gives 4.
     */
    public void setCurrentPix(String[] strs, DisplayMetrics dm) {
        if (dm.heightPixels >= 1500) {
            textPadding = 0;
        } else if (dm.heightPixels < 1500 && dm.heightPixels >= 1000) {
            textPadding = 6;
        } else if (dm.heightPixels < 1000) {
            textPadding = 4;
        }
    }

    private int textPadding = 0;
    private int textSize = 25;

    private void init(AttributeSet attrs, int defStyle) {
        // Mask filters such as the blur below take effect only in software drawing, hence the
        // software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);//使用软件绘制层
        Resources res = getResources();
        DisplayMetrics dm;
        dm = getResources().getDisplayMetrics();
        ScrWidth = dm.widthPixels;

        mBound = new Rect();

        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER);
        // Ten slots are allocated but only the first six (colors.length) get a Paint; any higher
        // index is null.
        arrPaintArc = new Paint[10];
        for (int i = 0; i < colors.length; i++) {
            arrPaintArc[i] = new Paint();
            arrPaintArc[i].setColor(res.getColor(colors[i]));
            arrPaintArc[i].setStyle(Paint.Style.FILL);
            arrPaintArc[i].setStrokeWidth(8);
            arrPaintArc[i].setMaskFilter(blurMaskFilter);
        }

        arrPaintArc2 = new Paint();
        arrPaintArc2.setColor(res.getColor(colors[2]));
        arrPaintArc2.setStyle(Paint.Style.FILL);
        arrPaintArc2.setStrokeWidth(8);
        arrPaintArc2.setMaskFilter(blurMaskFilter);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(res.getColor(R.color.xyColor));
        paint.setTextSize(ScreenUtils.dp2px(mContext, 12));//文字大小

        paintStartTime = new Paint();
        paintStartTime.setAntiAlias(true);
        paintStartTime.setColor(Color.WHITE);
        paintStartTime.setTextSize(10);//文字大小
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
        marginTopOrBottom = viewHeight / 8;

        if (paint != null && mBound != null) {
            // The length passed is that of "0", so only the first character is measured, giving
            // the height of one digit.
            paint.getTextBounds("00:00", 0, String.valueOf(0).length(), mBound);
            // Example: height 200 gives 25 from the one-eighth rule; a 12 px digit doubled is 24,
            // so 25 stays.
            marginTopOrBottom = Math.max(marginTopOrBottom, mBound.height() * 2);//为时间文字留出空间
        }
        effectiveWidth = viewWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        arrPaintArc[0].setTextSize(ScrWidth / 25);
        arrPaintArc[1].setTextSize(ScrWidth / 15);
        int nLen2 = 0;

        if (timeArray != null) {

            nLen2 = timeArray.length;
            // Rebuilt on each pass so that widths follow the current width after layout changes.
            end_px_Interval = new float[nLen2];
            convert();
        } else {
            // Placeholder: one full-width bar between the margins in the last color, with "00:00"
            // right-aligned 5 px from the edge.
            canvas.drawRect(0, marginTopOrBottom, viewWidth, viewHeight - marginTopOrBottom, arrPaintArc[colors.length - 1]);
            float baseY = viewHeight - mBound.height() / 2f;

            String startTime = "00:00";
            canvas.drawText(startTime, viewWidth - paint.measureText(startTime) - 5, baseY, paint);
            return;
        }
        float x_curr = 0;
        int lastTime = 0;
        int nLen = timeArray.length;
        int timeLength = 0;
        // x_curr is the left edge of segment i; it advances by that segment's width whether the
        // segment is drawn or skipped.
        for (int i = 0; i < nLen; i++) {
            if (i != 0) {
                // timeLength is the distance between consecutive end points; for i = 0 it stays 0.
                timeLength = timePoint[i] - lastTime;
            }
            lastTime = timePoint[i];

            // Pixel width of two minutes of the total; the extra strip below spans x_curr plus or
            // minus this.
            float pointWidth = effectiveWidth * 2 / maxTimeInterval;//把点的宽度改成窄条
            // Gap entries (-1) and any other code outside 0 to 3 keep their width but draw
            // nothing, which leaves a blank stretch.
            if (colorIndex[i] < 0 || colorIndex[i] > 3) {
                x_curr += end_px_Interval[i];
                continue;
            }

            //处理各个阶段高度不同
            float v_top = 0;
            float v_bottom = 0;
            // With feature 8 the usable height is split into quarters: deep at the bottom, then
            // light, REM, and awake on top. Example: height 200, margin 25, usable 150 gives deep
            // 137.5 to 175, light 100 to 137.5, REM 62.5 to 100, awake 25 to 62.5.
            if (GetFunctionList.isSupportFunction_Seven(8)) {
                if (colorIndex[i] == 0) {//深睡
                    float height = (viewHeight - marginTopOrBottom * 2) / 4.0f;
                    v_top = viewHeight - marginTopOrBottom - height;
                    v_bottom = viewHeight - marginTopOrBottom;
                } else if (colorIndex[i] == 1) {//浅睡
                    float height = (viewHeight - marginTopOrBottom * 2) * 2f / 4;
                    v_top = viewHeight - marginTopOrBottom - height;
                    v_bottom = viewHeight - marginTopOrBottom - ((viewHeight - marginTopOrBottom * 2) / 4.0f);
                } else if (colorIndex[i] == 2) {//清醒
                    v_top = marginTopOrBottom;
                    v_bottom = viewHeight - marginTopOrBottom - ((viewHeight - marginTopOrBottom * 2) * 3.0f / 4.0f);
                } else if (colorIndex[i] == 3) {//REM
                    float height = (viewHeight - marginTopOrBottom * 2) * 3.0f / 4.0f;
                    v_top = viewHeight - marginTopOrBottom - height;
                    v_bottom = viewHeight - marginTopOrBottom - ((viewHeight - marginTopOrBottom * 2) * 2.0f / 4.0f);
                }

            } else {
                // Otherwise there are thirds: deep at the bottom, light in the middle, awake on
                // top; REM gets a zero-height rectangle at 0, which shows nothing.
                if (colorIndex[i] == 0) {//深睡
                    float height = (viewHeight - marginTopOrBottom * 2) / 3.0f;
                    v_top = viewHeight - marginTopOrBottom - height;
                    v_bottom = viewHeight - marginTopOrBottom;
                } else if (colorIndex[i] == 1) {//浅睡
                    float height = (viewHeight - marginTopOrBottom * 2) * 2f / 3;
                    v_top = viewHeight - marginTopOrBottom - height;
                    v_bottom = viewHeight - marginTopOrBottom - ((viewHeight - marginTopOrBottom * 2) / 3.0f);
                } else if (colorIndex[i] == 2) {//清醒
                    v_top = marginTopOrBottom;
                    v_bottom = viewHeight - marginTopOrBottom - ((viewHeight - marginTopOrBottom * 2) * 2f / 3);
                } else {
                    v_top = 0;
                    v_bottom = 0;
                }
            }

            // A segment that starts where the previous one ended is a plain rectangle. The second
            // test covers midnight: end points 1430 then 10 give -1420, which matches a 20-minute
            // segment as 20 - 1440. Otherwise a narrow strip centred on the left edge is added.
            // The first segment takes that path unless its length is 0 or 1440.
            if (timeLength == timeArray[i] || timeLength == timeArray[i] - 1440) {
                canvas.drawRect(x_curr, v_top, x_curr + end_px_Interval[i], v_bottom, arrPaintArc[colorIndex[i]]);
            } else {
                canvas.drawRect(x_curr - pointWidth, v_top, x_curr + pointWidth, v_bottom, arrPaintArc[colorIndex[i]]);
                canvas.drawRect(x_curr, v_top, x_curr + end_px_Interval[i], v_bottom, arrPaintArc[colorIndex[i]]);
            }
            x_curr += end_px_Interval[i];

        }


        int dividendFirst;//第一个点的时间
        int dividendLast;//最后一个点的时间

        int devisor = 60;//除数60

        // Start time is the first end point minus its length, wrapped into the day; e.g. end 30
        // with length 90 gives -60, then 1380, shown as "23:00".
        dividendFirst = timePoint[0] - timeArray[0];
        if (dividendFirst < 0) {
            dividendFirst += 24 * 60;
        }
        int hourFirst = dividendFirst / devisor;
        int minutesFirst = dividendFirst % devisor;
        String strMinutesFirst = String.valueOf(minutesFirst);
        // Minutes are padded to two digits, hours are not, so 307 shows as "5:07".
        if (minutesFirst < 10 && minutesFirst >= 0) {
            strMinutesFirst = "0" + minutesFirst;
        } else {
            // Reached only for a value still negative after the wrap; e.g. -30 gives hour 0 and
            // minutes -30, which become 23:30.
            if (minutesFirst < 0 && hourFirst <= 0) {//分钟为负时修正
                hourFirst = 23 + hourFirst;
                minutesFirst = 60 + minutesFirst;

                if (minutesFirst < 10 && minutesFirst >= 0) {
                    strMinutesFirst = "0" + minutesFirst;
                } else {
                    strMinutesFirst = String.valueOf(minutesFirst);
                }
            }

        }
        String startTime = hourFirst + ":" + strMinutesFirst;
        // The baseline sits half a digit height above the bottom edge, inside the bottom margin.
        paint.getTextBounds(startTime, 0, String.valueOf(0).length(), mBound);
        float baseY = viewHeight - mBound.height() / 2f;
        canvas.drawText(startTime, 5, baseY, paint);

        // End time is the last end point, wrapped and formatted the same way, then right-aligned 5
        // px from the edge.
        dividendLast = timePoint[nLen - 1];
        if (dividendLast < 0) {
            dividendLast += 24 * 60;
        }

        int hourLast = dividendLast / devisor;
        int minutesLast = dividendLast % devisor;
        String strMinutesLast = String.valueOf(minutesLast);
        if (minutesLast < 10 && minutesLast >= 0) {
            strMinutesLast = "0" + minutesLast;
        } else {
            if (minutesLast < 0 && hourLast <= 0) {//分钟为负时修正
                hourLast = 23 + hourLast;
                minutesLast = 60 + minutesLast;
                if (minutesLast < 10 && minutesLast >= 0) {
                    strMinutesLast = "0" + minutesLast;
                } else {
                    strMinutesLast = String.valueOf(minutesLast);
                }
            }

        }
        String endTime = hourLast + ":" + strMinutesLast;
        canvas.drawText(endTime, viewWidth - paint.measureText(endTime) - 5, baseY, paint);


    }

    /**
     * 更新数据
     */
    public void update(int benchmarkTimeValue, int[] timeArray, int[] colorIndex, int[] timePoint) {
        // Arrays are kept by reference here, then replaced by dataIsContinuity when gaps are
        // found.
        this.timeArray = timeArray;
        this.timePoint = timePoint;
        this.colorIndex = colorIndex;
        this.maxTimeInterval = benchmarkTimeValue;
        LogHome.i("timeArray=" + Arrays.toString(timeArray));
        LogHome.i("timePoint=" + Arrays.toString(timePoint));
        LogHome.i("colorIndex=" + Arrays.toString(colorIndex));
        LogHome.i("maxTimeInterval=" + benchmarkTimeValue);

        //判断数据是否是连续性的，如果不是，需要加以处理；
        dataIsContinuity((int) maxTimeInterval, this.timeArray, this.colorIndex, this.timePoint);

        // postInvalidate lets update be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Finds the first gap, inserts one blank entry and recurses on the larger arrays until no gap
     * remains; only then are the fields assigned and the total recomputed. Input that is null,
     * differs in length or has fewer than two entries is stored unchanged.
     */
    private void dataIsContinuity(int benchmarkTimeValue, int[] timeArray, int[] colorIndex, int[] timePoint) {
        boolean isNoContinuity = false;
        int[] timeArrayTemp = timeArray;
        int[] colorIndexTemp = colorIndex;
        int[] timePointTemp = timePoint;
        if (timeArray == null || colorIndex == null || timePoint == null || timeArray.length != colorIndex.length || timeArray.length != timePoint.length || timeArray.length <= 1) {
            isNoContinuity = false;
        } else {
            for (int i = 1; i < timeArray.length; i++) {
                // Segment i starts at timePoint[i] - timeArray[i]; a start later than the previous
                // end means a gap. When the previous entry is already a gap it is skipped, so an
                // inserted entry is not tested again. Raw minutes are compared, so an end point
                // that wraps past midnight to a smaller value never counts as a gap.
                if (timePoint[i - 1] + timeArray[i] < timePoint[i] && colorIndex[i - 1] != -1) {
                    isNoContinuity = true;
                    LogHome.d("出现不连续数据 = i " + i + " timePoint[i-1] " + timePoint[i - 1]);
                    int timeDValue = timePoint[i] - (timePoint[i - 1] + timeArray[i]);
                    // position is where the gap ends, which is the start of segment i.
                    int position = timePoint[i - 1] + timeDValue;
                    timeArrayTemp = new int[timeArray.length + 1];
                    colorIndexTemp = new int[colorIndex.length + 1];
                    timePointTemp = new int[timePoint.length + 1];
                    int index = 0;
                    // Once the gap is written at slot i, index moves every later element one slot
                    // right. Example: timePoint [60,200] with timeArray [60,100] gives 160 < 200,
                    // so the arrays become [60,100,200], [60,40,100] and [c0,-1,c1].
                    for (int j = 0; j < timePoint.length; j++) {
                        if (j == i) {
                            //在断开处插入一段空白数据
                            timeArrayTemp[index + j] = timeDValue;
                            colorIndexTemp[index + j] = -1;
                            timePointTemp[index + j] = position;
                            index = 1;
                        }
                        timeArrayTemp[index + j] = timeArray[j];
                        colorIndexTemp[index + j] = colorIndex[j];
                        timePointTemp[index + j] = timePoint[j];
                    }
                    break;
                }
            }
        }
        if (isNoContinuity) {
            dataIsContinuity(benchmarkTimeValue, timeArrayTemp, colorIndexTemp, timePointTemp);
        } else {
            this.timeArray = timeArrayTemp;
            this.timePoint = timePointTemp;
            this.colorIndex = colorIndexTemp;
            // Sum of every entry, gaps included; the example above totals 200.
            this.maxTimeInterval = 0;
            if (this.timeArray != null && this.timeArray.length > 0) {
                for (int time : this.timeArray) {
                    this.maxTimeInterval += time;
                }
            }
        }

    }

    /**
     * end_px_Interval must already be sized to timeArray, which onDraw does just before this call.
     */
    private void convert() {
        int nLen2 = timeArray.length;
        for (int i = 0; i < nLen2; i++) {
            //根据有效宽度及time跨度计算出需要多少px
            end_px_Interval[i] = effectiveWidth * timeArray[i] / maxTimeInterval;
        }
    }

}
