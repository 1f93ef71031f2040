/*
 * Binds the views of a system screen to SystemFragment fields and sends five buttons to its
 * handlers: factory, SD format, apply, reset and manual. The constructor resolves, by id from the
 * root view, a CustomPicker, three radio groups with their on and off buttons, labels and layout
 * rows. The factory and SD-format buttons go into fragment fields and also get listeners. Apply,
 * reset and manual get listeners only, and each is kept in a private field. unbind nulls every
 * fragment field, then removes the five listeners, and throws if the binding was already cleared.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.view.CustomPicker;
import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SystemFragment_ViewBinding implements Unbinder {
  private SystemFragment target;

  /**
   * These five views are kept only so unbind can detach their listeners; none of them is handed to
   * the fragment by these fields.
   */
  private View factoryView;

  private View sdFormatView;

  private View applyView;

  private View resetView;

  private View manualView;

  public SystemFragment_ViewBinding(final SystemFragment target, View source) {
    this.target = target;

    View view;
    // The view with this id must be a CustomPicker or a subclass; any other type throws here, and
    // no later field or listener is set.
    target.mPickerSpeaker = Utils.findRequiredViewAsType(source, 2131296573, "field 'mPickerSpeaker'", CustomPicker.class);
    target.mRgGPS = Utils.findRequiredViewAsType(source, 2131296605, "field 'mRgGPS'", RadioGroup.class);
    target.mRgMIC = Utils.findRequiredViewAsType(source, 2131296609, "field 'mRgMIC'", RadioGroup.class);
    target.mRgLed = Utils.findRequiredViewAsType(source, 2131296607, "field 'mRgLed'", RadioGroup.class);
    target.mTxtFactory = Utils.findRequiredViewAsType(source, 2131296733, "field 'mTxtFactory'", LamborghiniTextView.class);
    target.mTxtSerLed = Utils.findRequiredViewAsType(source, 2131296742, "field 'mTxtSerLed'", LamborghiniTextView.class);
    target.mTxtSpeaker = Utils.findRequiredViewAsType(source, 2131296743, "field 'mTxtSpeaker'", LamborghiniTextView.class);
    target.mRbGPSOn = Utils.findRequiredViewAsType(source, 2131296584, "field 'mRbGPSOn'", LamborghiniRadioButtonView.class);
    target.mRbGPSOff = Utils.findRequiredViewAsType(source, 2131296583, "field 'mRbGPSOff'", LamborghiniRadioButtonView.class);
    target.mRbMICOn = Utils.findRequiredViewAsType(source, 2131296591, "field 'mRbMICOn'", LamborghiniRadioButtonView.class);
    target.mRbMICOff = Utils.findRequiredViewAsType(source, 2131296590, "field 'mRbMICOff'", LamborghiniRadioButtonView.class);
    target.mRbLedOn = Utils.findRequiredViewAsType(source, 2131296587, "field 'mRbLedOn'", LamborghiniRadioButtonView.class);
    target.mRbLedOff = Utils.findRequiredViewAsType(source, 2131296586, "field 'mRbLedOff'", LamborghiniRadioButtonView.class);
    // The button is found once with findRequiredView, then passed both to castView for the field
    // and to the listener. A type mismatch throws at castView, before any listener is attached.
    view = Utils.findRequiredView(source, 2131296365, "field 'mBtnFactory' and method 'setBtnFactory'");
    target.mBtnFactory = Utils.castView(view, 2131296365, "field 'mBtnFactory'", LamborghiniTextView.class);
    factoryView = view;
    // DebouncingOnClickListener drops clicks that arrive before an earlier debounced click has
    // been handled, so a fast double tap runs setBtnFactory once. The listener captures the final
    // target parameter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnFactory();
      }
    });
    view = Utils.findRequiredView(source, 2131296331, "field 'mBtnSDFormat' and method 'setBtnSDFormat'");
    target.mBtnSDFormat = Utils.castView(view, 2131296331, "field 'mBtnSDFormat'", LamborghiniTextView.class);
    sdFormatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnSDFormat();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, 2131296680, "field 'mTitle'", LamborghiniTextView.class);
    target.mLlSecurityLedSystem = Utils.findRequiredViewAsType(source, 2131296518, "field 'mLlSecurityLedSystem'", LinearLayout.class);
    target.mLlGps = Utils.findRequiredViewAsType(source, 2131296510, "field 'mLlGps'", LinearLayout.class);
    // mLineGPS is kept as a plain View, so only the presence of its id is checked.
    target.mLineGPS = Utils.findRequiredView(source, 2131296771, "field 'mLineGPS'");
    target.mTvGPS = Utils.findRequiredViewAsType(source, 2131296707, "field 'mTvGPS'", LamborghiniTextView.class);
    target.mTvMic = Utils.findRequiredViewAsType(source, 2131296712, "field 'mTvMic'", LamborghiniTextView.class);
    target.mTvSdFormat = Utils.findRequiredViewAsType(source, 2131296722, "field 'mTvSdFormat'", LamborghiniTextView.class);
    // Uses the same id constants as the apply and reset buttons bound in
    // OverLayFragment_ViewBinding.
    view = Utils.findRequiredView(source, 2131298366, "method 'setBtnApply'");
    applyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnApply();
      }
    });
    view = Utils.findRequiredView(source, 2131296379, "method 'setBtnReset'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnReset();
      }
    });
    // The manual button gets no field here, only the btnManualClicked listener. Its id constant is
    // the same one SoftwareFragment_ViewBinding binds to mBtnManual.
    view = Utils.findRequiredView(source, 2131296342, "method 'btnManualClicked'");
    manualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnManualClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target into a local before nulling the field, so the fields can still be cleared
    // below while a repeat call fails at the check.
    SystemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPickerSpeaker = null;
    target.mRgGPS = null;
    target.mRgMIC = null;
    target.mRgLed = null;
    target.mTxtFactory = null;
    target.mTxtSerLed = null;
    target.mTxtSpeaker = null;
    target.mRbGPSOn = null;
    target.mRbGPSOff = null;
    target.mRbMICOn = null;
    target.mRbMICOff = null;
    target.mRbLedOn = null;
    target.mRbLedOff = null;
    target.mBtnFactory = null;
    target.mBtnSDFormat = null;
    target.mTitle = null;
    target.mLlSecurityLedSystem = null;
    target.mLlGps = null;
    target.mLineGPS = null;
    target.mTvGPS = null;
    target.mTvMic = null;
    target.mTvSdFormat = null;

    // Each anonymous listener holds the fragment, so clearing all five lets the fragment be
    // collected even if these views outlive the binding. Nulling the view references afterwards
    // makes this binding hold nothing.
    factoryView.setOnClickListener(null);
    factoryView = null;
    sdFormatView.setOnClickListener(null);
    sdFormatView = null;
    applyView.setOnClickListener(null);
    applyView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    manualView.setOnClickListener(null);
    manualView = null;
  }
}
