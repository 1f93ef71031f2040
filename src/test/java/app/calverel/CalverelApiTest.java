/*
 * Runs CalverelApi against a local CameraServer on loopback. It sets overlay and Wi-Fi options,
 * reloads the settings, and checks what loadSettings wrote into the shared settings store.
 */
package app.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SettingsStore;
import camera.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class CalverelApiTest {
    private CameraServer camera;
    private CalverelApi api;

    @Before
    public void setUp() throws Exception {
        camera = new CameraServer("127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        api = CalverelApi.getInstance(context);
        // Points the API at the local server through the same store key that AppUnderTest writes.
        api.getSettingsStore().putString("bb_ip_address", "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        // Closes the server so the next test can bind the same address.
        camera.close();
    }

    /** Waits on the main looper, where Volley delivers, for the reply of one request. */
    private static class Reply implements HttpRequester.ResponseListener, CalverelApi.ResultListener {
        String text;
        boolean done;

        public void onSuccess(String response) {
            text = response;
            done = true;
        }

        public void onError(String error) {
            // Prefixed so a failure never matches an expected reply text.
            text = "error: " + error;
            done = true;
        }

        public void onSuccess() {
            onSuccess("success");
        }

        public void onFailure() {
            onError("failure");
        }

        String await() throws InterruptedException {
            // Up to 500 rounds of idling the main looper with 10 ms sleeps, at least about 5
            // seconds, before giving up.
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no reply", done);
            return text;
        }
    }

    @Test
    public void settingsSetOnTheCameraAreReadBackIntoTheStore() throws Exception {
        Reply overlay = new Reply();
        api.setOverlayOptions(0, 0, 2, overlay);
        assertEquals("OK", overlay.await());
        Reply wifi = new Reply();
        api.setWifiSettings("Road Cam", "pass word", 0, 0, 2, wifi);
        assertEquals("OK", wifi.await());

        Reply load = new Reply();
        // The reply is "success" only through the no-argument onSuccess, which this listener maps
        // to that text.
        api.loadSettings(true, load);
        assertEquals("success", load.await());

        SettingsStore store = api.getSettingsStore();
        assertEquals(2, store.getInt("ovl_speed_unit", -1));
        assertEquals(0, store.getInt("ovl_date_time", -1));
        // The SSID and password come back with their spaces intact.
        assertEquals("Road Cam", store.getString("wifi_ap_ssid"));
        assertEquals("pass word", store.getString("last_connected_pass"));
        // Loading the settings leaves the camera's address in the store as it was.
        assertEquals("127.0.0.1", store.getString("bb_ip_address"));
    }
}
