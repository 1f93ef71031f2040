package com.dorrabex.lamborghinieye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

import app.blackbox.BlackboxManager;
import app.calverel.HttpRequester;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    static boolean isKeepAlive(Request<?> request) {
        try {
            return new String(request.getBody(), StandardCharsets.UTF_8).contains("station-keep-alive");
        } catch (AuthFailureError e) {
            return false;
        }
    }

    /** Lets the app's clock run on in steps of 100 ms, as time passes for a user, until the condition holds. */
    static void runClockUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        for (long elapsed = 0; !condition.getAsBoolean(); elapsed += 100) {
            assertTrue("timed out waiting", elapsed < maxMillis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void theAppConnectsToTheCameraAndNoticesTheFifthMissedKeepAlive() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            assertEquals(1094863412, BlackboxManager.getModelId());
            assertTrue(app.activity.isConnected());
            TextView events = app.activity.findViewById(R.id.leftValueText);
            app.waitUntil(() -> events.getText().length() > 0, 10000);

            AtomicInteger missed = new AtomicInteger();
            HttpRequester.requestQueue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && isKeepAlive(request)) {
                    missed.incrementAndGet();
                }
            });
            app.camera.close();
            runClockUntil(() -> missed.get() == 4, 20000);
            AppUnderTest.idle();
            assertTrue(app.activity.isConnected());
            runClockUntil(() -> missed.get() == 5, 3000);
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
