package com.yc.pedometer.googlefit;

/**
 * Google Fit link state. This build carries no Google Fit client, so the flag stays false and the
 * third-party entry depends on the other sources only.
 */
public class GoogleFitUtils {
    public static boolean isSupportGoogleFit = false;
}
