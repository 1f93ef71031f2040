/*
 * Binds ModeFragment's pickers, layout rows and title to its layout, and wires three buttons to
 * fragment methods. The constructor assigns each view found by resource id into the fragment's
 * fields and attaches debouncing click listeners that call setBtnApply, setBtnReset and
 * btnManualClicked on the target. unbind nulls the view fields, detaches the listeners and drops
 * the clickable views, so a binding supports one bind/unbind cycle.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.CustomPicker;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ModeFragment_ViewBinding implements Unbinder {
    private ModeFragment target;

    /**
     * The clickable views are kept here because the fragment has no fields for them, and unbind
     * needs them to detach their listeners.
     */
    private View viewApply;

    private View viewReset;

    private View viewManual;

    /**
     * The target is final so the anonymous listeners can call it; each lookup throws with the
     * quoted field or method name if its view is missing.
     */
    public ModeFragment_ViewBinding(final ModeFragment target, View source) {
        this.target = target;
        target.mPickerDriving = Utils.findRequiredViewAsType(source, R.id.picker_driving, "field 'mPickerDriving'", CustomPicker.class);
        target.mPickerParking = Utils.findRequiredViewAsType(source, R.id.picker_parking, "field 'mPickerParking'", CustomPicker.class);
        target.mPickerChannel = Utils.findRequiredViewAsType(source, R.id.picker_channel, "field 'mPickerChannel'", CustomPicker.class);
        target.mPickerRearRotate = Utils.findRequiredViewAsType(source, R.id.picker_rear_rotate, "field 'mPickerRearRotate'", CustomPicker.class);
        target.mPickerDrivingSensor = Utils.findRequiredViewAsType(source, R.id.picker_driving_sensor, "field 'mPickerDrivingSensor'", CustomPicker.class);
        // Plain View lookups without a type check; the related picker rows use typed lookups.
        target.mRlPickerDrivingSensor = Utils.findRequiredView(source, R.id.rl_picker_driving_sensor, "field 'mRlPickerDrivingSensor'");
        target.mPickerParkingSensor = Utils.findRequiredViewAsType(source, R.id.picker_parking_sensor, "field 'mPickerParkingSensor'", CustomPicker.class);
        target.mPickerRadar = Utils.findRequiredViewAsType(source, R.id.picker_radar, "field 'mPickerRadar'", CustomPicker.class);
        target.mRlPickerRadar = Utils.findRequiredViewAsType(source, R.id.rl_picker_radar, "field 'mRlPickerRadar'", RelativeLayout.class);
        target.mRlPickerParkingSensor = Utils.findRequiredViewAsType(source, R.id.rl_picker_parking_sensor, "field 'mRlPickerParkingSensor'", RelativeLayout.class);
        target.mLlRearRotate = Utils.findRequiredView(source, R.id.ll_rear_rotate, "field 'mLlRearRotate'");
        target.mLlChannel = Utils.findRequiredView(source, R.id.ll_channel, "field 'mLlChannel'");
        target.mLlDrivingSensor = Utils.findRequiredView(source, R.id.ll_driving_sensor, "field 'mLlDrivingSensor'");
        target.mLlRadar = Utils.findRequiredView(source, R.id.ll_radar, "field 'mLlRadar'");
        target.mLlParkSensor = Utils.findRequiredView(source, R.id.ll_park_sensor, "field 'mLlParkSensor'");
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
        target.mLlParkingOption = Utils.findRequiredViewAsType(source, R.id.ll_parking_option, "field 'mLlParkingOption'", LinearLayout.class);
        target.mViewRadar = Utils.findRequiredViewAsType(source, R.id.view_radar, "field 'mViewRadar'", LinearLayout.class);
        // The apply action is bound to the nav_title_text view rather than to a dedicated button.
        viewApply = Utils.findRequiredView(source, R.id.nav_title_text, "method 'setBtnApply'");
        // DebouncingOnClickListener collapses rapid repeated clicks into one, so a double tap
        // calls setBtnApply only once.
        viewApply.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.setBtnApply();
            }
        });
        // Reset button wiring; the debounce works the same way as for apply.
        viewReset = Utils.findRequiredView(source, R.id.btn_reset, "method 'setBtnReset'");
        viewReset.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.setBtnReset();
            }
        });
        // Manual button wiring, which calls btnManualClicked on the fragment.
        viewManual = Utils.findRequiredView(source, R.id.btn_manual, "method 'btnManualClicked'");
        viewManual.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.btnManualClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ModeFragment target = this.target;
        // A second unbind throws rather than running the listener cleanup again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPickerDriving = null;
        target.mPickerParking = null;
        target.mPickerChannel = null;
        target.mPickerRearRotate = null;
        target.mPickerDrivingSensor = null;
        target.mRlPickerDrivingSensor = null;
        target.mPickerParkingSensor = null;
        target.mPickerRadar = null;
        target.mRlPickerRadar = null;
        target.mRlPickerParkingSensor = null;
        target.mLlRearRotate = null;
        target.mLlChannel = null;
        target.mLlDrivingSensor = null;
        target.mLlRadar = null;
        target.mLlParkSensor = null;
        target.mTitle = null;
        target.mLlParkingOption = null;
        target.mViewRadar = null;

        // Detaching the listeners stops these views from calling into the fragment after unbind,
        // and nulling the fields releases the views.
        viewApply.setOnClickListener(null);
        viewApply = null;
        viewReset.setOnClickListener(null);
        viewReset = null;
        viewManual.setOnClickListener(null);
        viewManual = null;
    }
}
