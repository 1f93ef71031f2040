/*
 * Connects the views of BTInitialFragment's layout to its fields and click handlers, and undoes
 * that on unbind. The constructor looks up each required view by id, assigns it to the fragment,
 * and wires the Apply and copy views to btnApplyClicked and clickCopy through debouncing
 * listeners; unbind nulls the same fields and listeners.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.CustomPicker;
import com.dorrabex.lamborghinieye.view.LamborghiniEditTextView;
import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class BTInitialFragment_ViewBinding implements Unbinder {
  private BTInitialFragment target;

  /**
   * Kept so unbind can remove the Apply listener.
   */
  private View applyButtonView;

  /**
   * Kept so unbind can remove the copy listener.
   */
  private View copyButtonView;

  /**
   * Each lookup throws with a message naming the field when the view is missing or of the wrong
   * type.
   */
  public BTInitialFragment_ViewBinding(final BTInitialFragment target, View source) {
    this.target = target;

    View view;
    target.mBandPicker = Utils.findRequiredViewAsType(source, R.id.ssd_sx_apply_bt_band_picker, "field 'mBandPicker'", CustomPicker.class);
    target.mViewBand = Utils.findRequiredView(source, R.id.ssd_sx_apply_bt_v_band, "field 'mViewBand'");
    target.mBandWarning = Utils.findRequiredViewAsType(source, R.id.ssd_sx_apply_bt_warning, "field 'mBandWarning'", LamborghiniTextView.class);
    target.mEtSSID = Utils.findRequiredViewAsType(source, R.id.ssd_sx_apply_bt_et_ssid, "field 'mEtSSID'", LamborghiniEditTextView.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.ssd_sx_apply_bt_et_password, "field 'mEtPassword'", LamborghiniEditTextView.class);
    target.mRgStr = Utils.findRequiredViewAsType(source, R.id.ssd_sx_apply_bt_rg_str, "field 'mRgStr'", RadioGroup.class);
    target.mRbAP = Utils.findRequiredViewAsType(source, R.id.ssd_sx_apply_bt_rb_ap, "field 'mRbAP'", LamborghiniRadioButtonView.class);
    target.mRbST = Utils.findRequiredViewAsType(source, R.id.ssd_sx_apply_bt_rb_st, "field 'mRbST'", LamborghiniRadioButtonView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.ssd_sx_apply_bt_title, "field 'mTitle'", LamborghiniTextView.class);
    target.mLnPass = Utils.findRequiredViewAsType(source, R.id.ssd_sx_apply_bt_ln_pass, "field 'mLnPass'", LinearLayout.class);
    target.mTxtPasswordGuide = Utils.findRequiredViewAsType(source, R.id.ssd_sx_apply_bt_txt_password_guide, "field 'mTxtPasswordGuide'", TextView.class);
    // The Apply view is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.ssd_sx_apply_bt_btn_apply, "field 'mBtnApply' and method 'btnApplyClicked'");
    target.mBtnApply = Utils.castView(view, R.id.ssd_sx_apply_bt_btn_apply, "field 'mBtnApply'", LamborghiniTextView.class);
    applyButtonView = view;
    // DebouncingOnClickListener drops clicks arriving in quick succession, so a double tap does
    // not run btnApplyClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnApplyClicked();
      }
    });
    // The copy view has no field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.ssd_sx_apply_bt_copy, "method 'clickCopy'");
    copyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCopy();
      }
    });
  }

  /**
   * Can run once; a second call throws. Clearing target first and then every field releases the
   * fragment's references to the views.
   */
  @Override
  public void unbind() {
    BTInitialFragment target = this.target;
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

    // Listeners are removed so the views no longer call into the fragment.
    applyButtonView.setOnClickListener(null);
    applyButtonView = null;
    copyButtonView.setOnClickListener(null);
    copyButtonView = null;
  }
}
