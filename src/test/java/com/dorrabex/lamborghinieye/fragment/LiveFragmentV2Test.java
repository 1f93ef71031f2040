/*
 * Tests the RTSP live view. It checks the readouts, the stream URI handed to the player and how
 * many rtsp_state requests the camera answered. Switching to channel 1 must restart the stream
 * with V=1 and highlight the label, and a reload four minutes later must keep that channel. A
 * second test stops the activity, changes the speed, and checks the readouts do not change until
 * the app is resumed.
 */
package com.dorrabex.lamborghinieye.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.media.IjkVideoView;

/** The RTSP live view of the camera of model 1094863412, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentV2Test {
    /** The stream the player was given. */
    private static String playing(LiveFragmentV2 live) throws ReflectiveOperationException {
        // Reads IjkVideoView's private uri field by reflection. String.valueOf gives "null" when
        // no stream was set, which then fails the comparisons rather than throwing.
        Field uri = IjkVideoView.class.getDeclaredField("uri");
        uri.setAccessible(true);
        return String.valueOf(uri.get(live.mVideo));
    }

    private static String readouts(LiveFragmentV2 live) {
        return ((TextView) live.getView().findViewById(R.id.tv_long)).getText().toString();
    }

    @Test
    public void theLiveTileStreamsTheCameraWithItsReadoutsSwitchesChannelAndReloads() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            app.camera.drive(48.1, 11.5, 80);
            // Counts rtsp_state answers from here on: one when the tile opens, a second after the
            // channel switch and a third after the reload.
            AtomicInteger stateChecks = AppUnderTest.countAnswered("rtsp_state");
            LiveFragmentV2 live = app.tap(R.id.liveLayout, LiveFragmentV2.class);

            AppUnderTest.runClockUntil(() -> readouts(live).contains("Speed: 80.0 km/h"), 60000);
            assertEquals("Lat: N 48.100000, Lng: E 11.500000\nx: 0.00, y: 0.00, z: 1.00\nSpeed: 80.0 km/h, Voltage: 12.4 V",
                    readouts(live));
            assertEquals("rtsp://127.0.0.1/H264?W=640&H=360&FPS=30&BR=1000000&V=0", playing(live));
            assertTrue(live.mVideo.isPlaying());
            assertEquals(View.VISIBLE, live.mLnHighSpeed.getVisibility());
            assertEquals(1, stateChecks.get());

            TextView channel1 = live.getView().findViewById(R.id.label_bottom);
            channel1.performClick();
            AppUnderTest.runClockUntil(() -> live.isStreamLive, 60000);
            // Only the V query parameter is compared, so the channel check does not depend on the
            // other stream parameters.
            assertEquals("1", Uri.parse(playing(live)).getQueryParameter("V"));
            assertEquals(ContextCompat.getColor(app.activity, R.color.icon_color_main), channel1.getCurrentTextColor());
            assertEquals(2, stateChecks.get());

            // Advances the main looper four minutes. A third state check must follow, and the
            // stream must come back on channel 1 rather than 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            AppUnderTest.runClockUntil(() -> stateChecks.get() == 3 && live.isStreamLive, 60000);
            assertEquals("1", Uri.parse(playing(live)).getQueryParameter("V"));
        }
    }

    @Test
    public void theStreamAndItsReadoutsRestartWhenTheAppReturnsFromTheBackground() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            LiveFragmentV2 live = app.tap(R.id.liveLayout, LiveFragmentV2.class);
            AppUnderTest.runClockUntil(() -> readouts(live).contains("Speed: 0.0 km/h"), 60000);

            app.controller.pause().stop();
            app.camera.drive(48.1, 11.5, 30);
            // Five seconds of looper time pass while the activity is stopped, and the readouts
            // must still show the old speed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(readouts(live).contains("Speed: 0.0 km/h"));

            app.controller.start().resume();
            AppUnderTest.runClockUntil(() -> readouts(live).contains("Speed: 30.0 km/h"), 60000);
            assertTrue(live.mVideo.isPlaying());
        }
    }
}
