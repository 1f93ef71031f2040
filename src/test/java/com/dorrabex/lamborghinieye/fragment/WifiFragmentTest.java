/*
 * Robolectric tests of the Wi-Fi settings screen, WifiFragment. The helper apply types an SSID and
 * a password, touches the title bar to send them and moves the clock one second. The tests cover
 * station mode, an apply the camera never answers, and a change of the camera's own access point.
 * The access point test goes on through the camera's Wi-Fi restart, the app's reconnect, and a
 * reset that puts the default name back on both the camera and the app's stored settings.
 */
package com.dorrabex.lamborghinieye.fragment;

import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.camera;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.confirm;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.later;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.open;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.progress;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.reopen;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.touch;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

import app.blackbox.BlackboxManager;
import app.settings2.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class WifiFragmentTest {
    /**
     * Both fields are set before the title-bar touch, because the touch sends whatever the fields
     * hold at that moment.
     */
    private static void apply(View screen, String ssid, String password) {
        ((EditText) screen.findViewById(R.id.et_ssid)).setText(ssid);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        touch(screen.findViewById(R.id.nav_title_text));
        later(1000);
    }

    @Test
    public void inStationModeTheCameraJoinsTheNetworkTyped() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = open(app, R.id.row_setting_wifi, WifiFragment.class).getView();
            // Choosing station mode makes the camera write the network into its wifi_sta fields
            // and set wifi_op_mode to 1.
            screen.findViewById(R.id.rb_st).performClick();
            apply(screen, "HomeNet", "homepass1");
            AppUnderTest.waitUntil(() -> SettingsManager.getInstance(app.activity).isStationMode(), 10000);
            assertEquals(1, camera().get("wifi_op_mode").getAsInt());
            assertEquals("HomeNet", camera().get("wifi_sta_ssid").getAsString());
            assertEquals("homepass1", camera().get("wifi_sta_password").getAsString());
            assertEquals("HomeNet", SettingsManager.getInstance(app.activity).getStationSsid());
        }
    }

    @Test
    public void anApplyTheCameraDoesNotAnswerEndsItsWaitingMessage() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = open(app, R.id.row_setting_wifi, WifiFragment.class).getView();
            // With the camera closed the apply gets no answer, and the progress text must still
            // clear within 10 seconds.
            app.camera.close();
            apply(screen, "MyCam", "Secret1234!");
            AppUnderTest.waitUntil(() -> progress().isEmpty(), 10000);
        }
    }

    @Test
    public void theCamerasAccessPointGetsTheNameTypedTheAppFollowsItAndResetPutsTheDefaultBack() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = open(app, R.id.row_setting_wifi, WifiFragment.class).getView();
            String password = camera().get("wifi_ap_password").getAsString();
            // too short for the camera's access point: Apply greys and a tap on it sends nothing
            apply(screen, "MyCam", "abc12");
            assertEquals("", progress());
            // The camera's password is unchanged, which shows the five-character password was
            // never sent.
            assertEquals(password, camera().get("wifi_ap_password").getAsString());
            apply(screen, "MyCam", "Secret1234!");
            // The app's stored access point name must follow the camera's, and wifi_op_mode stays
            // 0.
            AppUnderTest.waitUntil(() -> "MyCam".equals(SettingsManager.getInstance(app.activity).getApSsid()), 10000);
            assertEquals("MyCam", camera().get("wifi_ap_ssid").getAsString());
            assertEquals("Secret1234!", camera().get("wifi_ap_password").getAsString());
            assertEquals(0, camera().get("wifi_op_mode").getAsInt());

            // The camera restarts its Wi-Fi; the app connects to it again and reads its settings
            later(23000);
            AppUnderTest.waitUntil(() -> BlackboxManager.getInstance().getConnectionState() == 1, 10000);
            assertEquals("MyCam", SettingsManager.getInstance(app.activity).getApSsid());
            // reopen rebuilds the screen after the reconnect, so the reset runs on views filled
            // from the camera's new settings.
            screen = reopen(app, R.id.row_setting_wifi, WifiFragment.class).getView();

            screen.findViewById(R.id.btn_reset).performClick();
            assertEquals(app.activity.getString(R.string.reset_to_defaults), confirm());
            String shown = camera().get("def_wifi_ap_ssid").getAsString();
            EditText ssid = screen.findViewById(R.id.et_ssid);
            // The SSID field shows the default first. The extra clock second then lets the app's
            // stored name and the camera follow.
            AppUnderTest.waitUntil(() -> shown.equals(ssid.getText().toString()), 10000);
            later(1000);
            AppUnderTest.waitUntil(() -> shown.equals(SettingsManager.getInstance(app.activity).getApSsid()), 10000);
            assertEquals(shown, camera().get("wifi_ap_ssid").getAsString());
            // After the reset, the password field must match the camera's current password.
            assertEquals(camera().get("wifi_ap_password").getAsString(), ((EditText) screen.findViewById(R.id.et_password)).getText().toString());
        }
    }
}
