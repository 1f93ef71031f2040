/*
 * Tests the SDK live view. With front-and-rear mode set and the car at 80 km/h, the background
 * service is run, the live tile is opened, and the readouts, high-speed indicator and preview
 * frames are awaited on the advanced clock. Tapping the lower label must change the preview and
 * set the SDK property to 1, and tapping the video must request sensor landscape.
 */
package com.dorrabex.lamborghinieye.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.service.UTRBackgroundService;

import app.preview.SdkSession;
import app.settings2.DeviceSettings;

/** The live view of the camera of model 1279412529, through the SDK's stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {
    @Test
    public void theLiveTileShowsThePreviewAndReadoutsAndSwitchesToTheRearCamera() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            // the camera records front and rear, and its car drives at 80 km/h
            DeviceSettings.getInstance(RuntimeEnvironment.getApplication()).setModeChannel(1);
            app.sdkCamera.drive(48.1, 11.5, 80);
            app.runService(UTRBackgroundService.class);

            LiveFragment live = app.tap(R.id.liveLayout, LiveFragment.class);
            TextView readouts = live.getView().findViewById(R.id.tv_long);
            AppUnderTest.runClockUntil(() -> readouts.getText().toString().contains("80"), 60000);
            assertEquals("Speed: 80 km/h, Volt: 12.4", readouts.getText().toString());
            AppUnderTest.runClockUntil(() -> live.mLnHighSpeed.getVisibility() == View.VISIBLE, 60000);
            AppUnderTest.runClockUntil(() -> live.mVideo.getVideoFrameBitmap().getPixel(10, 10) != 0, 60000);
            // Pixel (10,10) of the current frame is kept, so the switch to the rear camera shows
            // up as a different value there; a zero there was waited past above.
            int front = live.mVideo.getVideoFrameBitmap().getPixel(10, 10);

            live.getView().findViewById(R.id.label_bottom).performClick();
            AppUnderTest.runClockUntil(() -> live.mVideo.getVideoFrameBitmap().getPixel(10, 10) != front, 60000);
            assertEquals(1, SdkSession.getInstance().getPropertyControl().getIntProperty(55072, 2));

            live.mVideo.performClick();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.activity.getRequestedOrientation());
        }
    }
}
