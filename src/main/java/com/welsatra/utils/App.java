/*
 * Application class that opens the local greenDAO database once at startup and lazily builds one
 * Volley queue; screens reach both by casting getApplication to App.
 */
package com.welsatra.utils;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.welsatra.greendaodb.DaoMaster;
import com.welsatra.greendaodb.DaoSession;

public class App extends Application {
    private DaoSession daoSession;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // DevOpenHelper drops and recreates all tables when the schema version rises, so stored
        // rows are lost on upgrade.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "welsatra-db").getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /** The app's one Volley queue: its dispatcher threads start once and serve every screen. */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
