package com.yc.pedometer.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EcgUtilTest {

    /** n samples of a synthetic ECG at the band's rate from sample start, as the band's hex. */
    static String ecgHex(int start, int n, int bpm) {
        StringBuilder sb = new StringBuilder();
        double period = 60.0 / bpm;
        for (int k = start; k < start + n; k++) {
            double p = (k / (double) EcgAlgoAnalysis.SAMPLE_RATE) % period;
            double v = -300 + 1200 * Math.exp(-Math.pow((p - 0.2) / 0.02, 2)) - 150 * Math.exp(-Math.pow((p - 0.24) / 0.015, 2))
                    + 250 * Math.exp(-Math.pow((p - 0.45) / 0.06, 2)) + 20 * Math.sin(k * 1.7);
            sb.append(String.format("%04X", ((int) Math.round(v)) & 0xFFFF));
        }
        return sb.toString();
    }

    private static List<Integer> feed(int seconds, int bpm) {
        final List<Integer> rates = new ArrayList<>();
        EcgUtil.getInstance().getmEcgRealTimeHrAnalysis().setListener(new RTHrCallBack() {
            @Override
            public void sendValue(int value) {
                rates.add(value);
            }
        });
        for (int k = 0; k < seconds * EcgAlgoAnalysis.SAMPLE_RATE; k += 9) {
            EcgUtil.getInstance().dealEcgSamplingData(ecgHex(k, 9, bpm));
        }
        return rates;
    }

    @Test
    public void samplesAreSigned16BitBigEndian() {
        assertEquals(Arrays.asList(-200.0, 100.0, 32767.0, -32768.0),
                EcgUtil.getInstance().dealEcgSamplingData("FF3800647FFF8000"));
    }

    @Test
    public void beatsGiveTheRateAndResetStartsAfresh() {
        EcgUtil.getInstance().resetECGAlgoAnalysis();
        List<Integer> rates = feed(10, 75);
        assertTrue(rates.size() >= 8);
        for (int r : rates) assertEquals(75, r, 2);

        EcgUtil.getInstance().resetECGAlgoAnalysis();
        rates = feed(6, 120);
        assertTrue(rates.size() >= 6);
        assertEquals(120, rates.get(0), 3);
    }
}
