/*
 * Draws a seven-column line chart of integer values, with dashed alert lines and "BPM" labels at
 * 50 and 100. setCurrentPix sets the horizontal geometry and text size from the display size.
 * SetInfo stores the data and its largest value, then asks for a redraw. onDraw joins consecutive
 * points with segments and dots through YCoord, which maps a value to a pixel row, and plots
 * values above 100 in a compressed band just above the 100 line.
 */
package com.yc.pedometer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.yc.gloryfit.R;

public class DayRateChartView extends View {

    private String TAG = "DayRateChartView";
    private Paint referenceTvPaint;
    private Paint dataLinePaint;
    private Paint endPointPaint;
    private Paint hight_rate;
    private Paint slow_rate;
    private PathEffect limiLineEffect;
    private Path pathLow;
    private Path pathHigh;
    /**
     * Left inset in pixels; it is also where the alert lines and labels start, and four times it
     * is taken off the screen width to get XLength.
     */
    private int XPoint = 35;
    private int YPoint = 530;//原点的Y坐标
    private int XScale;//每一格刻度的大小
    private int YScale = 80;//每格Y轴刻度的大小
    private int XLength;
    private int YLength = 360;

    private int XTextPadding = 30;
    private int textSize = 25;
    private int XScalePadding;//横坐标刻度间距
    /**
     * Values for the seven columns; SetInfo sets this to null when no value is above 0, and onDraw
     * then draws nothing at all.
     */
    private int[] Data;
    private int maxData = 0;

    /**
     * YCoord reads YLabel[1] as the value covered by one YScale step.
     */
    private String[] YLabel = {"", "20", "40", "60", "80", "100"};


    public DayRateChartView(Context context) {
        super(context);
        init();
    }

    public DayRateChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {



        referenceTvPaint = new Paint();
        referenceTvPaint.setStyle(Paint.Style.STROKE);
        referenceTvPaint.setAntiAlias(true);
        referenceTvPaint.setColor(Color.WHITE);
        referenceTvPaint.setTypeface(Typeface.DEFAULT_BOLD);

        referenceTvPaint.setTextSize(textSize);

        endPointPaint = new Paint();
        endPointPaint.setStyle(Paint.Style.FILL);
        endPointPaint.setAntiAlias(true);
        endPointPaint.setColor(Color.LTGRAY);
        endPointPaint.setTypeface(Typeface.DEFAULT_BOLD);

        dataLinePaint = new Paint();
        dataLinePaint.setStyle(Paint.Style.STROKE);
        dataLinePaint.setAntiAlias(true);
        dataLinePaint.setColor(getResources().getColor(R.color.rate_line_green));
        dataLinePaint.setStrokeWidth(10);

        limiLineEffect = new DashPathEffect(new float[]{15, 5, 15, 5}, 2);

        // rate high alert line
        hight_rate = new Paint();
        hight_rate.setStyle(Paint.Style.STROKE);
        hight_rate.setAntiAlias(true);
        hight_rate.setColor(getResources().getColor(R.color.rate_line_red));
        hight_rate.setStrokeWidth(4);
        hight_rate.setPathEffect(limiLineEffect);

        // rate low alert line
        slow_rate = new Paint();
        slow_rate.setStyle(Paint.Style.STROKE);
        slow_rate.setAntiAlias(true);
        slow_rate.setColor(getResources().getColor(R.color.rate_line_blue));
        slow_rate.setStrokeWidth(4);
        slow_rate.setPathEffect(limiLineEffect);

        pathLow = new Path();
        pathHigh = new Path();
    }

    /**
     * Example: on a 1080px-wide screen, XLength = 1080 - 140 = 940, XScale = 134 and XScalePadding
     * = 53, which puts each point about two fifths of the way into its column.
     */
    public void setCurrentPix(DisplayMetrics dm) {
        XLength = dm.widthPixels - XPoint * 4;
        XScale = XLength / 7;
        XScalePadding = XScale * 2 / 5;
        YLength = 360;
        if (dm.heightPixels >= 1500) {
            XTextPadding = 30;
            textSize = 35;
        } else if (dm.heightPixels < 1500 && dm.heightPixels >= 1000) {
            XTextPadding = 30;
            textSize = 25;
        } else if (dm.heightPixels < 1000) {
            // On short screens XLength becomes the width minus 87px (35 * 2.5, cut to an int);
            // XScale keeps the value worked out from the earlier XLength.
            XTextPadding = 23;
            XLength = dm.widthPixels - (int) (XPoint * 2.5);
        }
    }

    /**
     * maxData is needed by onDraw to scale values above 100; postInvalidate lets this be called
     * from a thread other than the UI thread.
     */
    public void SetInfo(int[] data) {
        Data = data;
        if (Data != null) {
            maxData = 0;
            for (int i = 0; i < Data.length; i++) {
                if (Data[i] > maxData) {
                    maxData = Data[i];
                }
            }
            if (maxData == 0) {
                Data = null;
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        referenceTvPaint.setTextSize(textSize);

        int topData = 0;
        int lastData = 0;
        if (Data == null) {
            return;
        }
        // Seven columns are always walked whatever Data.length is; an index past the end throws
        // inside the try, and that column is skipped.
        for (int i = 0; i < 7; i++) {
            try {
                // 超过100的部分按最大值压缩后叠加在100之上
                int k = 0;
                // Values above 100 are plotted at 100 + k, where k is scaled so that the largest
                // value lands at 120: with maxData 180, a value of 150 gives k = 16 and is plotted
                // at 116.
                if (Data[i] > 100) {
                    k = Data[i] * 20 / maxData;
                }
                // Each segment runs from the previous point, rebuilt as lastData + topData, to the
                // current one; for a point at or below 100, k is 0 and the value is plotted as it
                // is.
                if ((i > 0) && (YCoord(Data[i - 1]) != -999) && (YCoord(Data[i]) != -999)) {
                    if (Data[i] > 100) {
                        canvas.drawLine(XPoint + (i - 1) * XScale + XScalePadding, YCoord(lastData + topData), XPoint + i * XScale + XScalePadding, YCoord(100 + k), dataLinePaint);
                        canvas.drawCircle(XPoint + i * XScale + XScalePadding, YCoord(100 + k), 5, dataLinePaint);
                        topData = k;
                        lastData = 100;
                    } else {
                        canvas.drawLine(XPoint + (i - 1) * XScale + XScalePadding, YCoord(lastData + topData), XPoint + i * XScale + XScalePadding, YCoord(Data[i] + k), dataLinePaint);
                        canvas.drawCircle(XPoint + i * XScale + XScalePadding, YCoord(Data[i] + k), 5, dataLinePaint);
                        topData = k;
                        lastData = Data[i];
                    }
                } else {
                    // Column 0 has no earlier point, so only its dot is drawn and the
                    // previous-point state is set up for column 1.
                    if (i == 0) {
                        if (Data[i] > 100) {
                            topData = k;
                            lastData = 100;
                            canvas.drawCircle(XPoint + 0 * XScale + XScalePadding, YCoord(100 + k), 5, dataLinePaint);
                        } else {
                            topData = k;
                            lastData = Data[i];
                            canvas.drawCircle(XPoint + 0 * XScale + XScalePadding, YCoord(Data[i] + k), 5, dataLinePaint);
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        // draw Low alert line
        pathLow.moveTo(XPoint, YCoord(50));
        // The dashed alert lines at 50 and 100 run from XPoint to XLength.
        pathLow.lineTo(XLength, YCoord(50));
        canvas.drawPath(pathLow, slow_rate);

        // draw High alert line
        pathHigh.moveTo(XPoint, YCoord(100));
        pathHigh.lineTo(XLength, YCoord(100));
        canvas.drawPath(pathHigh, hight_rate);

        //draw alert text
        canvas.drawText("100" + "BPM", XPoint, (YCoord(100) - YScale / 4), referenceTvPaint);
        // The "100BPM" label sits YScale/4 (20px) above its line, and "50BPM" sits YScale/2 (40px)
        // below its line.
        canvas.drawText("50" + "BPM", XPoint, (YCoord(50) + YScale / 2), referenceTvPaint);

    }

    /**
     * Maps a value to a y pixel: with YPoint 530, YScale 80 and a step of 20, y = 530 - 4 * value,
     * so 100 maps to 130 and 50 to 330; if the step cannot be parsed, the raw value is returned.
     */
    private int YCoord(int Y) {
        int dst;
        try {
            dst = YPoint - Y * YScale / Integer.parseInt(YLabel[1]);
        } catch (Exception e) {
            dst = Y;
        }
        return dst;
    }
}
