package com.yc.pedometer.utils;

import com.yc.gloryfit.BuildConfig;

import java.util.Locale;

public class ProjectNoUtil {

    /**
     * True when this build is the RealFit project, told by its application id.
     */
    public static boolean isRealFitProject() {
        return BuildConfig.APPLICATION_ID.toLowerCase(Locale.US).contains("realfit");
    }
}
