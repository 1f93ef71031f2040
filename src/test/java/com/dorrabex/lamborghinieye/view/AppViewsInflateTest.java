/*
 * Inflates several app layouts in a Robolectric FragmentActivity under the app theme and checks,
 * per view id, that each view is the expected custom class of the app.
 */
package com.dorrabex.lamborghinieye.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorrabex.lamborghinieye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppViewsInflateTest {

    @Test
    public void screenLayoutsInflateTheAppViews() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup() runs the create step, so layouts inflated afterwards
        // resolve their theme attributes against AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();

        View wifi = inflater.inflate(R.layout.f_wi_fi, null);
        assertTrue(wifi.findViewById(R.id.et_ssid) instanceof LamborghiniEditTextView);
        assertTrue(wifi.findViewById(R.id.rb_ap) instanceof LamborghiniRadioButtonView);
        assertTrue(wifi.findViewById(R.id.txt_title) instanceof LamborghiniTextView);
        View picker = wifi.findViewById(R.id.band_picker);
        assertTrue(picker instanceof CustomPicker);
        // ModeFragment tints the wheel through this field
        Field wheelPaint = picker.getClass().getDeclaredField("SelectorWheelPaint");
        // getDeclaredField looks only at the picker's runtime class, not its superclasses, and
        // throws NoSuchFieldException when the field is absent there; setAccessible lets the test
        // read it even if it is private.
        wheelPaint.setAccessible(true);
        assertNotNull(wheelPaint.get(picker));

        assertTrue(inflater.inflate(R.layout.fragment_livefragment, null).findViewById(R.id.video) instanceof Preview);
        assertTrue(inflater.inflate(R.layout.fragment_pb_stream, null).findViewById(R.id.chart_layout) instanceof LineLayout);

        // The layout is set as the content so that the fragment it declares is attached to the
        // activity's support fragment manager, which is where findFragmentById looks.
        activity.setContentView(R.layout.screen_carfinder);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_map_fragment) instanceof WorkaroundMapFragment);
    }
}
