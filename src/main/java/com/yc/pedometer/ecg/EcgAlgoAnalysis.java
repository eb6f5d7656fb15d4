package com.yc.pedometer.ecg;

import java.util.Arrays;
import java.util.List;

/**
 * Real-time heart rate: R peaks are found on the moving-window energy of the signal's slope,
 * against a threshold that follows the recent peak energy; the mean of the last RR intervals
 * gives beats per minute.
 */
public class EcgAlgoAnalysis {
    /** Samples per second the band sends during an ECG test. */
    public static final int SAMPLE_RATE = 90;
    private static final int WINDOW = SAMPLE_RATE * 80 / 1000;
    private static final int REFRACTORY = SAMPLE_RATE / 4;
    private static final int MAX_RR = SAMPLE_RATE * 2;
    private static final double DECAY = Math.pow(0.5, 1.0 / (2 * SAMPLE_RATE));
    private static final double THRESHOLD = 0.4;

    private RTHrCallBack mListener;
    private final double[] window = new double[WINDOW];
    private final int[] rr = new int[4];
    private double x1, x2, energy, peakLevel;
    private boolean above;
    private int pos, lastBeat, rrCount, rrNext;

    public EcgAlgoAnalysis() {
        reset();
    }

    public void setListener(RTHrCallBack listener) {
        mListener = listener;
    }

    public void reset() {
        Arrays.fill(window, 0);
        energy = peakLevel = 0;
        above = false;
        pos = 0;
        lastBeat = -1;
        rrCount = rrNext = 0;
    }

    public void addSamples(List<Double> samples) {
        for (Double s : samples) {
            process(s);
        }
    }

    private void process(double x) {
        if (pos == 0) {
            x1 = x2 = x;
        }
        double slope = x - x2;
        x2 = x1;
        x1 = x;
        double e = slope * slope;
        energy += e - window[pos % WINDOW];
        window[pos % WINDOW] = e;
        pos++;
        peakLevel = Math.max(peakLevel * DECAY, energy);
        boolean nowAbove = energy > peakLevel * THRESHOLD;
        // The first second only learns the peak level.
        if (nowAbove && !above && pos > SAMPLE_RATE && (lastBeat < 0 || pos - lastBeat > REFRACTORY)) {
            onBeat(pos);
        }
        above = nowAbove;
    }

    private void onBeat(int at) {
        if (lastBeat >= 0 && at - lastBeat <= MAX_RR) {
            rr[rrNext] = at - lastBeat;
            rrNext = (rrNext + 1) % rr.length;
            if (rrCount < rr.length) rrCount++;
            int sum = 0;
            for (int i = 0; i < rrCount; i++) sum += rr[i];
            if (mListener != null) {
                mListener.sendValue(Math.round(60f * SAMPLE_RATE * rrCount / sum));
            }
        }
        lastBeat = at;
    }
}
