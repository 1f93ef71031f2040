/*
 * Tests the app's link to a camera over its lifetime. The first test connects, then stops the
 * camera and counts unanswered keep-alives until the disconnect broadcast. The second sets the
 * camera's clock back before connecting and expects the app to set it to today. The third points
 * the app at an address with no camera and checks that it reports no connection. AppUnderTest
 * drives the app's clock and counts requests by tag.
 */
package com.dorrabex.lamborghinieye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.fragment.SettingsSteps;
import com.dorrabex.lamborghinieye.fragment.SoftwareFragment;

import app.blackbox.BlackboxManager;
import camera.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    @Test
    public void theAppConnectsToTheCameraAndNoticesTheFifthMissedKeepAlive() throws Exception {
        try (AppUnderTest app = AppUnderTest.start("127.0.0.32")) {
            assertEquals(1094863412, BlackboxManager.getModelId());
            assertTrue(app.activity.isConnected());
            TextView events = app.activity.findViewById(R.id.leftValueText);
            app.waitUntil(() -> events.getText().length() > 0, 10000);

            // The keep-alive under way finishes and is handled before the count starts: the next is
            // due 1.5 s later on the app's clock, and once it is queued, the one before it was too
            AtomicInteger queued = AppUnderTest.count("station-keep-alive", RequestQueue.RequestEvent.REQUEST_QUEUED);
            // Advances the app's clock up to 3000 until the next keep-alive is queued, then waits
            // for the one already under way to finish.
            AppUnderTest.runClockUntil(() -> queued.get() > 0, 3000);
            app.waitUntil(() -> !AppUnderTest.underWay("station-keep-alive"), 10000);

            // The counter starts only now, so it counts just the keep-alives that come after the
            // camera is stopped.
            AtomicInteger missed = AppUnderTest.countAnswered("station-keep-alive");
            AtomicInteger missedAtDisconnect = new AtomicInteger();
            // Saves the count at the moment the disconnect broadcast arrives, so keep-alives
            // handled later cannot change the number that is checked.
            LocalBroadcastManager.getInstance(app.activity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    missedAtDisconnect.set(missed.get());
                }
            }, new IntentFilter("com.dorrabex.lamborghinieye.ACTION_DISCONNECT"));
            // With the camera stopped, no later keep-alive gets an answer.
            app.camera.close();
            AppUnderTest.runClockUntil(() -> !app.activity.isConnected(), 60000);
            // The disconnect came exactly at the fifth missed keep-alive.
            assertEquals(5, missedAtDisconnect.get());
            assertEquals(0, BlackboxManager.getInstance().getConnectionState());

            // the keep-alive stops with the disconnect
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // The real sleep and the idle let any request started by the 6 s of clock (four 1.5 s
            // intervals) finish and be counted; the count is still 5, so no keep-alive was sent
            // after the disconnect.
            Thread.sleep(300);
            AppUnderTest.idle();
            assertEquals(5, missed.get());
        }
    }

    @Test
    public void theAppSetsTheClockOfTheCameraItConnectsTo() throws Exception {
        // The camera runs before the app starts, so its clock can be set over its HTTP port first.
        CameraServer camera = new CameraServer(AppUnderTest.CAMERA_IP);
        // the camera's clock was set back, as after a long time without power
        new URL("http://" + AppUnderTest.CAMERA_IP + ":8082/req-set.cgi?lang=&datetime=2001-02-03T04:05:06.000").openStream().readAllBytes();
        // Checks that the camera took the old date before the app connects.
        assertTrue(SettingsSteps.cameraReport().startsWith("Report 2001-02-03 04:05"));
        try (AppUnderTest app = AppUnderTest.connect(camera, null, AppUnderTest.CAMERA_IP)) {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            // The date is formatted in the US locale to match the report, and the check waits up
            // to 5000 for the app to set the clock.
            AppUnderTest.waitUntil(() -> SettingsSteps.cameraReport().startsWith("Report " + today), 5000);
        }
    }

    @Test
    public void withNoCameraAtItsAddressTheAppReportsNoConnection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing answers at this address.
        AppUnderTest.pointAtCamera(context, "127.0.0.36");
        AppUnderTest.finishOnboarding(context);
        try (AppUnderTest app = AppUnderTest.launch(null)) {
            // the app asks for the HTTP camera, then opens the SDK's session for an LBI1 camera
            for (int step = 0; step < 30; step++) {
                AppUnderTest.idle();
                Thread.sleep(100);
            }
            assertFalse(app.activity.isConnected());
            View screen = app.tap(R.id.softwareText, SoftwareFragment.class).getView();
            // With no session, the SDK version line shows only the "not available" text after " :
            // ".
            assertEquals(" : " + app.activity.getString(R.string.string_not_available),
                    ((TextView) screen.findViewById(R.id.tv_sdk_ver)).getText().toString());
            // Only the latest dialog is checked: it tells the user to connect first.
            assertEquals(app.activity.getString(R.string.connect_first),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_info_title)).getText().toString());
        }
    }
}
