/*
 * Answers whether the band supports a feature by ANDing a caller's mask with one of the stored
 * function-list words read from SPUtil; each public method fixes which word is used.
 */
package com.yc.pedometer.column;

import com.yc.pedometer.utils.SPUtil;

/** Feature bits of the function-list words the band reported (word 1 to 8). */
public class GetFunctionList {
    private static boolean isSupport(int word, int mask) {
        // With a multi-bit mask the result is true when any one of those bits is set, not only
        // when all are.
        return (SPUtil.getInstance().getFunctionList(word) & mask) != 0;
    }

    public static boolean isSupportFunction(int mask) { return isSupport(1, mask); }
    public static boolean isSupportFunction_Second(int mask) { return isSupport(2, mask); }
    public static boolean isSupportFunction_Third(int mask) { return isSupport(3, mask); }
    public static boolean isSupportFunction_Fourth(int mask) { return isSupport(4, mask); }
    public static boolean isSupportFunction_Fifth(int mask) { return isSupport(5, mask); }
    public static boolean isSupportFunction_Sixth(int mask) { return isSupport(6, mask); }
    public static boolean isSupportFunction_Seven(int mask) { return isSupport(7, mask); }
    public static boolean isSupportFunction_8(int mask) { return isSupport(8, mask); }
}
