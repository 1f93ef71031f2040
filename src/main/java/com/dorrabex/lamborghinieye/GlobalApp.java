/*
 * Application subclass that runs once at process start. It stores the application context in a
 * static field, passes the application to the logging, network and Wi-Fi SSID helpers, and
 * installs a process-wide crash handler. It also holds an SSID string through a getter and setter.
 */
package com.dorrabex.lamborghinieye;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import app.locale.NetworkHelper;
import app.locale.WifiSsidStore;
import app.locale.NetworkProvider;

import app.preview.FileLogger;

import com.dorrabex.lamborghinieye.activity.ErrorActivity;

public class GlobalApp extends Application {
    private String mSsid;
    /**
     * Null until onCreate has run, so getAppContext returns null before then.
     */
    private static Context mAppContext;
    /**
     * Built with the constructor when the class loads. It is a separate object from the one
     * Android creates and calls onCreate on, so getInstance hands out this object.
     */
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
        mAppContext = getApplicationContext();
        FileLogger.setContext(this);

        NetworkHelper.init(this);
        WifiSsidStore.getInstance().init(this);

        NetworkProvider.getInstance().init(this);

        // On any uncaught exception in any thread, the handler opens ErrorActivity in a fresh task
        // and then kills the process. NEW_TASK is needed because the start comes from an
        // application context, and CLEAR_TASK drops the old activity stack.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            throwable.printStackTrace();
            startActivity(new Intent(this, ErrorActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            Process.killProcess(Process.myPid());
        });
    }


    public void setSsid(String ssid) {
        mSsid = ssid;
    }

}
