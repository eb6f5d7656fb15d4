/*
 * An immutable holder for a packet's serial number, validity flag and values. The raw bytes passed
 * to the constructor are not kept.
 */
package com.yc.pedometer.bpprotocol.el.bean;

import java.util.List;

/**
 * One live middle-value packet of an EL blood-pressure measurement.
 */
public class ElbpMiddleDataInfo {
    private int serialNum;
    private int dataState;//1 有效 0 无效
    private List<Double> middleValues;

    public ElbpMiddleDataInfo(int serialNum, int dataState, List<Double> middleValues, byte[] rawData) {
        this.serialNum = serialNum;
        this.dataState = dataState;
        this.middleValues = middleValues;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public int getDataState() {
        return dataState;
    }

    public List<Double> getMiddleValues() {
        return middleValues;
    }
}
