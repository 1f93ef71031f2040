package com.dorrabex.lamborghinieye;

import android.app.Application;
import android.content.Context;

import app.locale.NetworkHelper;
import app.locale.WifiSsidStore;
import app.locale.NetworkProvider;

import app.preview.FileLogger;

public class GlobalApp extends Application {
    private String mSsid;
    private static Context mAppContext;
    private static final GlobalApp mInstance = new GlobalApp();

    public static Context getAppContext() {
        return mAppContext;
    }

    public static GlobalApp getInstance() {
        return mInstance;
    }

    public String getSsid() {
        return mSsid;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first; getAppContext returns null until onCreate reaches this line.
        mAppContext = getApplicationContext();
        FileLogger.setContext(this);

        // These helpers are initialised here, once per process, with the application as context.
        NetworkHelper.init(this);
        WifiSsidStore.getInstance().init(this);

        NetworkProvider.getInstance().init(this);
    }


    public void setSsid(String ssid) {
        mSsid = ssid;
    }

}
