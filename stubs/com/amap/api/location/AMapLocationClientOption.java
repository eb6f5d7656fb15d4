/* Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption), which no registry here serves.
 * The stand-in client always reports one fix (the platform's last known location), so the options change nothing. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }
}
