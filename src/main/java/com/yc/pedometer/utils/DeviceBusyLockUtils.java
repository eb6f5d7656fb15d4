package com.yc.pedometer.utils;

/**
 * True from a GATT operation's start until the band acknowledges it; the band link starts the next
 * operation only when it is false.
 */
public class DeviceBusyLockUtils {
    private static DeviceBusyLockUtils instance;
    private volatile boolean deviceBusy = false;

    public static synchronized DeviceBusyLockUtils getInstance() {
        if (instance == null) {
            instance = new DeviceBusyLockUtils();
        }
        return instance;
    }

    public boolean getDeviceBusy() {
        return deviceBusy;
    }

    public void setDeviceBusy(boolean busy) {
        deviceBusy = busy;
    }
}
