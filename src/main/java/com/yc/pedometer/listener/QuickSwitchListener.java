package com.yc.pedometer.listener;

/** The band reports that one of its quick switches changed. */
public interface QuickSwitchListener {
    void OnSwitchChange(int functionType, boolean isOpen);
}
