/*
 * Robolectric tests of CarFinderService and PreviewCapture against a camera reached through the
 * SDK session. In the first test the camera is parked at one place and then driven on. The service
 * runs after a faked network grant, and the completion callback is wrapped to count how often it
 * fires. The saved position must be the parked one, the two pictures must differ, and the callback
 * must fire exactly once. The second test starts a capture whose preview stream has been stopped.
 * It expects exactly one progress report and no rear image saved.
 */
package com.dorrabex.lamborghinieye.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.fragment.CarFinderFragment;
import com.dorrabex.lamborghinieye.fragment.CarFinderFragmentTest;

import app.device.DeviceUtils;
import app.preview.PreviewCapture;
import app.preview.SdkSession;
import app.settings2.SettingsManager;
import preview.MediaStreamer;
import sdk.CameraDevice;
import wifi.setup.WifiSetupListener;

/**
 * The car finder of the camera of model 1279412529: CarFinderService reads the car's position and
 * takes the front and then the rear picture from the preview of the SDK's stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CarFinderServiceTest {
    @Test
    public void findCarTakesTheFrontThenTheRearPictureAndFinishesOnce() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            // the car is parked in Milan, then the camera is asked where it is
            app.sdkCamera.drive(45.4642, 9.19, 30);
            // The car moves on after park, so the test can tell the parked position from the
            // camera's current one.
            app.sdkCamera.park();
            app.sdkCamera.drive(45.5, 9.3, 30);
            CarFinderFragmentTest.grantLocation(app);
            View root = app.tap(R.id.carFinderLayout, CarFinderFragment.class).getView();
            root.findViewById(R.id.btnGetCarFinderInPopup).performClick();
            // Android gives the app the camera's Wi-Fi network it asked for
            ConnectivityManager network = app.activity.getSystemService(ConnectivityManager.class);
            // Calls onAvailable on every registered network callback, which makes the network
            // request the app made succeed.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
                callback.onAvailable(network.getActiveNetwork());
            }
            // The listener is set only once the service starts its work. The wrapper counts each
            // completion and then passes it on to the screen's own callback.
            app.waitUntil(() -> CarFinderService.completionListener != null, 5000);
            CarFinderService.CompletionCallback screen = CarFinderService.completionListener;
            AtomicInteger finished = new AtomicInteger();
            CarFinderService.completionListener = () -> {
                finished.incrementAndGet();
                screen.onComplete();
            };

            app.runService(CarFinderService.class);
            app.waitUntil(() -> finished.get() == 1 && root.findViewById(R.id.frMap).isShown(), 15000);
            // Each picture is the preview of its own camera
            assertNotEquals(CarFinderFragmentTest.pictureColour(root, R.id.ivFront),
                    CarFinderFragmentTest.pictureColour(root, R.id.ivRear));
            SettingsManager settings = SettingsManager.getInstance(app.activity);
            // The saved values are converted by toDecimalDegrees and must equal the parked
            // 45.4642, 9.19 within 1e-6, not the later 45.5, 9.3.
            assertEquals(45.4642, DeviceUtils.toDecimalDegrees(Double.valueOf(settings.getCarFinderLatBak())), 1e-6);
            assertEquals(9.19, DeviceUtils.toDecimalDegrees(Double.valueOf(settings.getCarFinderLngBak())), 1e-6);
            // Three seconds of real time plus an idle give a late second completion time to arrive
            // before the count is checked again.
            Thread.sleep(3000);
            AppUnderTest.idle();
            assertEquals(1, finished.get());
        }
    }

    @Test
    public void aPictureThatTheCameraCannotGiveIsReportedOnceAndNotSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CameraDevice camera = CameraDevice.start(AppUnderTest.CAMERA_IP);
        assertTrue(SdkSession.getInstance().prepareSession2(AppUnderTest.CAMERA_IP));
        // Stopping the stream leaves the capture with no preview, and clearing the rear image lets
        // the test see whether anything gets saved.
        MediaStreamer.getInstance().stopStream();
        SettingsManager.getInstance(context).setRearImage("");
        AtomicInteger reports = new AtomicInteger();
        new PreviewCapture(context, new WifiSetupListener() {
            public void onConnected() {
            }

            public void onDevicesFound(List devices) {
            }

            public void onStatus(String error) {
            }

            public void onProgress(int side) {
                reports.incrementAndGet();
            }
        }, 1).startPreview();
        Thread.sleep(1000);
        // After a second, exactly one report must have come, and the rear image must still be the
        // empty string set above.
        assertEquals(1, reports.get());
        assertEquals("", SettingsManager.getInstance(context).getRearImage());
        camera.close();
    }
}
