package com.yc.pedometer.bpprotocol.el.bean;

import java.util.List;

/**
 * One live PPG packet: its serial number, the length the band gave and the signed 24-bit samples.
 */
public class ElbpPpgDataInfo {
    private int serialNum;
    private int dataLength;
    private List<Integer> ppgValues;

    public ElbpPpgDataInfo(int serialNum, int dataLength, List<Integer> ppgValues, byte[] rawData) {
        this.serialNum = serialNum;
        this.dataLength = dataLength;
        this.ppgValues = ppgValues;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public int getDataLength() {
        return dataLength;
    }

    public List<Integer> getPpgValues() {
        return ppgValues;
    }
}
