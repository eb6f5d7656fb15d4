/*
 * Turns each app request into a byte array whose first byte is a BleCommands code and passes it to
 * writeFrame, which hands it to the bound BluetoothLeService or logs and drops it. The values come
 * from the caller or from stored state: the profile and settings in SPUtil, the timed
 * blood-pressure tests in UTESQLOperate, and the EL calibration model saved as hex. putInt packs
 * multi-byte numbers big-endian, the inverse of DataProcessing.getInt. Weather sync runs on its
 * own thread: it stores the fetched forecast, writes it to the band and reports the outcome by
 * broadcast.
 */
package com.yc.pedometer.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.yc.pedometer.bpprotocol.BpTimedTestInfo;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.info.SevenDayWeatherInfo;
import com.yc.pedometer.log.LogConnect;
import com.yc.pedometer.log.LogWeather;
import com.yc.pedometer.utils.GBUtils;
import com.yc.pedometer.utils.NetworkUtils;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.weather.CityInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the app's commands as vendor frames (BleCommands) and hands them to the band link, which
 * writes them one at a time.
 */
public class WriteCommandToBLE {
    private static WriteCommandToBLE instance;
    private final Context mContext;

    private WriteCommandToBLE(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized WriteCommandToBLE getInstance(Context context) {
        if (instance == null) {
            instance = new WriteCommandToBLE(context);
        }
        return instance;
    }

    /** Queues one frame to the band's write characteristic; dropped when no band is connected. */
    public void writeFrame(byte[] frame) {
        // The service is looked up on every call, so a service bound later is picked up without
        // recreating this singleton.
        BluetoothLeService service = BLEServiceOperate.getInstance(mContext).getBleService();
        if (service == null) {
            LogConnect.i("BLE service not bound, frame dropped");
            return;
        }
        service.writeFrame(frame);
    }

    private boolean isConnected() {
        BluetoothLeService service = BLEServiceOperate.getInstance(mContext).getBleService();
        // Requires both a bound service and a live connection; writeFrame by itself checks only
        // for the service.
        return service != null && service.isConnected();
    }

    /**
     * Writes value big-endian over four bytes, so 10000 becomes 00 00 27 10.
     */
    private static void putInt(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 24);
        b[at + 1] = (byte) (value >> 16);
        b[at + 2] = (byte) (value >> 8);
        b[at + 3] = (byte) value;
    }

    /** Step length and weight from the profile, the temperature unit, and with withTarget the step target. */
    public void sendStepLenAndWeightToBLE(boolean withTarget) {
        SPUtil sp = SPUtil.getInstance();
        // Height times 415 when getPersonageGender is true, otherwise 413, divided by 1000 with
        // integer division: a height of 170 with true gives 70550 / 1000 = 70.
        int stepLength = sp.getPersonageHeight() * (sp.getPersonageGender() ? 415 : 413) / 1000;
        byte[] frame = new byte[withTarget ? 8 : 4];
        frame[0] = BleCommands.STEP_LEN_WEIGHT;
        // Each byte cast keeps only the low 8 bits of its value.
        frame[1] = (byte) stepLength;
        frame[2] = (byte) sp.getPersonageWeight();
        frame[3] = (byte) sp.getTemperatureUnitStatus();
        if (withTarget) {
            int target;
            try {
                // An empty or non-numeric target is sent as 0.
                target = Integer.parseInt(sp.getTodayStepsTarget().trim());
            } catch (NumberFormatException e) {
                target = 0;
            }
            putInt(frame, 4, target);
        }
        writeFrame(frame);
    }

    public void startEcgTest() {
        writeFrame(new byte[]{BleCommands.ECG, BleCommands.ECG_START});
    }

    /** type 0 sends the stored timed blood-pressure tests, one frame each. */
    public void syncBpProtocol(int type) {
        List<BpTimedTestInfo> list = UTESQLOperate.getInstance(mContext).queryBpTimedTestAll();
        for (BpTimedTestInfo info : list) {
            // Each frame repeats type and the list size, followed by one test's id, status, hour
            // and minute; an empty table sends nothing.
            writeFrame(new byte[]{BleCommands.BP_TIMED_TEST, (byte) type, (byte) list.size(), (byte) info.getTimedTestId(),
                    (byte) info.getTimedTestStatus(), (byte) info.getHour(), (byte) info.getMinute()});
        }
    }

    public void sendBt3AgreementCommand() {
        writeFrame(new byte[]{BleCommands.BT3, BleCommands.BT3_AGREEMENT});
    }

    public void openDeviceBt3(boolean open) {
        writeFrame(new byte[]{BleCommands.BT3, BleCommands.BT3_SWITCH, (byte) (open ? 1 : 0)});
    }

    public void deleteDevicesAllData() {
        writeFrame(new byte[]{BleCommands.FACTORY_RESET});
    }

    /**
     * One message to the band (type: 1 QQ, 2 WeChat, 4 other apps, else the app's code), its UTF-8 text
     * split over frames; IS_MESSAGE_PUSH_FINISH_FLAG is false until the band acknowledged the last.
     */
    public void sendMessagePush(int type, String text) {
        // When the band is not connected, nothing is sent and the finish flag is left as it was.
        if (!isConnected()) return;
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int part = BleCommands.MAX_FRAME - BleCommands.MESSAGE_PUSH_HEADER;
        // The frame count is the ceiling of the byte length over part, clamped between 1 and 127.
        // Text 2.5 parts long gives 3 frames, empty text still sends one header-only frame, and
        // bytes beyond 127 parts are not sent.
        int count = Math.max(1, Math.min(127, (data.length + part - 1) / part));
        GlobalVariable.IS_MESSAGE_PUSH_FINISH_FLAG = false;
        for (int i = 0; i < count; i++) {
            // The min clamps keep both ends inside the data, so the last chunk can be shorter and
            // empty text copies nothing.
            byte[] chunk = Arrays.copyOfRange(data, Math.min(i * part, data.length), Math.min((i + 1) * part, data.length));
            byte[] frame = new byte[BleCommands.MESSAGE_PUSH_HEADER + chunk.length];
            frame[0] = BleCommands.MESSAGE_PUSH;
            frame[1] = (byte) type;
            // Bytes 2 and 3 carry this frame's index, counted from 0, and the total count.
            frame[2] = (byte) i;
            frame[3] = (byte) count;
            System.arraycopy(chunk, 0, frame, BleCommands.MESSAGE_PUSH_HEADER, chunk.length);
            writeFrame(frame);
        }
    }

    /**
     * On its own thread: GET weather?city=&lat=&lon= from the server, whose answer is the stored forecast's
     * JSON (SevenDayWeatherInfo's fields, temperatures in °C, updateTime in ms). Stores it, remembers the
     * city, writes it to the band when connected and sends "get_weather_ok_action_gloryme"; on any failure
     * "get_weather_fail_action_gloryme" with code 1 (network/server) or 2 (bad answer) and the reason.
     */
    public void syncWeatherToBLE(final CityInfo cityInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("get_weather_ok_action_gloryme").setPackage(mContext.getPackageName());
                try {
                    // Falls back to the leader name when the city name is empty.
                    String city = TextUtils.isEmpty(cityInfo.getCityZh()) ? cityInfo.getLeaderZh() : cityInfo.getCityZh();
                    String json = NetworkUtils.request("GET", "weather?city=" + URLEncoder.encode(city, "UTF-8")
                            + "&lat=" + cityInfo.getGpsLat() + "&lon=" + cityInfo.getGpsLon(), null, null);
                    SevenDayWeatherInfo info = new Gson().fromJson(json, SevenDayWeatherInfo.class);
                    // An answer that parses but lacks today's date counts as a bad answer and is
                    // reported with code 2.
                    if (info == null || info.getTodayDate() == null) {
                        throw new JsonParseException("no forecast: " + json);
                    }
                    UTESQLOperate.getInstance(mContext).saveSevenDayWeather(info);
                    // The city is remembered only after the forecast has been stored.
                    SPUtil.getInstance().setLastCityInfo(cityInfo);
                    if (isConnected()) {
                        // weatherCode can throw here, after the forecast is stored, so the
                        // forecast stays saved while the failure broadcast is sent.
                        writeFrame(weatherFrame(info));
                    }
                } catch (IOException | RuntimeException e) {
                    LogWeather.i("syncWeatherToBLE failed: " + e);
                    intent.setAction("get_weather_fail_action_gloryme");
                    // JsonParseException and other runtime errors give code 2; an IOException from
                    // the request or the URL encoding gives code 1.
                    intent.putExtra("get_weather_error_code_key", e instanceof IOException ? 1 : 2);
                    intent.putExtra("get_weather_error_des_key", e.getMessage());
                }
                // The intent starts as a success and only its action changes on failure, so one
                // broadcast is sent whether the sync worked or not.
                mContext.sendBroadcast(intent);
            }
        }).start();
    }

    private static byte[] weatherFrame(SevenDayWeatherInfo w) {
        // The frame is 18 bytes: the current code, the current, max and min temperatures, PM2.5 as
        // two bytes with the high byte first, humidity and UV, then code, max and min for each of
        // the next three days. A temperature of -5 is sent as 0xFB.
        return new byte[]{BleCommands.WEATHER, weatherCode(w.getNowWeatherCode()), (byte) w.getTodayTmpCurrent(),
                (byte) w.getTodayTmpMax(), (byte) w.getTodayTmpMin(), (byte) (w.getTodayPm25() >> 8), (byte) w.getTodayPm25(),
                (byte) w.getHum(), (byte) w.getUv(),
                weatherCode(w.getSecondDayWeatherCode()), (byte) w.getSecondDayTmpMax(), (byte) w.getSecondDayTmpMin(),
                weatherCode(w.getThirdDayWeatherCode()), (byte) w.getThirdDayTmpMax(), (byte) w.getThirdDayTmpMin(),
                weatherCode(w.getFourthDayWeatherCode()), (byte) w.getFourthDayTmpMax(), (byte) w.getFourthDayTmpMin()};
    }

    /** 99 (unknown) when there is no code. */
    private static byte weatherCode(String code) {
        // A non-numeric code throws NumberFormatException, and the parsed number keeps only its
        // low 8 bits.
        return (byte) (TextUtils.isEmpty(code) ? 99 : Integer.parseInt(code));
    }

    public void setBpActivationCode(byte[] code) {
        // Three header bytes followed by the code as given; an empty code sends the header alone.
        byte[] frame = new byte[3 + code.length];
        frame[0] = BleCommands.EL_BP;
        frame[1] = BleCommands.EL_BP_ACTIVATION;
        frame[2] = BleCommands.EL_BP_ACTIVATION_CODE;
        System.arraycopy(code, 0, frame, 3, code.length);
        writeFrame(frame);
    }

    public void queryBpRequestCode() {
        writeFrame(new byte[]{BleCommands.EL_BP, BleCommands.EL_BP_ACTIVATION, BleCommands.EL_BP_REQUEST_CODE});
    }

    /** Segment n (from 0) of the stored calibration model; past its end, the "all sent" frame. */
    public void sendElbsCalibrationModelDataSegments(int n) {
        byte[] model = elSinkModelBytes();
        // Segment n starts at n times the segment size and ends where the next segment starts.
        // With a model 2.5 segments long, n 0 and 1 are full, n 2 is half, and n 3 sends the end
        // frame.
        int from = n * BleCommands.EL_BP_MODEL_SEGMENT_SIZE;
        if (from >= model.length) {
            writeFrame(new byte[]{BleCommands.EL_BP, BleCommands.EL_BP_MODEL, BleCommands.EL_BP_OK});
            return;
        }
        byte[] part = Arrays.copyOfRange(model, from, Math.min(from + BleCommands.EL_BP_MODEL_SEGMENT_SIZE, model.length));
        byte[] frame = new byte[4 + part.length];
        frame[0] = BleCommands.EL_BP;
        frame[1] = BleCommands.EL_BP_MODEL;
        frame[2] = BleCommands.EL_BP_MODEL_SEGMENT;
        // The segment index is sent as one byte.
        frame[3] = (byte) n;
        System.arraycopy(part, 0, frame, 4, part.length);
        writeFrame(frame);
    }

    /** XOR of the calibration model's bytes, 0..255. */
    public int getElbsCalibrationModelCrc() {
        int crc = 0;
        for (byte b : elSinkModelBytes()) {
            // Bytes are sign-extended to int, but the high bits are masked off below, so the
            // result equals the XOR of the unsigned bytes: 0x12 and 0x34 give 0x26, and an empty
            // model gives 0.
            crc ^= b;
        }
        return crc & 0xFF;
    }

    private byte[] elSinkModelBytes() {
        // The stored hex is read and decoded again on each call, so both the segments and the
        // checksum follow the latest saved model.
        return GBUtils.getInstance().hexStringToBytes(SPUtil.getInstance().getElSinkModel().getSinkModel());
    }

    public void sendDeviceElbpPpgDataCrcResults(boolean ok) {
        // Answers the band's PPG sync check with a single OK or FAIL byte.
        writeFrame(new byte[]{BleCommands.EL_BP, BleCommands.EL_BP_PPG_SYNC, ok ? BleCommands.EL_BP_OK : BleCommands.EL_BP_FAIL});
    }

    public void sendDeviceElbpMiddleDataCrcResults(boolean ok) {
        writeFrame(new byte[]{BleCommands.EL_BP, BleCommands.EL_BP_MIDDLE_SYNC, ok ? BleCommands.EL_BP_OK : BleCommands.EL_BP_FAIL});
    }
}
