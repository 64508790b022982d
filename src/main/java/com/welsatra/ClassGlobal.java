/*
 * Static helpers shared by the screens: decimal rounding, hiding the soft keyboard, reverse
 * geocoding and a background timeout. Fragments call getOnPauseBackground from onPause and
 * getOnResumeBackground from onResume. The two meet in pausedAt, so a resume after at least
 * Act_Home.refMinutes in the background reopens Act_Home.
 */
package com.welsatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.appbar.AppBarLayout;
import com.welsatra.making.activity.Act_Home;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

public class ClassGlobal {

    public static AppBarLayout ll_appbar;
    /**
     * Read from a system property with a loopback default; endpoint names are appended directly,
     * so the value must end with a slash.
     */
    public static String Base_Url = System.getProperty("welsatra.base_url", "http://127.0.0.1:8080/api/");
    public static String IMAGE_URL = System.getProperty("welsatra.image_url", "http://127.0.0.1:8080/images/");

    /** elapsedRealtime of the last pause, 0 when none is pending. */
    private static long pausedAt;

    /**
     * Going through Double.toString keeps the printed decimal, so round(2.675, 2) gives 2.68,
     * where the binary value of 2.675 would round down to 2.67.
     */
    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, a fresh view gives the call an object to ask for a window
            // token instead of a null reference.
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getGeoAddress(Context context, double lat, double lng, boolean flag) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty string when the geocoder finds no address line or throws.
        return "";
    }

    public static void getOnPauseBackground() {
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so the gap
        // measures real time away.
        pausedAt = SystemClock.elapsedRealtime();
    }

    /** The first resume after a pause consumes it; a long enough one restarts Act_Home. */
    public static void getOnResumeBackground(Activity activity) {
        long paused = pausedAt;
        // Clearing before the check means a second resume after the same pause sees 0 and does
        // nothing.
        pausedAt = 0;
        if (paused > 0 && Act_Home.refMinutes > 0
                && SystemClock.elapsedRealtime() - paused >= Act_Home.refMinutes * 60000L) {
            activity.startActivity(new Intent(activity, Act_Home.class));
            activity.finish();
        }
    }
}
