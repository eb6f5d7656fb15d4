/*
 * A single-method callback that hands one int value to its implementer.
 */
package com.yc.pedometer.ecg;

public interface RTHrCallBack {
    void sendValue(int value);
}
