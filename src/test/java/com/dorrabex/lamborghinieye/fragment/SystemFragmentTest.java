/*
 * Robolectric tests of the system settings screen, SystemFragment, opened from its settings row
 * through SettingsSteps. Values are changed in the pickers and radio buttons and sent by touching
 * the title bar. The tests then check the camera's stored values and the progress text: an empty
 * text means nothing is pending. The second test runs the factory reset, the reset and the SD
 * format in a fixed order, because each step starts from the state the step before it left.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.LoadingActivity;

@RunWith(RobolectricTestRunner.class)
public class SystemFragmentTest {
    @Test
    public void theSystemSettingsChosenAreAppliedToTheCameraAndReadBack() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = open(app, R.id.row_setting_system, SystemFragment.class).getView();
            NumberPicker speaker = screen.findViewById(R.id.picker_speaker);
            // The picker starts from the camera's current speaker_volume, so the expected values
            // come from the camera and are not hard-coded.
            assertEquals(camera().get("speaker_volume").getAsInt(), speaker.getValue());
            boolean micOn = ((RadioButton) screen.findViewById(R.id.rb_mic_on)).isChecked();
            int mic = camera().get("dp_audio_rec").getAsInt();

            // Apply is grey until a value changes: a touch on it sends nothing
            touch(screen.findViewById(R.id.nav_title_text));
            assertEquals("", progress());
            // Clicks whichever microphone button was not checked, so the microphone value changes
            // whatever it started at.
            screen.findViewById(micOn ? R.id.rb_mic_off : R.id.rb_mic_on).performClick();
            scroll(speaker, 5);
            touch(screen.findViewById(R.id.nav_title_text));
            SettingsSteps.waitForProgress();
            assertEquals(5, camera().get("speaker_volume").getAsInt());
            // Only a change is checked here, because the camera's value for the other microphone
            // choice is not fixed by the test.
            assertNotEquals(mic, camera().get("dp_audio_rec").getAsInt());

            // reopen builds the screen again, so these checks read the values back from the camera
            // and not from the old views.
            screen = reopen(app, R.id.row_setting_system, SystemFragment.class).getView();
            assertEquals(5, ((NumberPicker) screen.findViewById(R.id.picker_speaker)).getValue());
            assertTrue(((RadioButton) screen.findViewById(micOn ? R.id.rb_mic_off : R.id.rb_mic_on)).isChecked());
        }
    }

    @Test
    public void factoryResetResetAndSdFormatEachAskTheirOwnQuestionThenActOnTheCamera() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = open(app, R.id.row_setting_system, SystemFragment.class).getView();
            // Sets the volume to 5 first, so the factory reset's return to 3 below is a change the
            // test can see.
            scroll(screen.findViewById(R.id.picker_speaker), 5);
            touch(screen.findViewById(R.id.nav_title_text));
            SettingsSteps.waitForProgress();

            screen.findViewById(R.id.btn_factory).performClick();
            assertEquals(app.activity.getString(R.string.system_factory_msg), confirm());
            // The camera restarts: the app waits for it, then connects again
            String waiting = app.activity.getString(R.string.waiting);
            // The waiting text shows while the camera restarts. The 23-second clock step lets the
            // app reconnect, and the text then clears.
            AppUnderTest.waitUntil(() -> waiting.equals(progress()), 10000);
            assertEquals(3, camera().get("speaker_volume").getAsInt());
            later(23000);
            assertEquals("", progress());

            // Reset sends the screen's defaults at once: for this country, among them, the microphone off
            screen.findViewById(R.id.btn_reset).performClick();
            assertEquals(app.activity.getString(R.string.confirm_continue), confirm());
            // Both conditions are waited for together, so the test goes on only after the default
            // reached the camera and the progress text has cleared.
            AppUnderTest.waitUntil(() -> cameraInt("dp_audio_rec") == 0 && "".equals(progress()), 10000);

            screen.findViewById(R.id.btn_sd_format).performClick();
            assertEquals(app.activity.getString(R.string.system_format_msg), confirm());
            AppUnderTest.waitUntil(() -> shadowOf(app.activity).peekNextStartedActivity() != null, 10000);
            Intent loading = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
            // The SD format is handed to LoadingActivity, with SD_FORMAT passed in the type extra.
            assertEquals("SD_FORMAT", loading.getStringExtra("type"));
        }
    }
}
