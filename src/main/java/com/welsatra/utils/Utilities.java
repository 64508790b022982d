package com.welsatra.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welsatra.greendaodb.TblLocationRoute;
import com.welsatra.greendaodb.TblLocationRouteDao;

public class Utilities {
    private final Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    public static void broadcastLocation(Context ctx, double lat, double lng) {
        Intent intent = new Intent("com.cowcare.ON_LOCATION_CHANGED");
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lng);
        ctx.sendBroadcast(intent);
    }

    /** The stored route as a JSON array of {latitude, longitude, time}. */
    public String getLocationRouteHistory() {
        JsonArray array = new JsonArray();
        for (TblLocationRoute route : routeDao().loadAll()) {
            JsonObject point = new JsonObject();
            point.addProperty("latitude", route.getLatitude());
            point.addProperty("longitude", route.getLongitude());
            point.addProperty("time", route.getTime());
            array.add(point);
        }
        return array.toString();
    }

    public void truncateDatabase() {
        routeDao().deleteAll();
    }

    private TblLocationRouteDao routeDao() {
        return ((App) context.getApplicationContext()).getDaoSession().getTblLocationRouteDao();
    }
}
