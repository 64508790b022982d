/*
 * Reads the last known GPS and network positions from LocationManager without requesting updates,
 * returning 0 for any missing value. Each getter queries on its own, so latitude and longitude can
 * come from different fixes if a new one arrives between the calls.
 */
package com.welsatra.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSTracker {
    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getGPSLatitude() {
        Location l = last(LocationManager.GPS_PROVIDER);
        return l == null ? 0 : l.getLatitude();
    }

    public double getGPSLongitude() {
        Location l = last(LocationManager.GPS_PROVIDER);
        return l == null ? 0 : l.getLongitude();
    }

    public double getNetworkLatitude() {
        Location l = last(LocationManager.NETWORK_PROVIDER);
        return l == null ? 0 : l.getLatitude();
    }

    public double getNetworkLongitude() {
        Location l = last(LocationManager.NETWORK_PROVIDER);
        return l == null ? 0 : l.getLongitude();
    }

    private Location last(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        }
    }
}
