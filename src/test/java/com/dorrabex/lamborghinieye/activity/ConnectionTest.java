package com.dorrabex.lamborghinieye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

import app.blackbox.BlackboxManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    @Test
    public void theAppConnectsToTheCameraAndNoticesTheFifthMissedKeepAlive() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            assertEquals(1094863412, BlackboxManager.getModelId());
            assertTrue(app.activity.isConnected());
            TextView events = app.activity.findViewById(R.id.leftValueText);
            app.waitUntil(() -> events.getText().length() > 0, 10000);

            AtomicInteger missed = AppUnderTest.countAnswered("station-keep-alive");
            app.camera.close();
            AppUnderTest.runClockUntil(() -> missed.get() == 4, 20000);
            AppUnderTest.idle();
            assertTrue(app.activity.isConnected());
            AppUnderTest.runClockUntil(() -> missed.get() == 5, 3000);
            AppUnderTest.idle();
            assertFalse(app.activity.isConnected());
            assertEquals(0, BlackboxManager.getInstance().getConnectionState());

            // the keep-alive stops with the disconnect
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Thread.sleep(300);
            AppUnderTest.idle();
            assertEquals(5, missed.get());
        }
    }
}
