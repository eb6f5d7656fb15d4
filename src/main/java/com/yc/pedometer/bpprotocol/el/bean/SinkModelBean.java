package com.yc.pedometer.bpprotocol.el.bean;

/**
 * The blood-pressure calibration model the app sends to the band (hex text of its bytes), and
 * whether the band confirmed it. Kept in preferences as JSON.
 */
public class SinkModelBean {
    private String sinkModel = "";
    private boolean hasSend = false;

    public String getSinkModel() {
        return sinkModel;
    }

    public void setSinkModel(String sinkModel) {
        this.sinkModel = sinkModel;
    }

    public boolean isHasSend() {
        return hasSend;
    }

    public void setHasSend(boolean hasSend) {
        this.hasSend = hasSend;
    }
}
