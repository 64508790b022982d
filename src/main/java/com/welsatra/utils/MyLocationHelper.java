package com.welsatra.utils;

import android.content.Context;
import android.location.Location;

public class MyLocationHelper {

    public MyLocationHelper(Context context, LocationUpdateListener listener) {
    }

    public interface LocationUpdateListener {
        void onStartLoc();

        void onCompleteLoc();

        void onUpdateLoc(Location location);
    }
}
