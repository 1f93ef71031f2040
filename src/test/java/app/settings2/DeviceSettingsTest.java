/*
 * Opens an SDK session with a local CameraDevice for the model that DeviceSettings serves through
 * the SDK. It checks that a setting written to the camera reads back, and that starting a setting
 * session brings exactly one event.
 */
package app.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.blackbox.BlackboxManager;
import app.listener.CameraEventListener;
import app.preview.SdkSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sdk.CameraDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private DeviceSettings settings;
    private CameraDevice camera;

    @Before
    public void openSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        camera = CameraDevice.start("127.0.0.1");
        // Set before getInstance and prepareSession so DeviceSettings works with the SDK session.
        BlackboxManager.setModelId(1279412529);
        settings = DeviceSettings.getInstance(context);
        assertTrue(settings.prepareSession("127.0.0.1"));
    }

    @After
    public void closeSession() {
        settings.destroySession();
        // The model id is static, so it is reset to keep other tests from inheriting it.
        BlackboxManager.setModelId(0);
        camera.close();
    }

    @Test
    public void settingIsReadBackFromTheCamera() {
        assertTrue(settings.setSystemGPS(1));
        assertEquals(1, settings.getSystemGPS());
    }

    @Test
    public void settingSessionStartIsAnsweredByItsEvent() throws Exception {
        List<Object> events = new ArrayList<>();
        CameraEventListener listener = events::add;
        // Registered before the session starts, so the event cannot arrive before the listener is
        // in place.
        SdkSession.getInstance().getCameraControl().addEventListener(61447, listener);

        assertTrue(settings.startSettingSession());
        // Events are delivered on the main looper, so it must run before counting.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one event: a missing event or a duplicate both fail.
        assertEquals(1, events.size());
    }
}
