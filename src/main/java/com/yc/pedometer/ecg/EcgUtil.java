/*
 * Holds one process-wide EcgAlgoAnalysis. Each decoded sample frame is returned to the caller and
 * also fed to that analysis, so the analysis sees frames in arrival order until
 * resetECGAlgoAnalysis clears it.
 */
package com.yc.pedometer.ecg;

import java.util.ArrayList;

public class EcgUtil {
    private static EcgUtil instance;
    private final EcgAlgoAnalysis mEcgRealTimeHrAnalysis = new EcgAlgoAnalysis();

    public static EcgUtil getInstance() {
        if (instance == null) {
            instance = new EcgUtil();
        }
        return instance;
    }

    /**
     * One sample frame: consecutive signed 16-bit big-endian samples as hex.
     */
    public ArrayList<Double> dealEcgSamplingData(String hex) {
        ArrayList<Double> values = new ArrayList<>();
        // Reads four hex digits per sample and drops any trailing partial group. The cast to short
        // makes FFFF become -1 and 7FFF become 32767.
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            values.add((double) (short) Integer.parseInt(hex.substring(i, i + 4), 16));
        }
        mEcgRealTimeHrAnalysis.addSamples(values);
        return values;
    }

    public EcgAlgoAnalysis getmEcgRealTimeHrAnalysis() {
        return mEcgRealTimeHrAnalysis;
    }

    public void resetECGAlgoAnalysis() {
        mEcgRealTimeHrAnalysis.reset();
    }
}
