package com.yc.pedometer.utils;

/** The band's quick-switch list, as it last reported it (8192 = do-not-disturb). */
public class QuickSwitchUtils {
    public static boolean isSupportQuickSwitchList(int bit) {
        return (SPUtil.getInstance().getQuickSwitchList() & bit) != 0;
    }
}
