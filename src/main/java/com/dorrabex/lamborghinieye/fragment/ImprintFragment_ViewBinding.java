/*
 * Binds ImprintFragment's text view and title by id onto its fields; both must exist in the
 * layout. unbind nulls them and throws IllegalStateException on a second call.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class ImprintFragment_ViewBinding implements Unbinder {
  private ImprintFragment target;

  public ImprintFragment_ViewBinding(ImprintFragment target, View source) {
    this.target = target;

    target.mTxtData = Utils.findRequiredViewAsType(source, R.id.txt_data, "field 'mTxtData'", LamborghiniTextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
  }

  @Override
  public void unbind() {
    ImprintFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtData = null;
    target.mTitle = null;
  }
}
