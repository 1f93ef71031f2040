/*
 * Robolectric tests of the services a camera connection runs. The first test starts the app on its
 * own loopback address and stops the activity's polling, so only the watchdog of
 * CarfinderV2Service watches the camera. It checks NeverStopService's foreground notification,
 * confirms keep-alives continue with no disconnect, then closes the camera and expects a
 * disconnect broadcast flagged as a keep-alive loss. The second test plays the camera with a
 * ServerSocket on port 6000 and checks that two messages sent in one write both become broadcasts.
 * After the service is destroyed, it must close the socket once the next message arrives.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
            // Disconnects are sent through LocalBroadcastManager, so a local receiver is enough to
            // collect them.
            LocalBroadcastManager.getInstance(app.activity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    disconnects.add(intent);
                }
            }, new IntentFilter("com.dorrabex.lamborghinieye.ACTION_DISCONNECT"));

            NeverStopService neverStop = app.runService(NeverStopService.class);
            Notification running = shadowOf(neverStop).getLastForegroundNotification();
            NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The foreground notification's channel must be registered with NotificationManager,
            // and its text is the app name followed by " is running".
            assertNotNull(notifications.getNotificationChannel(running.getChannelId()));
            assertEquals(app.activity.getString(R.string.app_name) + " is running",
                    running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            app.runService(CarfinderV2Service.class);
            // Idles the main looper for the service's half-second delay, then sleeps 300 ms so the
            // socket can open on its own thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(300);
            // keep-alives missed by the clock's count while the socket lives: the HTTP check finds the camera
            int before = keepAlives.get();
            AppUnderTest.runClockUntil(() -> keepAlives.get() > before, 30000);
            assertTrue(disconnects.isEmpty());

            app.camera.close();
            // Once the camera is closed, the watchdog must end the connection, and the first
            // disconnect must carry keepalive set to true.
            AppUnderTest.runClockUntil(() -> !app.activity.isConnected(), 60000);
            assertTrue(disconnects.get(0).getBooleanExtra("keepalive", false));
        }
    }

    @Test
    public void notificationsReadTogetherAreAllHandledAndTheSocketClosesAtTheStop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppUnderTest.pointAtCamera(context, "127.0.0.34");
        List<Integer> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("status", 0));
            }
        }, new IntentFilter("com.dorrabex.lamborghinieye.ACTION_SDCARD_FORMAT_STATUS"));

        // A backlog of 1 is enough, because the service opens a single notification socket even
        // though it was started twice.
        try (ServerSocket camera = new ServerSocket(6000, 1, InetAddress.getByName("127.0.0.34"))) {
            // started twice within the half second before it opens the camera's notification socket
            ServiceController<CarfinderV2Service> service = Robolectric.buildService(CarfinderV2Service.class)
                    .create().startCommand(0, 1).startCommand(0, 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Socket socket = camera.accept();
            // The 5-second timeout makes a read that never ends fail with SocketTimeoutException
            // instead of hanging the test.
            socket.setSoTimeout(5000);
            // Both messages go out in one write, so the service must split the bytes it reads on
            // newlines to handle each one.
            socket.getOutputStream().write("$SDCARD_STATE_FORMAT_START$\n$SDCARD_STATE_FORMAT_SUCCESS$\n"
                    .getBytes(StandardCharsets.US_ASCII));
            AppUnderTest.waitUntil(() -> statuses.size() == 2, 5000);
            // The start and success messages must arrive in that order, as statuses 104 and 105.
            assertEquals(Arrays.asList(104, 105), statuses);

            // stopped, the service reads the next message and closes the socket
            service.destroy();
            socket.getOutputStream().write("$Keep Alive$\n".getBytes(StandardCharsets.US_ASCII));
            // A read of -1 means the service closed its end after reading the keep-alive that
            // arrived after destroy.
            assertEquals(-1, socket.getInputStream().read());
        }
    }
}
