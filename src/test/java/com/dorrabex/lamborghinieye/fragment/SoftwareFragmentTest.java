/*
 * Robolectric tests of the software screen, SoftwareFragment. Each test starts the app through
 * AppUnderTest in a try-with-resources, so it is closed even when an assertion fails, and opens
 * the screen by tapping the software row. The tests then click the screen's buttons and check the
 * outcome in three places: the camera's own values read through SettingsSteps, the connection
 * state held by BlackboxManager, and the dialogs and activities the app raises. The private
 * helpers read a label's text, find a running thread by class name and read the open dialog's
 * title.
 */
package com.dorrabex.lamborghinieye.fragment;

import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.camera;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.cameraReply;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.confirm;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.info.Info1Activity;

import app.blackbox.BlackboxManager;
import app.settings2.DeviceSettings;
import app.settings2.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class SoftwareFragmentTest {
    /**
     * Casts the view with this id to TextView, so a wrong id throws a NullPointerException or a
     * ClassCastException rather than returning an empty string.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theSoftwareScreenShowsTheAppsAndTheCamerasVersions() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = app.tap(R.id.softwareText, SoftwareFragment.class).getView();
            // the version the manifest gives, the one the screen's own version toast names
            assertEquals(" : V1.130", text(screen, R.id.tv_phone_ver));
            // Each expected value is built from what the camera reports, so these lines keep
            // passing when the camera's versions change. Only the app's own version is fixed.
            assertEquals(" : V" + camera().get("fw_version").getAsString(), text(screen, R.id.tv_sdk_ver));
            assertEquals(" : V" + camera().get("bootloader_version").getAsString(), text(screen, R.id.tv_bl_ver));
            assertEquals(" : V" + camera().get("micom_version").getAsString(), text(screen, R.id.txt_min_version));
            assertEquals(" : V" + camera().get("radar_rear_version").getAsString(), text(screen, R.id.txt_radar_version_rear));
        }
    }

    @Test
    public void aFirmwareUpdateUploadsTheFileToTheCameraAndFollowsItToTheEnd() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = app.tap(R.id.softwareText, SoftwareFragment.class).getView();
            screen.findViewById(R.id.btn_firmware_ver_update).performClick();
            // confirm() must yield the text of software_dialog_title, so the first dialog the
            // button raises must be this one.
            assertEquals(app.activity.getString(R.string.software_dialog_title), confirm());

            // Uploaded over FTP, then the camera updates itself while the app asks how far it is
            AppUnderTest.waitUntil(() -> BlackboxManager.getInstance().getConnectionState() == 2, 10000);
            String reboot = app.activity.getString(R.string.software_reboot_title);
            // Runs at most 60 rounds. Each round moves the scheduled clock one second and sleeps
            // 200 ms of real time so the background threads can move on. The loop stops early once
            // the reboot dialog shows, and the assertion below fails the test if the dialog never
            // came.
            for (int second = 0; second < 60 && !reboot.equals(infoDialogTitle()); second++) {
                later(1000);
                Thread.sleep(200);
            }
            assertEquals(reboot, infoDialogTitle());
            // After the update, the camera answers the fw_update_info query with a progress of
            // exactly 100.
            assertEquals("{\"progress\":100}", cameraReply("req-get.cgi", "?fw_update_info"));
            assertEquals(0, BlackboxManager.getInstance().getConnectionState());
        }
    }

    @Test
    public void anLbi1CameraAtAnOlderVersionIsOfferedTheUpdateAndReportsTheNewOneAfterIt() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            View screen = app.tap(R.id.softwareText, SoftwareFragment.class).getView();
            // startSdk brings up a camera at V0.95, which is below the version the app carries, so
            // the update is offered.
            assertEquals(" : V0.95", text(screen, R.id.tv_sdk_ver));
            screen.findViewById(R.id.btn_firmware_ver_update).performClick();
            assertEquals(app.activity.getString(R.string.software_update_title), confirm());

            // The app hands its firmware file to the camera, which installs it; the app's four
            // minutes of waiting for the camera's restart pass, and the user reconnects as asked
            AppUnderTest.waitUntil(() -> "V1.00".equals(DeviceSettings.getInstance(app.activity).getUTRVersion()), 10000);
            // The countdown thread is found by a class name in its stack. Interrupting it skips
            // the wait instead of letting the test sleep through it.
            AppUnderTest.waitUntil(() -> thread("FirmwareCountdownTask") != null, 5000);
            thread("FirmwareCountdownTask").interrupt();
            GallerySteps.acknowledge(app.activity.getString(R.string.software_reboot_title));
            AppUnderTest.waitUntil(app.activity::isConnected, 10000);
            // Tapping the row again builds a new view, which reads the versions afresh.
            screen = app.tap(R.id.softwareText, SoftwareFragment.class).getView();
            assertEquals(" : V1.00", text(screen, R.id.tv_sdk_ver));
            // Once the camera is at the new version, the update button can no longer be clicked.
            assertFalse(screen.findViewById(R.id.btn_firmware_ver_update).isClickable());
        }
    }

    /**
     * Walks the stack of every live thread and returns the first thread with a frame whose class
     * name contains the text. Matching on a substring also catches inner and anonymous classes. If
     * several threads match, the map's order decides which one is returned. Returns null when no
     * thread matches.
     */
    private static Thread thread(String runningClass) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().contains(runningClass)) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    private static String infoDialogTitle() {
        // Returns "" when no dialog is open, so the title comparisons in the loop above never see
        // null.
        return GallerySteps.dialogShowing() ? GallerySteps.dialogText() : "";
    }

    @Test
    public void theFirmwareButtonStillWorksAfterTheConnectionWasLostAndFound() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = app.tap(R.id.softwareText, SoftwareFragment.class).getView();
            // Forces the connection state to 0, then cycles the activity. The app has to reach
            // state 1 again on its own, and the second cycle then runs with the connection back.
            BlackboxManager.getInstance().setConnectionState(0);
            app.controller.pause().stop();
            app.controller.start().resume();
            AppUnderTest.waitUntil(() -> BlackboxManager.getInstance().getConnectionState() == 1, 10000);
            app.controller.pause().stop();
            app.controller.start().resume();

            screen.findViewById(R.id.btn_firmware_ver_update).performClick();
            // dialogText only reads the dialog and leaves it open, because this test checks only
            // that the button still raises it.
            assertEquals(app.activity.getString(R.string.software_dialog_title), GallerySteps.dialogText());
        }
    }

    @Test
    public void theLogReportDownloadsTheCamerasLogsAndSharesThem() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = app.tap(R.id.softwareText, SoftwareFragment.class).getView();
            screen.findViewById(R.id.btn_log).performClick();
            // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity
            // below still returns it.
            AppUnderTest.waitUntil(() -> shadowOf(app.activity).peekNextStartedActivity() != null, 10000);

            Intent mail = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
            // The subject carries the app version 1.130, the same one the first test reads from
            // the version label.
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(" App 1.130,"));
            ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // Five attachments are expected, and they are shared through the app's FileProvider
            // authority rather than as raw file paths.
            assertEquals(5, files.size());
            assertEquals("com.dorrabex.lamborghinieye.fileprovider", files.get(0).getAuthority());
            // The report text is written under the app's files directory and must not be empty.
            File report = new File(app.activity.getFilesDir(), "Report/Report.txt");
            assertTrue(report.length() > 0);
        }
    }

    @Test
    public void theCountryOfUseIsChangedThroughTheOnboarding() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = app.tap(R.id.softwareText, SoftwareFragment.class).getView();
            later(1000);
            screen.findViewById(R.id.btn_support_link).performClick();
            assertEquals(app.activity.getString(R.string.software_support_link), confirm());
            AppUnderTest.waitUntil(() -> shadowOf(app.activity).peekNextStartedActivity() != null, 10000);
            assertEquals(Info1Activity.class.getName(), shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
            // Opening the onboarding from this screen must also set the settings flag for a
            // country change made from the software screen.
            assertTrue(SettingsManager.getInstance(app.activity).isCountryChangeFromSoftware());
        }
    }

    @Test
    public void wifiResetPutsTheCamerasAccessPointBackAndReconnects() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            // Renames the camera's access point first, so the reset has a changed name to put
            // back.
            cameraReply("req-set.cgi", "?wifi_ap_ssid=MyCam");
            View screen = app.tap(R.id.softwareText, SoftwareFragment.class).getView();
            screen.findViewById(R.id.btn_wifi_reset).performClick();
            confirm();
            // The test waits for connection state 3, and by then the access point name equals the
            // camera's default.
            AppUnderTest.waitUntil(() -> BlackboxManager.getInstance().getConnectionState() == 3, 10000);
            assertEquals(camera().get("def_wifi_ap_ssid").getAsString(), camera().get("wifi_ap_ssid").getAsString());

            // Moves the scheduled clock 23 seconds so the app's delayed reconnect runs and the
            // state returns to 1.
            later(23000);
            AppUnderTest.waitUntil(() -> BlackboxManager.getInstance().getConnectionState() == 1, 10000);
        }
    }
}
