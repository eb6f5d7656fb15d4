package com.yc.pedometer.column;

import android.app.Activity;

/**
 * Process-wide flags and the broadcast actions shared between the screens and the band link.
 */
public class GlobalVariable {
    public static String READ_BLE_VERSION_ACTION = "read_ble_version_action_gloryme";
    public static String READ_BATTERY_ACTION = "read_battery_action_gloryme";
    public static String TADAY_TASK_CHANGE_ACTION = "taday_task_change_action_gloryme";

    /** The foreground activity, kept by BaseActivity. */
    public static Activity currentActivity;

    /** 1 while a connection is being made. */
    public static int CONNECTION_STATUS = 0;
    /** True while no sync runs: commands are written at once, otherwise queued. */
    public static boolean SYNC_CLICK_ENABLE = true;
    /** True when the last message push to the band has finished. */
    public static boolean IS_MESSAGE_PUSH_FINISH_FLAG = true;
    public static boolean BP_CLICK_ENABLE = true;
    public static boolean BLE_UPDATE = false;
    public static boolean IS_BT3_PAIRING = false;
    public static boolean IS_MANUAL_UNBIND = false;
    public static boolean isManualDisconnect = false;
    public static boolean isPopupDialog = false;
    public static int rejectBluetoothTimes = 0;

    public static int localAPKVersion = 0;
    public static boolean IS_APK_HAS_NEW_VERSION = false;
    public static boolean IS_BLE_HAS_NEW_VERSION = false;
    public static boolean IS_CHANGE_INFO = false;
    public static boolean IS_TMALL_NICK_CHANGE = false;

    /** Days back from today shown by each day page; 0 is today. */
    public static int stepDayPageCount = 0;
    public static int sleepDayPageCount = 0;
    public static int rateDayPageCount = 0;
    public static int bpDayPageCount = 0;
    public static int menstruationDayPageCount = 0;
    public static boolean isMenstruationChange = false;
}
