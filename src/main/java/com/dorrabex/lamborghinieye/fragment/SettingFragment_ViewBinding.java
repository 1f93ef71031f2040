package com.dorrabex.lamborghinieye.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import g0.c_2;

/**
 * Fills only mTitle. The menu rows are looked up by SettingFragment itself through ItemViewHolder.
 */
public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.mTitle = c_2.c(source, 2131296680, "field 'mTitle'", LamborghiniTextView.class);
  }
}
