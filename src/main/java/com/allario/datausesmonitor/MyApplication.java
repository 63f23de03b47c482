package com.allario.datausesmonitor;

import android.app.Application;

import com.allario.datausesmonitor.db.DbIgnoreExecutor;

/**
 * Holds the application context for the static getInstance() helpers (PreferenceManager,
 * DbIgnoreExecutor, ConnectivityReceiver).
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DbIgnoreExecutor.init(this);
    }
}
