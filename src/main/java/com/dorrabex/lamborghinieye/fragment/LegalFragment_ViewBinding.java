/*
 * Generated ButterKnife binding for LegalFragment. The constructor looks up each annotated field's
 * view by id in the source view through Utils' required lookups and assigns it to the target.
 * unbind clears the stored target and nulls the same seven fields, and may be called only once.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class LegalFragment_ViewBinding implements Unbinder {
  private LegalFragment target;

  public LegalFragment_ViewBinding(LegalFragment target, View source) {
    this.target = target;

    target.mBtnTerm = Utils.findRequiredViewAsType(source, R.id.btn_term, "field 'mBtnTerm'", LamborghiniTextView.class);
    target.mBtnPrivacy = Utils.findRequiredViewAsType(source, R.id.btn_privacy, "field 'mBtnPrivacy'", LamborghiniTextView.class);
    target.mBtnLicense = Utils.findRequiredViewAsType(source, R.id.btn_license, "field 'mBtnLicense'", LamborghiniTextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mTvData = Utils.findRequiredViewAsType(source, R.id.tv_data, "field 'mTvData'", LamborghiniTextView.class);
    target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    // The divider is bound as a plain View, so no type check is needed.
    target.mBtnPrivacyLine = Utils.findRequiredView(source, R.id.btn_privacy_line, "field 'mBtnPrivacyLine'");
  }

  @Override
  public void unbind() {
    LegalFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnTerm = null;
    target.mBtnPrivacy = null;
    target.mBtnLicense = null;
    target.mScrollView = null;
    target.mTvData = null;
    target.mPbLoading = null;
    target.mBtnPrivacyLine = null;
  }
}
