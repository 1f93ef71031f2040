/*
 * Robolectric tests that use the mode settings screen as a user would and then read the camera's
 * settings back through its HTTP settings reply. Each test starts the app and reaches the screen
 * with open, which goes Home, then Settings, then the row, and waits for the loading dialog to
 * close. Pickers are changed with scroll, and apply is pressed by touching the centre of the title
 * bar. Results are checked with camera() or cameraInt, which fetch the settings JSON again, and
 * with progress(), which gives the showing progress dialog's message or "".
 */
package com.dorrabex.lamborghinieye.fragment;

import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.camera;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.cameraInt;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.confirm;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.later;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.open;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.progress;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.reopen;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.scroll;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

@RunWith(RobolectricTestRunner.class)
public class ModeFragmentTest {
    @Test
    public void aGSensorLevelChosenOnTheModeScreenIsAppliedToTheCameraAndReadBack() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = open(app, R.id.row_setting_mode, ModeFragment.class).getView();
            NumberPicker sensor = screen.findViewById(R.id.picker_driving_sensor);
            // The picker already holds the camera's value, which shows the screen loaded its
            // settings before open returned.
            assertEquals(camera().get("rec_gsensor_lv_driving").getAsInt(), sensor.getValue());
            assertTrue(sensor.isEnabled());

            // Apply is grey until a value changes: a touch on it sends nothing
            touch(screen.findViewById(R.id.nav_title_text));
            // An empty result means no progress dialog appeared, so nothing was sent.
            assertEquals("", progress());
            // NumberPicker.setValue does not call the change listener, so scroll calls the
            // listener itself, as a real turn of the wheel would.
            scroll(sensor, 4);
            touch(screen.findViewById(R.id.nav_title_text));
            // Waits up to 10 s for the latest dialog to close, so the value read next is the one
            // after the write.
            SettingsSteps.waitForProgress();
            assertEquals(4, camera().get("rec_gsensor_lv_driving").getAsInt());

            // reopen presses back and taps the row again, so the picker's value comes from a new
            // load and not from the old view.
            screen = reopen(app, R.id.row_setting_mode, ModeFragment.class).getView();
            assertEquals(4, ((NumberPicker) screen.findViewById(R.id.picker_driving_sensor)).getValue());
        }
    }

    @Test
    public void aChannelChangeRestartsTheCameraAndSavesWaitUntilItHasItsFirstSensorData() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = open(app, R.id.row_setting_mode, ModeFragment.class).getView();
            NumberPicker channel = screen.findViewById(R.id.picker_channel);
            // The camera's firmware records up to four channels
            assertEquals(4, channel.getDisplayedValues().length);

            scroll(channel, 2);
            touch(screen.findViewById(R.id.nav_title_text));
            String wait = app.activity.getString(R.string.alert_wait_for_UTR_getting_first_sensor);
            // SettingFragment.flagEnabled is a static flag. The channel change must set it within
            // 10 s while the wait message shows.
            AppUnderTest.waitUntil(() -> SettingFragment.flagEnabled, 10000);
            assertEquals(2, camera().get("rec_cam_channel").getAsInt());
            assertEquals(wait, progress());

            // The flag may take up to 25 s to clear, and the wait message must be gone once it
            // does.
            AppUnderTest.waitUntil(() -> !SettingFragment.flagEnabled, 25000);
            assertEquals("", progress());
        }
    }

    @Test
    public void resetTurnsTheRearCameraBackToZeroDegrees() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = open(app, R.id.row_setting_mode, ModeFragment.class).getView();
            NumberPicker rearRotate = screen.findViewById(R.id.picker_rear_rotate);
            scroll(rearRotate, 1);
            touch(screen.findViewById(R.id.nav_title_text));
            // Picker position 1 is stored on the camera as 3, so the picker's index is not the
            // stored value.
            AppUnderTest.waitUntil(() -> cameraInt("rec_cam_rotate_rear") == 3, 10000);

            touch(screen.findViewById(R.id.btn_reset));
            // confirm reads the dialog's text and presses its confirm button.
            confirm();
            AppUnderTest.waitUntil(() -> cameraInt("rec_cam_rotate_rear") == 0, 10000);
        }
    }

    @Test
    public void inEventModesTheSensorsCannotBeSwitchedOffAndEachFadesItsOwnRow() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = open(app, R.id.row_setting_mode, ModeFragment.class).getView();
            scroll(screen.findViewById(R.id.picker_driving), 2);
            scroll(screen.findViewById(R.id.picker_parking), 2);
            // Runs main-looper tasks posted within the next 100 ms, so the screen reacts to the
            // two mode changes before the sensor levels are read.
            later(100);
            NumberPicker driving = screen.findViewById(R.id.picker_driving_sensor);
            NumberPicker parking = screen.findViewById(R.id.picker_parking_sensor);
            int drivingLevel = driving.getValue();
            int parkingLevel = parking.getValue();

            scroll(driving, 0);
            scroll(parking, 0);
            // A sensor set to 0 fades only its own row to half opacity, and it does so at once.
            assertEquals(0.5f, screen.findViewById(R.id.rl_picker_driving_sensor).getAlpha(), 0f);
            assertEquals(0.5f, screen.findViewById(R.id.rl_picker_parking_sensor).getAlpha(), 0f);
            later(1000);
            // After a second the screen has put each level back and restored full opacity, so 0 is
            // never kept in these modes.
            assertEquals(drivingLevel, driving.getValue());
            assertEquals(parkingLevel, parking.getValue());
            assertEquals(1f, screen.findViewById(R.id.rl_picker_driving_sensor).getAlpha(), 0f);
            assertEquals(1f, screen.findViewById(R.id.rl_picker_parking_sensor).getAlpha(), 0f);
        }
    }
}
