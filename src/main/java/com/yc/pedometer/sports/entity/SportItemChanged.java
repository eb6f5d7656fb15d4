package com.yc.pedometer.sports.entity;

/**
 * EventBus event: the sport items or the tabs that depend on the bound band must refresh.
 * changePos 0 follows an unbind.
 */
public class SportItemChanged {
    public int changePos;

    public SportItemChanged(int changePos) {
        this.changePos = changePos;
    }
}
