/*
 * The listener and every field but locationManager are static, so all instances share one
 * subscription, one last fix and one set of thresholds. Building an instance loads the thresholds
 * from preferences and, with fine or coarse permission, subscribes the listener to both providers.
 * A caller starts a count by setting checkLocationForCount; onFix then counts fixes and broadcasts
 * the first that is accurate enough or reaches the count limit.
 */
package com.welsatra.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.welsatra.greendaodb.TblLocationRoute;

/**
 * Location fixes from the framework LocationManager (GPS and network), through one listener per
 * process: each fix is stored in prefs and the route table, and ends a pending fix count.
 */
public class GetLocationUsingGoogleApi {

    /**
     * Both start at 0, so until preferences supply values a count ends at the first fix.
     */
    public static int MIN_LOCATION_RADIUS, MIN_LOCATION_CHECK_COUNT;
    public static int locationCallCount, locationRequestCount;
    public static boolean checkLocationForCount;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static Context appContext;
    private static Location lastFix;
    /** Requesting again with the same listener replaces its request, so it is never registered twice. */
    private static final LocationListener LISTENER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final LocationManager locationManager;

    public GetLocationUsingGoogleApi(Context context, Activity activity) {
        Context app = context.getApplicationContext();
        // The application context is one object per process, so later instances keep lastFix.
        if (app != appContext) {
            appContext = app;
            lastFix = null;
        }
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        SharedPreferences pref = app.getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE);
        // The current static value is the default, so a missing key keeps whatever threshold was
        // loaded before.
        MIN_LOCATION_RADIUS = pref.getInt("minLocationRadius", MIN_LOCATION_RADIUS);
        MIN_LOCATION_CHECK_COUNT = pref.getInt("minLocationCheckCount", MIN_LOCATION_CHECK_COUNT);
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (String provider : PROVIDERS) {
                try {
                    // A 0 ms interval and 0 m distance ask for every update; the main looper runs
                    // onFix on the main thread.
                    locationManager.requestLocationUpdates(provider, 0, 0, LISTENER, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void onFix(Location location) {
        lastFix = location;
        double lat = location.getLatitude(), lng = location.getLongitude();
        appContext.getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE).edit()
                .putString("currentLatitude", String.valueOf(lat))
                .putString("currentLongitude", String.valueOf(lng)).apply();
        ((App) appContext).getDaoSession().getTblLocationRouteDao()
                .insert(new TblLocationRoute(null, lat, lng, System.currentTimeMillis()));
        if (checkLocationForCount) {
            // Never reset here, so a new count continues from the old value unless the caller
            // zeroes it.
            locationCallCount++;
            // Accuracy is in metres: with radius 20 and count 5, a 35 m fix only raises the count,
            // a 15 m fix ends it, and the fifth fix ends it whatever its accuracy.
            if (location.getAccuracy() <= MIN_LOCATION_RADIUS || locationCallCount >= MIN_LOCATION_CHECK_COUNT) {
                checkLocationForCount = false;
                Utilities.broadcastLocation(appContext, lat, lng);
            }
        }
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The last fix, else the newest last known location, else null. */
    public Location getLocation() {
        if (lastFix != null) {
            return lastFix;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return best;
    }

    public boolean enableGps(Activity activity, int requestCode) {
        try {
            // Returns false when no activity handles the settings intent; the result comes back to
            // the activity under requestCode.
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
