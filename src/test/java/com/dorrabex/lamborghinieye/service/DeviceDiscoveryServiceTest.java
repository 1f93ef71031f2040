package com.dorrabex.lamborghinieye.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import com.dorrabex.lamborghinieye.AppUnderTest;

import app.blackbox.BlackboxManager;
import app.settings2.SettingsManager;
import camera.CameraServer;

/**
 * In station mode the camera joins the phone's network, and the app finds it there by UDP
 * discovery before it connects.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryServiceTest {
    @Test
    public void inStationModeTheAppReportsTheTimeOutThenFindsTheCameraThatAnswersAndHearsItPark() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // what the Wi-Fi setup saved: station mode, the camera at the .50 address of the phone's network
        String cameraIp = "127.0.0.50";
        SettingsManager settings = SettingsManager.getInstance(context);
        settings.setWifiIp(cameraIp);
        settings.setIsStationMode(true);
        AppUnderTest.finishOnboarding(context);

        CameraServer camera = null;
        try (AppUnderTest app = AppUnderTest.launch(null)) {
            // no camera answers on the phone's network: the time-out is reported and the app stays unconnected
            AppUnderTest.joinNetwork("127.0.9.1");
            app.discover();
            app.waitUntil(() -> {
                Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
                return stopped != null && stopped.getComponent().getClassName().equals(DeviceDiscoveryService.class.getName());
            }, 5000);
            assertFalse(app.activity.isConnected());

            camera = new CameraServer(cameraIp);
            AppUnderTest.joinNetwork("127.0.0.1");
            app.controller.pause().resume();
            app.discover();
            app.waitUntil(app.activity::isConnected, 10000);
            assertEquals(1094863412, BlackboxManager.getModelId());

            // the camera's notification socket is reached there too: parking brings the car finder's record
            app.runService(CarfinderV2Service.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(300);
            camera.drive(48.1, -11.5, 0);
            camera.park();
            app.waitUntil(() -> "-11.500000".equals(settings.getCarFinderLngBak()), 10000);
        } finally {
            if (camera != null) {
                camera.close();
            }
        }
    }
}
