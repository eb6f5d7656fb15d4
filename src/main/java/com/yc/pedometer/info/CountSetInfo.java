package com.yc.pedometer.info;

/**
 * A step target chosen in CountSetDialog.
 */
public class CountSetInfo {
    private int count;

    public CountSetInfo(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
