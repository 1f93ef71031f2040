/*
 * Binds WifiFragment's view fields by id and wires four clickable views to its handler methods:
 * click_copy to clickCopy, nav_title_text to btnApplyClicked, btn_reset to btnResetClicked and
 * btn_manual to btnManualClicked. Each clickable view is kept in a field so unbind can detach its
 * listener. A missing id makes Utils throw during construction, with the field or method name in
 * the message. Calls run in a fixed order: the constructor binds, and unbind may be called only
 * once afterwards.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.CustomPicker;
import com.dorrabex.lamborghinieye.view.LamborghiniEditTextView;
import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class WifiFragment_ViewBinding implements Unbinder {
  private WifiFragment target;

  /**
   * The four stored views exist only so unbind can reach them again.
   */
  private View copyView;

  private View applyView;

  private View resetView;

  private View manualView;

  public WifiFragment_ViewBinding(final WifiFragment target, View source) {
    this.target = target;

    // Reused for each clickable view in turn; the field assignment right after each lookup keeps
    // the reference.
    View view;
    target.mBandPicker = Utils.findRequiredViewAsType(source, R.id.band_picker, "field 'mBandPicker'", CustomPicker.class);
    target.mViewBand = Utils.findRequiredView(source, R.id.view_band, "field 'mViewBand'");
    target.mBandWarning = Utils.findRequiredViewAsType(source, R.id.band_warning, "field 'mBandWarning'", LamborghiniTextView.class);
    target.mEtSSID = Utils.findRequiredViewAsType(source, R.id.et_ssid, "field 'mEtSSID'", LamborghiniEditTextView.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", LamborghiniEditTextView.class);
    target.mRgStr = Utils.findRequiredViewAsType(source, R.id.rg_str, "field 'mRgStr'", RadioGroup.class);
    target.mRbAP = Utils.findRequiredViewAsType(source, R.id.rb_ap, "field 'mRbAP'", LamborghiniRadioButtonView.class);
    target.mRbST = Utils.findRequiredViewAsType(source, R.id.rb_st, "field 'mRbST'", LamborghiniRadioButtonView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTitle'", LamborghiniTextView.class);
    target.mLnPass = Utils.findRequiredViewAsType(source, R.id.ln_pass, "field 'mLnPass'", LinearLayout.class);
    target.mTxtPasswordGuide = Utils.findRequiredViewAsType(source, R.id.txt_password_guide, "field 'mTxtPasswordGuide'", TextView.class);
    view = Utils.findRequiredView(source, R.id.click_copy, "method 'clickCopy'");
    copyView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding to doClick, which
    // calls the fragment method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCopy();
      }
    });
    // The apply action is bound to the navigation title text view.
    view = Utils.findRequiredView(source, R.id.nav_title_text, "method 'btnApplyClicked'");
    applyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnApplyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reset, "method 'btnResetClicked'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnResetClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_manual, "method 'btnManualClicked'");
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
    WifiFragment target = this.target;
    // Calling unbind twice throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBandPicker = null;
    target.mViewBand = null;
    target.mBandWarning = null;
    target.mEtSSID = null;
    target.mEtPassword = null;
    target.mRgStr = null;
    target.mRbAP = null;
    target.mRbST = null;
    target.mTitle = null;
    target.mLnPass = null;
    target.mTxtPasswordGuide = null;

    // The anonymous listeners capture target, so detaching them keeps the views from holding the
    // fragment after unbind.
    copyView.setOnClickListener(null);
    copyView = null;
    applyView.setOnClickListener(null);
    applyView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    manualView.setOnClickListener(null);
    manualView = null;
  }
}
