package com.dorrabex.lamborghinieye.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;

import app.blackbox.BlackboxManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    @Test
    public void theAppConnectsToTheCameraItsSettingPointsAt() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            assertEquals(1094863412, BlackboxManager.getModelId());
            assertEquals(1, BlackboxManager.getInstance().getConnectionState());
        }
    }
}
