package com.welsatra.utils;

import android.app.Application;

import com.welsatra.greendaodb.DaoMaster;
import com.welsatra.greendaodb.DaoSession;

public class App extends Application {
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "welsatra-db").getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
