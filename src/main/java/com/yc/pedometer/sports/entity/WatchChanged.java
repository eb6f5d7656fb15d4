package com.yc.pedometer.sports.entity;

/** Posted on EventBus when the band's link comes or goes. */
public class WatchChanged {
    public static final int connected = 1;
    public static final int disconnected = 2;
    public int changePos;

    public WatchChanged(int changePos) {
        this.changePos = changePos;
    }
}
