package com.dorrabex.lamborghinieye.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;


/**
 * What the connection to the camera of model 1094863412 starts: the foreground NeverStopService,
 * and CarfinderV2Service with the camera's notification socket and its watchdog.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectedServicesTest {
    @Test
    public void theServicesRunForTheConnectionAndTheWatchdogReportsTheLostCamera() throws Exception {
        try (AppUnderTest app = AppUnderTest.start("127.0.0.33")) {
            AtomicInteger keepAlives = AppUnderTest.countAnswered("station-keep-alive");
            AppUnderTest.runClockUntil(() -> keepAlives.get() > 0, 5000);
            // the watchdog alone watches the camera from here
            app.activity.setPolling(false);
            List<Intent> disconnects = new ArrayList<>();
            LocalBroadcastManager.getInstance(app.activity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    disconnects.add(intent);
                }
            }, new IntentFilter("com.dorrabex.lamborghinieye.ACTION_DISCONNECT"));

            NeverStopService neverStop = app.runService(NeverStopService.class);
            Notification running = shadowOf(neverStop).getLastForegroundNotification();
            NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            assertNotNull(notifications.getNotificationChannel(running.getChannelId()));
            assertEquals(app.activity.getString(R.string.app_name) + " is running",
                    running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            app.runService(CarfinderV2Service.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(300);
            // keep-alives missed by the clock's count while the socket lives: the HTTP check finds the camera
            int before = keepAlives.get();
            AppUnderTest.runClockUntil(() -> keepAlives.get() > before, 30000);
            assertTrue(disconnects.isEmpty());

            app.camera.close();
            AppUnderTest.runClockUntil(() -> !app.activity.isConnected(), 60000);
            assertTrue(disconnects.get(0).getBooleanExtra("keepalive", false));
        }
    }
}
