package com.yc.pedometer.utils;

/** The band's per-app push-display words, as it last reported them. */
public class PushMessageUtil {
    public static boolean isPushMessageDisplay1(int mask) {
        return (SPUtil.getInstance().getPushMessageDisplay1() & mask) != 0;
    }

    public static boolean isPushMessageDisplay2(int mask) {
        return (SPUtil.getInstance().getPushMessageDisplay2() & mask) != 0;
    }
}
