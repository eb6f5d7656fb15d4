package com.yc.pedometer.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.yc.pedometer.FakeBand;
import com.yc.pedometer.utils.SPUtil;
import com.yc.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BpElActivationTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void bandRequestCodeGoesToLicenceServerWhichRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeBand band = FakeBand.install(app, "TM01 Band", "11:22:33:44:55:66").bind().connect();
        band.clearWritten();
        byte[] code = "REQ-0042".getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[3 + code.length];
        frame[0] = 0x55;
        frame[1] = 0x0E;
        frame[2] = 0x40;
        System.arraycopy(code, 0, frame, 3, code.length);
        band.notify(frame);

        StandInRule.waitFor(() -> standIn.read("activations.txt").contains("\"request_code\":\"REQ-0042\""));
        StandInRule.waitFor(() -> ShadowLog.getLogsForTag("LogBp").stream().anyMatch(l -> l.msg.startsWith("bp/activation status=false")));
        Thread.sleep(200); // the client's thread hands the refusal to the listener right after logging it
        FakeBand.idle();
        assertEquals("", SPUtil.getInstance().getMoodActivationCodeSp());
        assertTrue(band.writtenFrames().isEmpty());
    }
}
