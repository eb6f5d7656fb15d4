/*
 * A callback for a change in an ECG test's state, carrying a result flag, a status code and the
 * record key.
 */
package com.yc.pedometer.ecg;

public interface EcgTestStatusListener {
    void OnEcgTestStatusChange(boolean result, int status, String calendarTime);
}
