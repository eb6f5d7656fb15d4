/*
 * Holds one bounding-box test for coordinates given in degrees.
 */
package com.yc.pedometer.amap.map3d;

public class Utils {

    /*经纬度是否在中国范围之外*/
    public static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
