/*
 * Keeps the process in the foreground while waiting for the blackbox connection to come back. Each
 * start command builds a fresh one-second timer task, posts a foreground notification and holds a
 * partial wake lock. The timer task polls BlackboxManager's connection state and resets its
 * counter when the state is 1. After 60 ticks without that state it releases the wake lock, stops
 * the service, cancels the timer and broadcasts a local stop action. The same teardown helpers
 * also run from onDestroy, and the timer and wake-lock helpers null their fields, so a repeat call
 * does nothing.
 */
package com.dorrabex.lamborghinieye.service;

import app.device.LogUtil;

import static app.log.AppLogger.debug;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.dorrabex.lamborghinieye.R;

import java.util.Timer;
import java.util.TimerTask;

import app.blackbox.BlackboxManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.app.NotificationCompat;

public class NeverStopService extends Service {
    /**
     * Also forms the wake-lock tag in acquireWakeLock.
     */
    private static final String TAG = "NeverStopService";
    /**
     * Used as both the notification channel id and the notification group key.
     */
    private static final String PACKAGE_NAME = NeverStopService.class.getPackage().getName();
    private Context context;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private PowerManager.WakeLock wakeLock;
    /**
     * Counts ticks since the last connected state and is written on the Timer thread. It is reset
     * only when a tick sees state 1, so a new start command continues the count instead of
     * restarting it.
     */
    private int timeoutCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application context captured here because the wake lock and notification resources in
        // onStartCommand depend on it.
        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopServiceAndNotify();
        cancelTimer();
        releaseWakeLock();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The task must be rebuilt before startTimer. A java.util.Timer rejects a TimerTask that
        // was already scheduled or cancelled, so reusing the old task on a second start would
        // throw.
        initTimerTask();
        startTimer();
        startForegroundNotification();
        acquireWakeLock();
        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void releaseWakeLock() {
        // A lock that exists but is not held keeps its reference here; only a held lock is
        // released and cleared.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void stopServiceAndNotify() {
        // In-process receivers of this action learn that the service is stopping; it is sent on
        // both the timeout path and from onDestroy.
        Intent intent = new Intent("com.dorrabex.lamborghinieye.service.neverstopservice");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        stopSelf();
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Releasing first keeps at most one held lock in this field when onStartCommand runs
        // repeatedly.
        releaseWakeLock();
        if (pm != null) {
            // A partial wake lock keeps the CPU running while the screen may turn off; it is
            // acquired with no timeout and stays held until releaseWakeLock.
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    TAG + "PARTIAL_WAKE_LOCK");
            wakeLock.acquire();
        }
    }

    private void initTimerTask() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the main thread.
                LogUtil.logTaggedEvent(TAG, "TimeOut: " + timeoutCount);
                timeoutCount++;
                int status = BlackboxManager.getInstance().getConnectionState();
                // Example: a connected reading on the 30th tick sets the count back to 0, so a
                // full 60 more failed ticks are needed before stopping.
                if (status == 1) {
                    LogUtil.logTaggedEvent(TAG, "App is connected with Blackbox again");
                    timeoutCount = 0;
                } else {
                    // Give up after 60 ticks (one per second) without a connection
                    if (timeoutCount >= 60) {
                        LogUtil.logTaggedEvent(TAG, "Stop mTimer + service + wake lock");
                        releaseWakeLock();
                        stopServiceAndNotify();
                        // Cancelling the Timer from inside its own task stops future ticks but
                        // lets this run finish, so the broadcast below still goes out.
                        cancelTimer();
                        LocalBroadcastManager.getInstance(NeverStopService.this).sendBroadcast(new Intent().setAction("com.dorrabex.lamborghinieye.ACTION_STOP_RECEIVER"));
                    }
                }
            }
        };
    }

    private void startTimer() {
        cancelTimer();
        mTimer = new Timer();
        // The first tick comes 1000 ms after start and then every 1000 ms with fixed delay, so a
        // late tick shifts later ones instead of bunching them.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void startForegroundNotification() {
        // Channels exist only from Android O; creating the same channel id again on later starts
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PACKAGE_NAME, "Notification", NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        Notification notification;
        NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(context, PACKAGE_NAME)
                .setSmallIcon(2131230842)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setGroup(PACKAGE_NAME)
                .setContentTitle(context.getString(R.string.app_name))
                .setTicker(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.app_name) + " is running");
        notification = builderNotification.build();
        debug("start startForeground : " + 111222333);
        // From API level 34 the overload that also takes a foreground service type is used; older
        // levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= 34) {
            // The same notification id on every start means a repeat start replaces the existing
            // notification rather than adding one.
            startForeground(111222333, notification, 16);
        } else {
            startForeground(111222333, notification);
        }
    }

}
