package com.yc.pedometer.bpprotocol.el.bean;

import java.util.List;

/**
 * One PPG record stored on the band: its start time (yyyyMMddHHmm), the raw bytes and the parsed
 * 48-byte blocks of 16 samples each.
 */
public class ElbpBlePpgInfo {
    private String startDate;
    private byte[] ppgData;
    private List<List<Integer>> ppgDataList;

    public ElbpBlePpgInfo(String startDate, byte[] ppgData) {
        this.startDate = startDate;
        this.ppgData = ppgData;
    }

    public String getStartDate() {
        return startDate;
    }

    public byte[] getPpgData() {
        return ppgData;
    }

    public List<List<Integer>> getPpgDataList() {
        return ppgDataList;
    }

    public void setPpgDataList(List<List<Integer>> ppgDataList) {
        this.ppgDataList = ppgDataList;
    }
}
