/*
 * Fills and clears SettingFragment's single ButterKnife field, its title text view. The
 * constructor throws if the id is missing or the view is not a LamborghiniTextView. A second
 * unbind throws IllegalStateException.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, 2131296680, "field 'mTitle'", LamborghiniTextView.class);
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}
