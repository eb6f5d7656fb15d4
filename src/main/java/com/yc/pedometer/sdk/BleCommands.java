package com.yc.pedometer.sdk;

import java.util.UUID;

/**
 * The band's GATT layout and the first byte of each vendor frame the app sends or reads. A vendor
 * frame is a command byte followed by its payload; numbers in payloads are big-endian.
 */
public class BleCommands {
    public static final UUID SERVICE = UUID.fromString("d0c6a100-41e3-4c8a-9f0b-6e2a7c5d1b01");
    public static final UUID WRITE = UUID.fromString("d0c6a101-41e3-4c8a-9f0b-6e2a7c5d1b01");
    public static final UUID NOTIFY = UUID.fromString("d0c6a102-41e3-4c8a-9f0b-6e2a7c5d1b01");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /** Largest frame written or expected in one GATT packet. */
    public static final int MAX_FRAME = 20;

    /** App: [cmd] asks for the function list. Band: [cmd, first word number 1..8, words (4 bytes each)...]. */
    public static final byte FUNCTION_LIST = (byte) 0xA1;
    /** Band: [cmd, 0, list word] its quick switches; [cmd, 1, type (4 bytes), 1 open / 0 closed] a switch changed. */
    public static final byte QUICK_SWITCH = (byte) 0xA5;
    public static final byte QUICK_SWITCH_LIST = 0;
    public static final byte QUICK_SWITCH_CHANGE = 1;
    /** Band: [cmd, push display word 1, push display word 2]. */
    public static final byte PUSH_DISPLAY = (byte) 0xA6;
    /** Band: [cmd, steps, distance in metres, calories in kcal] (4 bytes each), today's activity. */
    public static final byte STEPS = (byte) 0xF1;
    /** App: [cmd, step length cm, weight kg, temperature unit 0 °C / 1 °F (, step target 4 bytes)]. */
    public static final byte STEP_LEN_WEIGHT = (byte) 0x74;
    /** App: [cmd, type 0, count, id, on 1 / off 0, hour, minute], one frame per timed blood-pressure test. */
    public static final byte BP_TIMED_TEST = (byte) 0x6C;
    /** App: [cmd] deletes all data on the band. */
    public static final byte FACTORY_RESET = (byte) 0xB5;
    /** App: [cmd, type, frame number, frame count, UTF-8 text part], one message split over frames. */
    public static final byte MESSAGE_PUSH = (byte) 0xC1;
    public static final int MESSAGE_PUSH_HEADER = 4;

    /**
     * Classic Bluetooth (BT3.0). App: [cmd, BT3_AGREEMENT] asks whether the band wants pairing;
     * [cmd, BT3_SWITCH, 1 on / 0 off]. Band: [cmd, BT3_PAIRING_REQUEST (, classic MAC 6 bytes)].
     */
    public static final byte BT3 = (byte) 0x3B;
    public static final byte BT3_AGREEMENT = 0;
    public static final byte BT3_SWITCH = 1;
    public static final byte BT3_PAIRING_REQUEST = 2;

    /**
     * ECG. App: [cmd, ECG_START]. Band: [cmd, ECG_STOPPED] / [cmd, ECG_START] (76), [cmd, ECG_SAMPLES,
     * samples as signed 16-bit] (78), [cmd, ECG_RESULT, 1 valid / 0 invalid, heart rate] (77),
     * [cmd, ECG_OFF] (79), [cmd, ECG_WORN] (80), [cmd, ECG_RATE, heart rate] live rate.
     */
    public static final byte ECG = (byte) 0x6B;
    public static final byte ECG_STOPPED = 0;
    public static final byte ECG_START = 1;
    public static final byte ECG_SAMPLES = 2;
    public static final byte ECG_RESULT = 3;
    public static final byte ECG_OFF = 4;
    public static final byte ECG_WORN = 5;
    public static final byte ECG_RATE = 6;

    /** First byte of the EL blood-pressure protocol's frames (BpElPressureProcessing). */
    public static final byte EL_BP = (byte) 0x55;

    /**
     * App: [cmd, code now, current, today highest, today lowest (°C, signed), PM2.5 (2 bytes), humidity %, UV,
     * then for each of the next 3 days: code, highest, lowest]. Codes as WeatherUtil groups them.
     */
    public static final byte WEATHER = (byte) 0xD1;

    /**
     * EL blood pressure, after EL_BP. App: [EL_BP, EL_BP_ACTIVATION, EL_BP_REQUEST_CODE] asks for the request
     * code; [EL_BP, EL_BP_ACTIVATION, EL_BP_ACTIVATION_CODE, code...] writes the activation code;
     * [EL_BP, EL_BP_MODEL, EL_BP_MODEL_SEGMENT, n, model bytes of segment n] (EL_BP_MODEL_SEGMENT_SIZE each),
     * [EL_BP, EL_BP_MODEL, EL_BP_OK] once all are sent; [EL_BP, EL_BP_PPG_SYNC or EL_BP_MIDDLE_SYNC,
     * EL_BP_OK / EL_BP_FAIL] the app's verdict on a stored-data checksum.
     */
    public static final byte EL_BP_PPG_SYNC = 2;
    public static final byte EL_BP_MIDDLE_SYNC = 3;
    public static final byte EL_BP_MODEL = 7;
    public static final byte EL_BP_ACTIVATION = 0x0E;
    public static final byte EL_BP_REQUEST_CODE = 0x40;
    public static final byte EL_BP_ACTIVATION_CODE = 0x58;
    public static final byte EL_BP_MODEL_SEGMENT = (byte) 0xFA;
    public static final byte EL_BP_OK = (byte) 0xFD;
    public static final byte EL_BP_FAIL = (byte) 0xFF;
    public static final int EL_BP_MODEL_SEGMENT_SIZE = 16;
}
