// Stand-in for the host framework's application class, which cannot be had here:
// it keeps the application context when the host creates it and hands out one AppLogger.
package com.konylabs.android;

import android.app.Application;
import android.content.Context;

import app.serial.AppLogger;

public class KonyApplication extends Application {

    private static final AppLogger logger = new AppLogger();
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AppLogger getKonyLoggerInstance() {
        return logger;
    }

}
