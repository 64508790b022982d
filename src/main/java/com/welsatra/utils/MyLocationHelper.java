package com.welsatra.utils;

import android.content.Context;
import android.location.Location;

public class MyLocationHelper {
    private final Context context;
    private final LocationUpdateListener listener;

    public MyLocationHelper(Context context, LocationUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public interface LocationUpdateListener {
        void onStartLoc();

        void onCompleteLoc();

        void onUpdateLoc(Location location);
    }
}
