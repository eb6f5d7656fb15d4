/*
 * Drives the EL blood-pressure handling end to end through a FakeBand: each test pushes frames
 * with band.notify, then checks what a proxy listener registered with BpElPressureListenerManager
 * recorded and which frames the code wrote back. The proxy puts each call name in calls, with the
 * two arguments added for onElbpStatus, and the last argument array for each method in args, so
 * last() and arg() read the newest event. setUp binds and connects the band and clears its written
 * frames before registering, so only frames written during a test are seen. tearDown unregisters
 * the listener and resets GlobalVariable.SYNC_CLICK_ENABLE, which the activation test clears. The
 * stored-data tests share sync, which feeds the record packets and returns their XOR, and
 * checksum, which checks that the verdict is held back while the device is busy.
 */
package com.yc.pedometer.sdk.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.yc.pedometer.FakeBand;
import com.yc.pedometer.bpprotocol.el.bean.ElbpBleMiddleInfo;
import com.yc.pedometer.bpprotocol.el.bean.ElbpBlePpgInfo;
import com.yc.pedometer.bpprotocol.el.bean.ElbpMiddleDataInfo;
import com.yc.pedometer.bpprotocol.el.bean.ElbpPpgDataInfo;
import com.yc.pedometer.bpprotocol.el.bean.SinkModelBean;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.utils.DeviceBusyLockUtils;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.utils.SyncParameterUtils;
import com.yc.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.*;

/** EL blood-pressure frames from the band, to the listeners and back. */
@RunWith(RobolectricTestRunner.class)
public class BpElPressureTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private final Application app = ApplicationProvider.getApplicationContext();
    private FakeBand band;
    private final List<String> calls = new ArrayList<>();
    private final Map<String, Object[]> args = new HashMap<>();
    private final BpElPressureListenerManager.BpElPressureListener listener = (BpElPressureListenerManager.BpElPressureListener)
            Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{BpElPressureListenerManager.BpElPressureListener.class},
                    (p, m, a) -> {
                        // equals and hashCode are answered by identity. Otherwise they would be
                        // recorded as listener calls and return null, which throws when unboxed to
                        // boolean or int.
                        if (m.getName().equals("equals")) return p == a[0];
                        if (m.getName().equals("hashCode")) return System.identityHashCode(p);
                        // Only onElbpStatus carries its arguments in the recorded string, e.g.
                        // onElbpStatus(true,4); every other call is recorded by name alone.
                        calls.add(m.getName() + (m.getName().equals("onElbpStatus") ? "(" + a[0] + "," + a[1] + ")" : ""));
                        // Keeps only the latest arguments per method name, so a repeated callback
                        // overwrites the earlier one.
                        args.put(m.getName(), a);
                        return null;
                    });

    @Before
    public void setUp() {
        band = FakeBand.install(app, "EL Band", "11:22:33:44:55:66").bind().connect();
        band.clearWritten();
        BpElPressureListenerManager.getInstance().registerListener(listener);
    }

    @After
    public void tearDown() {
        BpElPressureListenerManager.getInstance().unregisterListener(listener);
        GlobalVariable.SYNC_CLICK_ENABLE = true;
    }

    private static byte[] f(int... v) {
        return FakeBand.bytes(v);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /**
     * ByteBuffer writes big-endian IEEE floats by default, e.g. 1.5f becomes 3F C0 00 00, which is
     * the layout these frames carry.
     */
    private static byte[] floats(float... v) {
        ByteBuffer b = ByteBuffer.allocate(4 * v.length);
        for (float x : v) b.putFloat(x);
        return b.array();
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been recorded yet.
     */
    private String last() {
        return calls.get(calls.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private <T> T arg(String method) {
        return (T) args.get(method)[0];
    }

    @Test
    public void measurementStartLiveMiddleValuesAndStops() {
        band.notify(f(0x55, 17, 0));
        assertEquals("onElbpStatus(true,4)", last());
        assertFalse(GlobalVariable.BP_CLICK_ENABLE);
        band.notify(f(0x55, 17, 1));
        assertEquals("onElbpStatus(true,5)", last());
        band.notify(cat(f(0x55, 17, 1, 1), floats(1.5f, -2.25f)));
        band.notify(cat(f(0x55, 17, 0, 2), floats(80.5f)));
        band.notify(f(0x55, 0, 0));
        // The last onElbpMiddleRealTime list holds both live frames in arrival order, with the
        // floats widened to double.
        List<ElbpMiddleDataInfo> live = arg("onElbpMiddleRealTime");
        assertEquals(2, live.size());
        assertEquals(Arrays.asList(1.5, -2.25), live.get(0).getMiddleValues());
        assertEquals(1, live.get(0).getDataState());
        assertEquals(0, live.get(1).getDataState());
        assertEquals(Arrays.asList(80.5), live.get(1).getMiddleValues());
        assertEquals("onElbpStatus(true,6)", last());
        assertTrue(GlobalVariable.BP_CLICK_ENABLE);

        // Pairs of stop byte and expected status code. Each round starts again with 17,0, so the
        // click flag is cleared before the stop sets it again.
        int[][] stops = {{1, 8}, {2, 9}, {3, 10}, {0xFD, 7}};
        for (int[] s : stops) {
            band.notify(f(0x55, 17, 0));
            band.notify(f(0x55, 0, s[0]));
            assertEquals("onElbpStatus(true," + s[1] + ")", last());
            assertTrue(GlobalVariable.BP_CLICK_ENABLE);
        }
    }

    @Test
    public void livePpgSamplesAreSigned24Bit() {
        // Serial 01 02 is 258 read big-endian, and length 6 means two 3-byte samples: FF FF FE
        // sign-extends to -2 and 00 00 10 is 16. The trailing 0x80 lies past the length and is not
        // a sample.
        band.notify(f(0x55, 1, 0x01, 0x02, 6, 0xFF, 0xFF, 0xFE, 0x00, 0x00, 0x10, 0x80));
        ElbpPpgDataInfo info = arg("onElbpPpgRealTime");
        assertEquals(258, info.getSerialNum());
        assertEquals(6, info.getDataLength());
        assertEquals(Arrays.asList(-2, 16), info.getPpgValues());
    }

    /** Record 1 in two packets, record 2 in one; returns their XOR. */
    private int sync(int cmd, byte[] record1, byte[] record2) {
        // Each packet is 0x55, cmd, 2 and the record index. The first packet of a record adds six
        // bytes that the parser turns into its start date string, while record 1's second packet
        // has only the index bytes before the rest of its data.
        byte[][] packets = {cat(f(0x55, cmd, 2, 1, 0x07, 0xEA, 12, 17, 8, 30), Arrays.copyOf(record1, 10)),
                cat(f(0x55, cmd, 2, 1), Arrays.copyOfRange(record1, 10, record1.length)),
                cat(f(0x55, cmd, 2, 2, 0x07, 0xEA, 12, 18, 9, 5), record2)};
        int crc = 0;
        for (byte[] p : packets) {
            band.notify(p);
            // The XOR starts at index 2, leaving out the 0x55 and the command byte. It is masked
            // to 0..255 because bytes sign-extend.
            for (int i = 2; i < p.length; i++) crc ^= p[i];
        }
        assertEquals(cmd == 2 ? "onElbpPpgDataSyncing" : "onElbpMiddleDataSyncing", last());
        return crc & 0xFF;
    }

    /**
     * The band's checksum frame (0xFD, crc) gets no answer while DeviceBusyLockUtils reports busy,
     * so nothing is written after 100 ms idle. Once busy is cleared, the verdict appears: 0xFD
     * when the checksum matches, 0xFF when it does not.
     */
    private void checksum(int cmd, int crc, int verdict) {
        DeviceBusyLockUtils.getInstance().setDeviceBusy(true);
        band.notify(f(0x55, cmd, 0xFD, crc));
        FakeBand.idleFor(100);
        assertTrue(band.writtenFrames().isEmpty());
        DeviceBusyLockUtils.getInstance().setDeviceBusy(false);
        FakeBand.idleFor(40);
        assertArrayEquals(f(0x55, cmd, verdict), band.lastWritten());
        band.clearWritten();
    }

    @Test
    public void storedPpgSyncIsCheckedAnsweredAndParsedIn48ByteBlocks() {
        // 48 bytes are 16 samples of 3 bytes: the first is FF FF FE = -2 and the last ends in byte
        // 47 = 7. r2's 100 bytes give two full blocks (96 bytes) and the 4 left over are dropped.
        // Byte 5 is the low byte of its second sample, 9.
        byte[] r1 = new byte[48];
        r1[0] = (byte) 0xFF;
        r1[1] = (byte) 0xFF;
        r1[2] = (byte) 0xFE;
        r1[47] = 7;
        byte[] r2 = new byte[100];
        r2[5] = 9;
        int crc = sync(2, r1, r2);
        checksum(2, crc, 0xFD);
        band.notify(f(0x55, 2, 0xFD));
        List<ElbpBlePpgInfo> recs = arg("onElbpPpgDataSyncSuccess");
        assertEquals(2, recs.size());
        assertEquals("202612170830", recs.get(0).getStartDate());
        assertEquals(1, recs.get(0).getPpgDataList().size());
        assertEquals(16, recs.get(0).getPpgDataList().get(0).size());
        assertEquals(-2, (int) recs.get(0).getPpgDataList().get(0).get(0));
        assertEquals(7, (int) recs.get(0).getPpgDataList().get(0).get(15));
        assertEquals("202612180905", recs.get(1).getStartDate());
        assertEquals(2, recs.get(1).getPpgDataList().size());
        assertEquals(9, (int) recs.get(1).getPpgDataList().get(0).get(1));

        crc = sync(2, r1, r2);
        // Flipping the low bit makes the checksum mismatch, so the code answers 0xFF. The band's
        // own 0xFF then ends in onElbpPpgDataSyncFail.
        checksum(2, crc ^ 1, 0xFF);
        band.notify(f(0x55, 2, 0xFF));
        assertEquals("onElbpPpgDataSyncFail", last());
    }

    @Test
    public void storedMiddleSyncIsCheckedAnsweredAndParsedIn32ByteBlocks() {
        byte[] r1 = floats(1, 2, 3, 4, 5, 6, 7, 8);
        // Record 2 is 32 bytes of floats plus 6 spare bytes, so 38 / 32 gives one block and the
        // remainder is dropped; 16.5 is its eighth value.
        byte[] r2 = cat(floats(9, 10, 11, 12, 13, 14, 15, 16.5f), new byte[6]);
        int crc = sync(3, r1, r2);
        checksum(3, crc, 0xFD);
        band.notify(f(0x55, 3, 0xFD));
        List<ElbpBleMiddleInfo> recs = arg("onElbpMiddleDataSyncSuccess");
        assertEquals(2, recs.size());
        assertEquals(Arrays.asList(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0), recs.get(0).getMiddleDataList().get(0));
        assertEquals(1, recs.get(1).getMiddleDataList().size());
        assertEquals(16.5, recs.get(1).getMiddleDataList().get(0).get(7), 0);
        band.notify(f(0x55, 3, 0xFF));
        assertEquals("onElbpMiddleDataSyncFail", last());
    }

    @Test
    public void activationAsksForTheRequestCodeAndTheServerRefuses() throws Exception {
        byte[] query = f(0x55, 0x0E, 0x40);
        // With no sync running, a 13,0xFF frame makes the code ask the band for the request code
        // with 0x0E,0x40.
        band.notify(f(0x55, 13, 0xFF));
        assertArrayEquals(query, band.lastWritten());

        // With SYNC_CLICK_ENABLE false, the same frame writes 0x6B,1 instead, and the command
        // index list afterwards holds only 177, not the 57 added here.
        GlobalVariable.SYNC_CLICK_ENABLE = false;
        SyncParameterUtils.getInstance(app).addCommandIndex(57);
        band.clearWritten();
        band.notify(f(0x55, 13, 0xFF));
        assertArrayEquals(f(0x6B, 1), band.lastWritten());
        assertEquals(Arrays.asList(177), SyncParameterUtils.getInstance(app).getCommandIndex());

        band.clearWritten();
        band.notify(cat(f(0x55, 0x0E, 0x40), "REQ-7".getBytes("US-ASCII")));
        StandInRule.waitFor(() -> standIn.read("activations.txt").contains("REQ-7"));
        // Gives the server response time to be handled after the request is logged, then drains
        // the main looper before checking.
        Thread.sleep(300);
        FakeBand.idle();
        assertEquals("", SPUtil.getInstance().getMoodActivationCodeSp());
        assertTrue(band.writtenFrames().isEmpty());

        // A 0x58 frame makes the code contact the server again, so the log gains
        // activation_code_hex, and then re-send the request-code query.
        band.notify(f(0x55, 0x0E, 0x58, 0x11, 0xFD));
        StandInRule.waitFor(() -> standIn.read("activations.txt").contains("activation_code_hex"));
        assertArrayEquals(query, band.lastWritten());
    }

    @Test
    public void calibrationModelSegmentsAndChecksum() {
        // 40 model bytes are stored as uppercase hex in SinkModelBean; the test also keeps their
        // XOR, masked to a byte below.
        byte[] model = new byte[40];
        for (int i = 0; i < model.length; i++) model[i] = (byte) (i * 7 + 3);
        StringBuilder hex = new StringBuilder();
        int crc = 0;
        for (byte b : model) {
            hex.append(String.format("%02X", b));
            crc ^= b;
        }
        SinkModelBean bean = new SinkModelBean();
        bean.setSinkModel(hex.toString());
        SPUtil.getInstance().setElSinkModel(bean);

        // Acknowledging segment n (after 0xFA) brings segment n+1 in reply: bytes 16..32, then
        // only 8 bytes (32..40). After segment 2 the code sends 0x55,7,0xFD.
        band.notify(f(0x55, 7, 0xFA, 0));
        assertArrayEquals(cat(f(0x55, 7, 0xFA, 1), Arrays.copyOfRange(model, 16, 32)), band.lastWritten());
        band.notify(f(0x55, 7, 0xFA, 1));
        assertArrayEquals(cat(f(0x55, 7, 0xFA, 2), Arrays.copyOfRange(model, 32, 40)), band.lastWritten());
        band.notify(f(0x55, 7, 0xFA, 2));
        assertArrayEquals(f(0x55, 7, 0xFD), band.lastWritten());

        // A checksum that differs from the XOR of all 40 bytes gives status (false,19) and leaves
        // isHasSend false; the matching one gives (true,19) and marks the model sent.
        band.notify(f(0x55, 7, 0xFD, (crc & 0xFF) ^ 0x10));
        assertEquals("onElbpStatus(false,19)", last());
        assertFalse(SPUtil.getInstance().getElSinkModel().isHasSend());
        band.notify(f(0x55, 7, 0xFD, crc & 0xFF));
        assertEquals("onElbpStatus(true,19)", last());
        assertTrue(SPUtil.getInstance().getElSinkModel().isHasSend());
    }

    @Test
    public void debugModeSamplingQueryAndAcknowledgements() {
        // Triples of command, value byte and expected status code.
        int[][] cases = {{238, 0x11, 11}, {238, 0, 12}, {170, 0x11, 1}, {170, 0, 2}, {4, 0, 13}, {5, 0, 14}};
        for (int[] c : cases) {
            band.notify(f(0x55, c[0], c[1]));
            assertEquals("onElbpStatus(true," + c[2] + ")", last());
        }
        // After unregistering, a command-4 frame reaches no listener.
        BpElPressureListenerManager.getInstance().unregisterListener(listener);
        calls.clear();
        band.notify(f(0x55, 4));
        assertTrue(calls.isEmpty());
    }
}
