/*
 * Reverse-geocodes a location to the first address the platform Geocoder finds in the asked
 * locale, through a lazily created shared instance.
 */
package com.yc.pedometer.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GPSUtils {
    private static GPSUtils instance;

    public static GPSUtils getInstance() {
        if (instance == null) {
            instance = new GPSUtils();
        }
        return instance;
    }

    /*经纬度反查地址，没有结果时返回 null*/
    public Address getAddress(Context context, Location location, Locale locale) throws IOException {
        // Asks for at most one result; the call blocks on the geocoding service and its
        // IOException passes to the caller.
        List<Address> list = new Geocoder(context, locale).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }
}
