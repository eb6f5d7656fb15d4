package com.yc.pedometer.bpprotocol.el.bean;

import java.util.List;

/**
 * One middle-value record stored on the band: its start time (yyyyMMddHHmm), the raw bytes and the
 * parsed 32-byte blocks of eight floats each.
 */
public class ElbpBleMiddleInfo {
    private String startDate;
    private byte[] middleData;
    private List<List<Double>> middleDataList;

    public ElbpBleMiddleInfo(String startDate, byte[] middleData) {
        this.startDate = startDate;
        this.middleData = middleData;
    }

    public String getStartDate() {
        return startDate;
    }

    public byte[] getMiddleData() {
        return middleData;
    }

    public List<List<Double>> getMiddleDataList() {
        return middleDataList;
    }

    public void setMiddleDataList(List<List<Double>> middleDataList) {
        this.middleDataList = middleDataList;
    }
}
