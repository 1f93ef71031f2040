package com.dorrabex.lamborghinieye.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;

import app.blackbox.BlackboxManager;
import app.settings2.SettingsManager;

/**
 * The speed poll that the connection to the camera of model 1279412529 starts: it reads the
 * camera's speed while the app is in use, and waits, without spinning, while it is not.
 */
@RunWith(RobolectricTestRunner.class)
public class UTRBackgroundServiceTest {
    private static Thread pollThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().contains("UTRBackgroundService")) {
                    return thread;
                }
            }
        }
        throw new AssertionError("no speed poll running");
    }

    @Test
    public void theSpeedPollReportsTheCameraSpeedAndRestsWhileTheAppIsNotInUse() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            assertEquals(1279412529, BlackboxManager.getModelId());
            SettingsManager settings = SettingsManager.getInstance(app.activity);
            settings.setAppOperate(false);
            app.runService(UTRBackgroundService.class);
            Thread.sleep(200);

            ThreadMXBean threads = ManagementFactory.getThreadMXBean();
            long poll = pollThread().getId();
            long cpuBefore = threads.getThreadCpuTime(poll);
            Thread.sleep(500);
            assertTrue("the idle poll spins", threads.getThreadCpuTime(poll) - cpuBefore < 100_000_000L);

            // the camera's speed, 87 km/h, reaches the app once it is in use again
            app.sdkCamera.drive(48.1, 11.5, 87);
            settings.setAppOperate(true);
            app.waitUntil(() -> app.activity.getSpeedLevel() == 87, 8000);
        }
    }
}
