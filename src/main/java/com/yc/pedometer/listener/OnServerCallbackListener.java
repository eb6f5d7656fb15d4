/*
 * A callback for server replies, reporting a status with a message, and separately whether app or
 * band updates are available.
 */
package com.yc.pedometer.listener;

public interface OnServerCallbackListener {
    void OnServerCallback(int status, String msg);

    void OnUpdateCallBack(boolean apkHasNewVersion, boolean bleHasNewVersion, boolean bleConnected);
}
