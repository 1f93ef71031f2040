/*
 * Polls a speed property from the connected device in the background and publishes it through
 * local broadcasts. Creation sets up a single worker thread, and each start command submits a
 * SpeedPollTask that loops every 5 seconds until its future is cancelled or its thread is
 * interrupted. The task reads only while SettingsManager reports the app both running and operated
 * and the model id matches one value, broadcasting -1 when the read fails. Removing the task
 * broadcasts an auto-connect marker, waits 2 seconds and clears the running flag. Destruction
 * cancels the poll and shuts the executor down.
 */
package com.dorrabex.lamborghinieye.service;

import static app.log.AppLogger.debug;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.blackbox.BlackboxManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.settings2.SettingsManager;

import app.preview.SdkSession;

public class UTRBackgroundService extends Service {
    /**
     * Each start command overwrites this, and every running loop checks whichever future was
     * stored last. With one worker thread, a second submitted task waits queued behind the first
     * loop.
     */
    private Future mPollFuture;
    private ExecutorService mExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        initExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPolling();
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The 2-second sleep blocks the calling thread between sending this broadcast and clearing
        // the running flag.
        broadcastAutoConnectStart();
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        disableAutoConnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shutdownExecutor();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void disableAutoConnect() {
        // Clearing this also makes the poll loop skip reads, since it checks isAppRunning on every
        // pass.
        instanceController().setAppRunning(false);
    }

    private SettingsManager instanceController() {
        return SettingsManager.getInstance(getApplicationContext());
    }

    private void initExecutor() {
        mExecutor = Executors.newSingleThreadExecutor();
        mExecutor = Executors.newFixedThreadPool(1);
    }

    private void broadcastSpeed(int gpsSpeed) {
        // Both broadcasts share this action; receivers tell them apart by the GPS_SPEED or
        // AUTO_CONNECT_START extra.
        Intent intent = new Intent("UTR_BACKGROUND_SERVICE");
        intent.putExtra("GPS_SPEED", gpsSpeed);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastAutoConnectStart() {
        Intent intent = new Intent("UTR_BACKGROUND_SERVICE");
        intent.putExtra("AUTO_CONNECT_START", (byte) -99);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void pauseBeforeRetry() {
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPolling() {
        // Submitted with a null result, so the future serves only for cancellation and state
        // checks.
        mPollFuture = mExecutor.submit(new SpeedPollTask(), null);
    }

    private void shutdownExecutor() {
        if (mPollFuture != null && !mPollFuture.isDone()) {
            // cancel(true) interrupts the worker thread, which normally sits in pauseBeforeRetry's
            // sleep.
            mPollFuture.cancel(true);
        }
        mExecutor.shutdown();
        try {
            // Waits up to 500 ms for a graceful stop, then forces shutdownNow and waits up to
            // another 500 ms without checking the outcome.
            if (!mExecutor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                mExecutor.shutdownNow();
                mExecutor.awaitTermination(500, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            mExecutor.shutdownNow();
            // Restores the interrupt status that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }

    private class SpeedPollTask implements Runnable {
        @Override
        public void run() {
            // Both checks are needed. An interrupt during Thread.sleep is caught in
            // pauseBeforeRetry, which clears the interrupt flag, so after cancel(true) the loop
            // exits through isCancelled instead.
            while ((mPollFuture == null || !mPollFuture.isCancelled()) && !Thread.currentThread().isInterrupted()) {
                if (instanceController().isAppRunning() && instanceController().isAppOperated()) {
                    // For any other model id the loop reads nothing and only sleeps each pass.
                    if (BlackboxManager.getModelId() == 1279412529) {
                        try {
                            // Read the 2-byte speed value from the device
                            int speed = SdkSession.getInstance().getPropertyControl().getIntProperty(55076, 2);
                            debug("original receive speed : " + speed);
                            broadcastSpeed(speed);
                        } catch (Exception e) {
                            debug("original receive speed : error ");
                            // -1 tells receivers that the read failed.
                            broadcastSpeed(-1);
                        }
                    }
                }
                pauseBeforeRetry();
            }
        }
    }
}
