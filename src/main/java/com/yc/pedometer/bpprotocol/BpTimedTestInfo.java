/*
 * A plain holder for one timed blood-pressure test. The id is fixed in the constructor, while the
 * status, hour and minute can be changed later.
 */
package com.yc.pedometer.bpprotocol;

/**
 * One timed blood-pressure test of the band: status 1 is on, 0 off.
 */
public class BpTimedTestInfo {
    private int timedTestId;
    private int timedTestStatus;
    /**
     * Hour and minute are not range-checked here; BpTimedAddActivity's pickers keep them within
     * 0–23 and 0–59.
     */
    private int hour;
    private int minute;

    public BpTimedTestInfo(int timedTestId, int timedTestStatus, int hour, int minute) {
        this.timedTestId = timedTestId;
        this.timedTestStatus = timedTestStatus;
        this.hour = hour;
        this.minute = minute;
    }

    public int getTimedTestId() {
        return timedTestId;
    }

    public int getTimedTestStatus() {
        return timedTestStatus;
    }

    public void setTimedTestStatus(int timedTestStatus) {
        this.timedTestStatus = timedTestStatus;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
