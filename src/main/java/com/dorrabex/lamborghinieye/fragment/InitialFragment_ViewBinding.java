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

import binding.DebouncedClickListener;
import binding.ViewFinder;

/**
 * Binds InitialFragment's network setup views: band picker, SSID and password fields, the AP/ST
 * radio group, and the apply and copy buttons.
 */
public class InitialFragment_ViewBinding implements Unbinder {
  private InitialFragment target;

  private View viewApply;

  private View viewCopy;

  public InitialFragment_ViewBinding(final InitialFragment target, View source) {
    this.target = target;

    View view;
    target.mBandPicker = ViewFinder.findRequiredViewAsType(source, R.id.lv_band, "field 'mBandPicker'", CustomPicker.class);
    target.mViewBand = ViewFinder.findRequiredView(source, R.id.view_band, "field 'mViewBand'");
    target.mBandWarning = ViewFinder.findRequiredViewAsType(source, R.id.band_warning, "field 'mBandWarning'", LamborghiniTextView.class);
    target.mEtSSID = ViewFinder.findRequiredViewAsType(source, R.id.et_ssid, "field 'mEtSSID'", LamborghiniEditTextView.class);
    target.mEtPassword = ViewFinder.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", LamborghiniEditTextView.class);
    // The layout id rg_ssd feeds the field mRgStr. The names differ, so rename with care.
    target.mRgStr = ViewFinder.findRequiredViewAsType(source, R.id.rg_ssd, "field 'mRgStr'", RadioGroup.class);
    target.mRbAP = ViewFinder.findRequiredViewAsType(source, R.id.rb_ap, "field 'mRbAP'", LamborghiniRadioButtonView.class);
    target.mRbST = ViewFinder.findRequiredViewAsType(source, R.id.rb_st, "field 'mRbST'", LamborghiniRadioButtonView.class);
    target.mTitle = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
    target.mLnPass = ViewFinder.findRequiredViewAsType(source, R.id.ln_pass, "field 'mLnPass'", LinearLayout.class);
    target.mTxtPasswordGuide = ViewFinder.findRequiredViewAsType(source, R.id.txt_password_guide, "field 'mTxtPasswordGuide'", TextView.class);
    // btn_apply is both a field and a click target, so the view is kept in mBtnApply and
    // viewApply.
    view = ViewFinder.findRequiredView(source, R.id.btn_apply, "field 'mBtnApply' and method 'btnApplyClicked'");
    target.mBtnApply = ViewFinder.castView(view, R.id.btn_apply, "field 'mBtnApply'", LamborghiniTextView.class);
    viewApply = view;
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View v) {
        target.btnApplyClicked();
      }
    });
    // btn_copy is a click target only; InitialFragment has no field for it.
    view = ViewFinder.findRequiredView(source, R.id.btn_copy, "method 'clickCopy'");
    viewCopy = view;
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCopy();
      }
    });
  }
}
