/*
 * An end-to-end Robolectric test of the Bluetooth Wi-Fi setup. A BluetoothCamera plays the device
 * side: it answers the scan, accepts the GATT connection, and sends its identity frames. The test
 * checks the frames the app writes back, the station-mode settings and clipboard it leaves behind,
 * and that the app then finds a CameraServer at the new address. The camera opened in the test is
 * closed in finally, after the app itself is closed by try-with-resources.
 */
package com.dorrabex.lamborghinieye.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

import app.api.ApiClient;
import app.blackbox.BlackboxManager;
import app.settings2.SettingsManager;
import camera.CameraServer;

/**
 * The camera's Wi-Fi set up over Bluetooth LE: from the car finder's Connect, the scan list, the
 * camera's own Wi-Fi shown for editing, the chosen network sent to it, and the connection to it on
 * the phone's network once it has joined.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSetupTest {
    @Test
    public void theCameraJoinsThePhoneHotspotSetUpOverBluetooth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Location, scan and connect permissions are granted before the app starts, because the
        // scan runs only once the app has them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is switched on, so the scan list can be opened at all.
        shadowOf(adapter).setEnabled(true);
        AppUnderTest.joinNetwork(AppUnderTest.CAMERA_IP);
        BluetoothCamera bluetooth = new BluetoothCamera();
        CameraServer joined = null;

        try (AppUnderTest app = AppUnderTest.start("127.0.0.31")) {
            // the camera is gone from the Wi-Fi; the car finder offers to connect it
            app.camera.close();
            // Advances the clock for up to 60 seconds until the app notices the closed camera and
            // reports it disconnected.
            AppUnderTest.runClockUntil(() -> !app.activity.isConnected(), 60000);
            app.tap(R.id.carFinderLayout, CarFinderFragment.class);
            app.tap(R.id.btnConnectInPopup, BluetoothConnectionFragment.class);

            // more options: the same set-up over the camera's HTTP interface
            app.tap(R.id.btnMoreOption, InitialFragment.class);
            app.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
            TextView manualPassword = app.activity.findViewById(R.id.et_password);
            manualPassword.setText("my pass");
            // Spaces are stripped as they are typed, so "my pass" becomes "mypass".
            assertEquals("mypass", manualPassword.getText().toString());
            assertFalse(app.activity.findViewById(R.id.btn_apply).isClickable());
            // Back leaves the HTTP set-up, and Connect is tapped again to open a fresh scan
            // screen.
            app.activity.onBackPressed();
            BluetoothConnectionFragment scan = app.tap(R.id.btnConnectInPopup, BluetoothConnectionFragment.class);

            // The advertisement goes to the first scan callback the app registered with the LE
            // scanner.
            bluetooth.advertise(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next());
            RecyclerView list = scan.getView().findViewById(R.id.lvBluetooth);
            // Row 0 exists only once the adapter has bound the scanned device, so the clock is
            // advanced until it does.
            AppUnderTest.runClockUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 2000);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            scan.getView().findViewById(R.id.btnApply).performClick();
            AppUnderTest.idle();
            bluetooth.accept();
            // Brand 1 and firmware 1.5.8, which sendIdentity pads to four bytes, followed by the
            // camera's SSID and password.
            bluetooth.sendIdentity(1, new int[]{1, 5, 8}, "Carcam", "Cam1234567");
            app.waitUntil(() -> app.top() instanceof BTInitialFragment, 5000);
            assertFalse("still connecting", ShadowDialog.getLatestDialog().isShowing());

            // the camera's Wi-Fi is shown; Apply waits for a password the camera can use
            TextView ssid = app.activity.findViewById(R.id.ssd_sx_apply_bt_et_ssid);
            TextView password = app.activity.findViewById(R.id.ssd_sx_apply_bt_et_password);
            TextView apply = app.activity.findViewById(R.id.ssd_sx_apply_bt_btn_apply);
            assertEquals("Carcam", ssid.getText().toString());
            ssid.setText("MyPhone");
            password.setText("short");
            // "short" leaves Apply off, while "phone pass 1", stripped to "phonepass1", turns it
            // on.
            assertFalse(apply.isClickable());
            password.setText("phone pass 1");
            assertEquals("phonepass1", password.getText().toString());
            assertTrue(apply.isClickable());

            app.tap(R.id.ssd_sx_apply_bt_btn_apply, WifiSettingReadyFragment.class);
            // The first write is an empty-payload frame with command 0x01: start byte, command,
            // length 0, end byte.
            assertArrayEquals(new byte[]{0x02, 0x01, 0, 0x03}, bluetooth.received());
            bluetooth.sendSettingReady();
            AppUnderTest.idle();
            byte[] sent = bluetooth.received();
            // 102 bytes are a 3-byte header, a 98-byte payload and the end byte. The SSID starts
            // at payload offset 0 (byte 3), the password at payload offset 32 (byte 35), and byte
            // 100 is payload offset 97, which is set to 1.
            assertEquals(102, sent.length);
            assertEquals("MyPhone", new String(sent, 3, 7, StandardCharsets.UTF_8));
            assertEquals("phonepass1", new String(sent, 35, 10, StandardCharsets.UTF_8));
            assertEquals(1, sent[100]);

            // the camera joins the phone's network at its .50 address, where the app finds it
            SettingsManager settings = SettingsManager.getInstance(context);
            // After the setup the app is in station mode, so it looks for the camera on the
            // phone's network rather than on the camera's own Wi-Fi.
            assertTrue(settings.isStationMode());
            assertEquals("127.0.0.50", ApiClient.getInstance(context).getSettingsStore().getString("bb_ip_address"));
            // its password is left on the clipboard for the phone's Wi-Fi settings, marked sensitive
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("phonepass1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertTrue(clipboard.getPrimaryClipDescription().getExtras().getBoolean(ClipDescription.EXTRA_IS_SENSITIVE));
            joined = new CameraServer("127.0.0.50");
            // The app connects only after discovery finds the server at .50; the model id then
            // comes from that camera.
            app.discover();
            app.waitUntil(app.activity::isConnected, 10000);
            assertEquals(1094863412, BlackboxManager.getModelId());
        } finally {
            // The CameraServer is closed even when an assertion fails, so the next test can open
            // one on the same address.
            if (joined != null) {
                joined.close();
            }
        }
    }
}
