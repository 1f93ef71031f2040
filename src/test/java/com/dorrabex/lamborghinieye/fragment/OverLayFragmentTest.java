/*
 * Robolectric tests of the overlay settings screen. They click radio buttons, apply through the
 * title bar, and read the camera's ovl_ keys back from its settings reply. The first test checks
 * that date off plus miles is stored as 3 and 2, and that a reopened screen shows those choices.
 * The second checks that reset, once confirmed, puts speed and date back on the camera without a
 * separate apply.
 */
package com.dorrabex.lamborghinieye.fragment;

import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.camera;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.confirm;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.open;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.progress;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.reopen;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

@RunWith(RobolectricTestRunner.class)
public class OverLayFragmentTest {
    @Test
    public void theOverlayChosenIsAppliedToTheCameraAndReadBack() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = open(app, R.id.row_setting_overlay, OverLayFragment.class).getView();
            // The starting state the camera gives: date on and km selected.
            assertTrue(((RadioButton) screen.findViewById(R.id.rb_date_on)).isChecked());
            assertTrue(((RadioButton) screen.findViewById(R.id.rb_km)).isChecked());

            // Apply is grey until a value changes: a touch on it sends nothing
            touch(screen.findViewById(R.id.nav_title_text));
            assertEquals("", progress());
            screen.findViewById(R.id.rb_date_off).performClick();
            screen.findViewById(R.id.rb_mile).performClick();
            touch(screen.findViewById(R.id.nav_title_text));
            SettingsSteps.waitForProgress();
            // Time only, speed in miles
            assertEquals(3, camera().get("ovl_date_time").getAsInt());
            assertEquals(2, camera().get("ovl_speed_unit").getAsInt());

            screen = reopen(app, R.id.row_setting_overlay, OverLayFragment.class).getView();
            assertTrue(((RadioButton) screen.findViewById(R.id.rb_date_off)).isChecked());
            // Time-on shows as checked, so stored value 3 is read back as date off with time on.
            assertTrue(((RadioButton) screen.findViewById(R.id.rb_time_on)).isChecked());
            assertTrue(((RadioButton) screen.findViewById(R.id.rb_mile)).isChecked());
        }
    }

    @Test
    public void resetPutsTheDefaultOverlayOnTheCameraAtOnce() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = open(app, R.id.row_setting_overlay, OverLayFragment.class).getView();
            screen.findViewById(R.id.rb_speed_off).performClick();
            touch(screen.findViewById(R.id.nav_title_text));
            SettingsSteps.waitForProgress();
            // Speed off is stored as 0 in the same key that holds the unit.
            assertEquals(0, camera().get("ovl_speed_unit").getAsInt());

            screen.findViewById(R.id.btn_reset).performClick();
            // The reset asks for confirmation first, and confirm returns its text before pressing
            // confirm.
            assertEquals(app.activity.getString(R.string.confirm_continue), confirm());
            // Waits both for speed-on to be checked again and for the latest dialog to be hidden,
            // so the camera is read only after the reset write has finished.
            AppUnderTest.waitUntil(() -> ((RadioButton) screen.findViewById(R.id.rb_speed_on)).isChecked()
                    && !ShadowDialog.getLatestDialog().isShowing(), 10000);
            assertEquals(1, camera().get("ovl_speed_unit").getAsInt());
            assertEquals(1, camera().get("ovl_date_time").getAsInt());
        }
    }
}
