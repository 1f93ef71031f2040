/*
 * Robolectric tests of the settings screens with the app started through startSdk, so values are
 * checked through SdkSession's property control and not through an HTTP reply. Each step follows
 * the same order: change a control, touch the title bar to apply, wait for the progress dialog to
 * close, then read the property, so the read always follows the write. Other tests cover the hub's
 * wait for the camera's setting session and a factory reset that removes saved Wi-Fi networks and
 * reconnects.
 */
package com.dorrabex.lamborghinieye.fragment;

import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.confirm;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.open;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.scroll;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

import app.blackbox.BlackboxManager;
import app.preview.SdkSession;
import app.settings2.SettingsManager;

/** The settings screens with the camera driven through the maker's SDK (model 1279412529). */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {
    /**
     * Reads an integer property by its code from the SdkSession singleton. Any exception reaches
     * the test and fails it.
     */
    private static int property(int code) throws Exception {
        return SdkSession.getInstance().getPropertyControl().getIntProperty(code, 2);
    }

    @Test
    public void theSettingsHubWaitsUntilTheCameraHasOpenedItsSettingSession() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            long start = SystemClock.uptimeMillis();
            app.tap(R.id.settingLayout, SettingFragment.class);
            // The last shown dialog is the one the tap just opened. The cast fails if it is not a
            // ProgressDialog.
            Dialog wait = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
            assertEquals(app.activity.getString(R.string.waiting), shadowOf((ProgressDialog) wait).getMessage().toString());
            // closed by the camera's event, well before the dialog's own timeout of 10 s
            assertFalse(wait.isShowing());
            // The time on the clock across the tap stays under the dialog's own 10 s limit.
            assertTrue(SystemClock.uptimeMillis() - start < 10000);
        }
    }

    @Test
    public void eachSettingsScreenWritesTheCamerasProperties() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            View screen = open(app, R.id.row_setting_mode, ModeFragment.class).getView();
            scroll(screen.findViewById(R.id.picker_driving_sensor), 5);
            touch(screen.findViewById(R.id.nav_title_text));
            SettingsSteps.waitForProgress();
            // The driving-sensor level of 5 set on the mode screen is read back from the property
            // code as 5.
            assertEquals(5, property(55048));

            // reopen goes back to the hub and opens the next row, so a single app run covers all
            // four screens in turn.
            screen = SettingsSteps.reopen(app, R.id.row_setting_overlay, OverLayFragment.class).getView();
            screen.findViewById(R.id.rb_mile).performClick();
            touch(screen.findViewById(R.id.nav_title_text));
            SettingsSteps.waitForProgress();
            assertEquals(2, property(55061));

            screen = SettingsSteps.reopen(app, R.id.row_setting_system, SystemFragment.class).getView();
            NumberPicker speaker = screen.findViewById(R.id.picker_speaker);
            scroll(speaker, 4);
            touch(screen.findViewById(R.id.nav_title_text));
            SettingsSteps.waitForProgress();
            assertEquals(4, property(55054));

            screen = SettingsSteps.reopen(app, R.id.row_setting_wifi, WifiFragment.class).getView();
            ((EditText) screen.findViewById(R.id.et_ssid)).setText("MyCam");
            ((EditText) screen.findViewById(R.id.et_password)).setText("Secret1234");
            touch(screen.findViewById(R.id.nav_title_text));
            // The Wi-Fi screen is waited on through the app's own stored SSID, not the progress
            // dialog. The next line then checks that the camera's string property holds the same
            // SSID.
            AppUnderTest.waitUntil(() -> "MyCam".equals(SettingsManager.getInstance(app.activity).getApSsid()), 10000);
            assertEquals("MyCam", SdkSession.getInstance().getPropertyControl().getStringProperty(55301));
        }
    }

    @Test
    public void aFactoryResetWritesTheDefaultsAndForgetsTheCamerasNetworksOnly() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            WifiManager wifi = (WifiManager) app.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            for (String ssid : new String[]{"Drive Cam", "Neighbour"}) {
                WifiConfiguration network = new WifiConfiguration();
                // WifiConfiguration keeps text SSIDs in double quotes, so the later comparison
                // uses the quoted form.
                network.SSID = "\"" + ssid + "\"";
                wifi.addNetwork(network);
            }
            // Sets the property to 5 before the reset, so reading 3 afterwards shows that the
            // reset changed it.
            SdkSession.getInstance().getPropertyControl().setIntProperty(55054, 5);

            View screen = open(app, R.id.row_setting_system, SystemFragment.class).getView();
            screen.findViewById(R.id.btn_factory).performClick();
            assertEquals(app.activity.getString(R.string.system_factory_msg), confirm());
            // Waits until fewer than two saved networks remain. The list must then hold only
            // "Neighbour", so just the "Drive Cam" entry was removed.
            AppUnderTest.waitUntil(() -> wifi.getConfiguredNetworks().size() < 2, 10000);
            List<String> left = new ArrayList<>();
            for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
                left.add(network.SSID);
            }
            assertEquals(List.of("\"Neighbour\""), left);
            // The app connects again to the camera, which now has its defaults
            AppUnderTest.waitUntil(() -> BlackboxManager.getInstance().getConnectionState() == 1, 10000);
            // The value written as 5 reads back as 3 after the reconnect.
            assertEquals(3, property(55054));
        }
    }
}
