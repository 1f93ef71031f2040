/*
 * Connects InitialFragment's layout to its fields. Eleven views, including the band picker, the
 * SSID and password inputs and the rb_ap and rb_st radio buttons, are looked up by id and stored
 * without listeners. The apply and copy buttons route clicks to btnApplyClicked and clickCopy
 * through debouncing listeners, and only apply is also stored as a field. unbind nulls the twelve
 * fields, detaches both listeners, and throws IllegalStateException on a second call.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.CustomPicker;
import com.dorrabex.lamborghinieye.view.LamborghiniEditTextView;
import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InitialFragment_ViewBinding implements Unbinder {
  private InitialFragment target;

  private View viewApply;

  private View viewCopy;

  public InitialFragment_ViewBinding(final InitialFragment target, View source) {
    this.target = target;

    View view;
    target.mBandPicker = Utils.findRequiredViewAsType(source, R.id.lv_band, "field 'mBandPicker'", CustomPicker.class);
    target.mViewBand = Utils.findRequiredView(source, R.id.view_band, "field 'mViewBand'");
    target.mBandWarning = Utils.findRequiredViewAsType(source, R.id.band_warning, "field 'mBandWarning'", LamborghiniTextView.class);
    target.mEtSSID = Utils.findRequiredViewAsType(source, R.id.et_ssid, "field 'mEtSSID'", LamborghiniEditTextView.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", LamborghiniEditTextView.class);
    // The field mRgStr is bound to the id rg_ssd; the two names differ, so searching for one will
    // not find the other.
    target.mRgStr = Utils.findRequiredViewAsType(source, R.id.rg_ssd, "field 'mRgStr'", RadioGroup.class);
    target.mRbAP = Utils.findRequiredViewAsType(source, R.id.rb_ap, "field 'mRbAP'", LamborghiniRadioButtonView.class);
    target.mRbST = Utils.findRequiredViewAsType(source, R.id.rb_st, "field 'mRbST'", LamborghiniRadioButtonView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
    target.mLnPass = Utils.findRequiredViewAsType(source, R.id.ln_pass, "field 'mLnPass'", LinearLayout.class);
    target.mTxtPasswordGuide = Utils.findRequiredViewAsType(source, R.id.txt_password_guide, "field 'mTxtPasswordGuide'", TextView.class);
    // Looked up as a View for the listener and cast for the field, throwing if it is not the
    // expected text view class.
    view = Utils.findRequiredView(source, R.id.btn_apply, "field 'mBtnApply' and method 'btnApplyClicked'");
    target.mBtnApply = Utils.castView(view, R.id.btn_apply, "field 'mBtnApply'", LamborghiniTextView.class);
    viewApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnApplyClicked();
      }
    });
    // Copy has no fragment field; viewCopy is the only reference kept, so unbind can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_copy, "method 'clickCopy'");
    viewCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCopy();
      }
    });
  }

  @Override
  public void unbind() {
    InitialFragment target = this.target;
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
    target.mBtnApply = null;

    // Detached through the kept views, since mBtnApply was nulled just above and copy never had a
    // field.
    viewApply.setOnClickListener(null);
    viewApply = null;
    viewCopy.setOnClickListener(null);
    viewCopy = null;
  }
}
