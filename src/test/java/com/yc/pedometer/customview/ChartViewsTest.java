/*
 * Checks what the chart views draw by rendering each one into RecordingCanvas, which logs every
 * rect, circle, line and path as its kind plus its paint colour in hex, and keeps every text
 * string. draw sizes the view to 1000x300 and draws it once. Tests then count the operations of
 * one kind in one colour resource, so a paint colour, alpha included, must equal the resource
 * exactly to be counted. Each test feeds data and checks the shapes and labels, then feeds empty
 * or zero data and checks what is drawn instead.
 */
package com.yc.pedometer.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import com.yc.gloryfit.R;
import com.yc.pedometer.mood.MoodPressureFatigueInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartViewsTest {
    /**
     * The application context both creates the views and resolves the colour resources that count
     * compares against.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Records each shape drawn as "kind colour", and each text. */
    static class RecordingCanvas extends Canvas {
        final List<String> ops = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<Float> circleX = new ArrayList<>();

        private void add(String kind, Paint p) {
            // The hex form holds the whole ARGB value, so a paint with the same RGB but a
            // different alpha makes a different key.
            ops.add(kind + " " + Integer.toHexString(p.getColor()));
        }

        @Override public void drawRect(float l, float t, float r, float b, Paint p) { add("rect", p); }
        @Override public void drawRect(Rect r, Paint p) { add("rect", p); }
        @Override public void drawRect(RectF r, Paint p) { add("rect", p); }
        /**
         * x positions are kept in drawing order so a test can compare where a marker lands.
         */
        @Override public void drawCircle(float x, float y, float r, Paint p) { add("circle", p); circleX.add(x); }
        @Override public void drawLine(float a, float b, float c, float d, Paint p) { add("line", p); }
        @Override public void drawPath(Path path, Paint p) { add("path", p); }
        /**
         * Only this drawText overload is recorded; text drawn through the other overloads is not
         * captured.
         */
        @Override public void drawText(String text, float x, float y, Paint p) { texts.add(text); }

        /**
         * Counts exact matches of "kind colour" built the same way add builds them, so an unknown
         * colour simply counts 0.
         */
        int count(String kind, int colorRes, Context ctx) {
            String key = kind + " " + Integer.toHexString(ContextCompat.getColor(ctx, colorRes));
            int n = 0;
            for (String op : ops) if (op.equals(key)) n++;
            return n;
        }
    }

    private RecordingCanvas draw(View view) {
        // EXACTLY specs fix the size whatever the view's own layout params ask for, so coordinate
        // checks such as x > 800 refer to a 1000 px width.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 300);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas;
    }

    /**
     * The first argument reads as minutes of the day: 545 is 09:05 and 1300 is 21:40, the labels
     * the panel tests expect.
     */
    private static List<MoodPressureFatigueInfo> day() {
        return Arrays.asList(new MoodPressureFatigueInfo(545, 2, 40, 30),
                new MoodPressureFatigueInfo(600, 1, 130, 150), new MoodPressureFatigueInfo(1300, 0, 70, 60));
    }

    @Test
    public void rateChartDrawsSevenPointsAndTheAlertLines() {
        DayRateChartView view = new DayRateChartView(ctx);
        DisplayMetrics dm = new DisplayMetrics();
        dm.widthPixels = 1080;
        dm.heightPixels = 1920;
        // The view is given 1080x1920 display metrics before any data is set.
        view.setCurrentPix(dm);
        view.SetInfo(new int[]{60, 72, 80, 95, 110, 150, 66});
        RecordingCanvas c = draw(view);
        // Seven values draw seven green points and the six lines that join them, plus one blue
        // path and one red path.
        assertEquals(7, c.count("circle", R.color.rate_line_green, ctx));
        assertEquals(6, c.count("line", R.color.rate_line_green, ctx));
        assertEquals(1, c.count("path", R.color.rate_line_blue, ctx));
        assertEquals(1, c.count("path", R.color.rate_line_red, ctx));
        assertTrue(c.texts.containsAll(Arrays.asList("100BPM", "50BPM")));

        // An all-zero week must draw nothing at all.
        view.SetInfo(new int[7]);
        assertTrue(draw(view).ops.isEmpty());
    }

    @Test
    public void sleepPanelDrawsTheStagesInTheirColours() {
        DaySleepPanelBarMainCywee view = new DaySleepPanelBarMainCywee(ctx);
        // A first draw with no data must not fail.
        draw(view);
        // The durations 60+30+60+30 add up to the 180 given first, and the start minutes run past
        // midnight: 1380 is 23:00 and 30 is 00:30.
        view.update(180, new int[]{60, 30, 60, 30}, new int[]{1, 0, 1, 2}, new int[]{1380, 1410, 30, 60});
        RecordingCanvas c = draw(view);
        assertTrue(c.count("rect", R.color.sleep_shallow, ctx) >= 2);
        assertTrue(c.count("rect", R.color.sleep_deep, ctx) >= 1);
        assertTrue(c.count("rect", R.color.sleep_active, ctx) >= 1);
        assertEquals(0, c.count("rect", R.color.color_00_05, ctx));
        // The exact list means only these two time labels are drawn.
        assertEquals(Arrays.asList("22:00", "1:00"), c.texts);

        // Null arrays are accepted and give one placeholder rect and a single 00:00 label.
        view.update(0, null, null, null);
        c = draw(view);
        assertEquals(1, c.count("rect", R.color.color_00_05, ctx));
        assertEquals(Arrays.asList("00:00"), c.texts);
    }

    @Test
    public void oxygenPanelMarksItsValue() {
        DayOxygenPanelBarMain view = new DayOxygenPanelBarMain(ctx);
        draw(view);
        view.update(50);
        RecordingCanvas half = draw(view);
        view.update(98);
        RecordingCanvas high = draw(view);
        assertEquals(1, high.count("circle", R.color.color_37ec, ctx));
        assertEquals(1, high.count("rect", R.color.color_37ec, ctx));
        // The marker moves right as the value grows, and 98 puts it past 800 of the 1000 px width.
        assertTrue(high.circleX.get(0) > half.circleX.get(0));
        assertTrue(high.circleX.get(0) > 800);
        assertEquals(Arrays.asList("0%", "100%"), high.texts);

        // At 0 no marker is drawn, only the two background rects.
        view.update(0);
        RecordingCanvas empty = draw(view);
        assertEquals(0, empty.count("circle", R.color.color_37ec, ctx));
        assertEquals(1, empty.count("rect", R.color.color_fc63_30, ctx));
        assertEquals(1, empty.count("rect", R.color.color_37ec_30, ctx));
    }

    @Test
    public void moodPressureFatiguePanelsDrawADaysList() {
        // These arrays are index-aligned: views[i] draws its bars in bars[i] and its empty slots
        // in slots[i].
        View[] views = {new DayPressurePanelBarMain(ctx), new DayMoodPanelWalkerBarMain(ctx), new DayFatiguePanelBarWalkerMain(ctx)};
        int[] bars = {R.color.color_5db2, R.color.color_9195, R.color.color_fc63};
        int[] slots = {R.color.color_5db2_40, R.color.color_9195_40, R.color.color_ffc0};
        for (int i = 0; i < views.length; i++) {
            draw(views[i]);
            update(views[i], day());
            RecordingCanvas c = draw(views[i]);
            // Three list entries give exactly three bars, drawn over more than ten slot rects.
            assertEquals(3, c.count("rect", bars[i], ctx));
            assertTrue(c.count("rect", slots[i], ctx) > 10);
            assertTrue(c.texts.containsAll(Arrays.asList("09:05", "21:40")));

            update(views[i], null);
            RecordingCanvas empty = draw(views[i]);
            assertEquals(0, empty.count("rect", bars[i], ctx));
            // With no data each of the three bar positions is drawn as a slot instead, so the slot
            // count rises by exactly 3.
            assertEquals(c.count("rect", slots[i], ctx) + 3, empty.count("rect", slots[i], ctx));
            assertFalse(empty.texts.contains("09:05"));
        }
    }

    /**
     * Calls update on the concrete panel type; any view that is neither a pressure nor a mood
     * panel is cast to the fatigue panel.
     */
    private static void update(View view, List<MoodPressureFatigueInfo> list) {
        if (view instanceof DayPressurePanelBarMain) ((DayPressurePanelBarMain) view).update(list);
        else if (view instanceof DayMoodPanelWalkerBarMain) ((DayMoodPanelWalkerBarMain) view).update(list);
        else ((DayFatiguePanelBarWalkerMain) view).update(list);
    }
}
