/*
 * Connects the fourteen view fields of a LiveFragmentV2 to the views found by id under a source
 * view, and nulls them again on unbind. The constructor does the lookups, and unbind clears the
 * same fields.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.media.IjkVideoView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class LiveFragmentV2_ViewBinding implements Unbinder {
  private LiveFragmentV2 target;

  /**
   * Each lookup is a required ButterKnife lookup, which fails with the quoted field name when an
   * id is missing from the layout. Views without a specific widget type are kept as plain View.
   */
  public LiveFragmentV2_ViewBinding(LiveFragmentV2 target, View source) {
    this.target = target;

    target.mTxtError = Utils.findRequiredViewAsType(source, R.id.txt_error, "field 'mTxtError'", LamborghiniTextView.class);
    target.mTvLong = Utils.findRequiredViewAsType(source, R.id.tv_long, "field 'mTvLong'", LamborghiniTextView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", LamborghiniTextView.class);
    target.mLnStatus = Utils.findRequiredViewAsType(source, R.id.ln_status, "field 'mLnStatus'", LinearLayout.class);
    target.mLnMenu = Utils.findRequiredViewAsType(source, R.id.ln_menu, "field 'mLnMenu'", LinearLayout.class);
    target.mLnInfo = Utils.findRequiredViewAsType(source, R.id.ln_info, "field 'mLnInfo'", LinearLayout.class);
    target.mLnVisible = Utils.findRequiredViewAsType(source, R.id.ln_visible, "field 'mLnVisible'", LinearLayout.class);
    target.mLnParent = Utils.findRequiredViewAsType(source, R.id.ln_parent, "field 'mLnParent'", LinearLayout.class);
    target.mLnHide = Utils.findRequiredViewAsType(source, R.id.ln_hide, "field 'mLnHide'", LinearLayout.class);
    target.mLnHighSpeed = Utils.findRequiredView(source, R.id.ln_high_speed, "field 'mLnHighSpeed'");
    target.mImageHighSpeed = Utils.findRequiredViewAsType(source, R.id.image_high_speed, "field 'mImageHighSpeed'", ImageView.class);
    target.mRePreview = Utils.findRequiredView(source, R.id.re_preview, "field 'mRePreview'");
    target.v_divider = Utils.findRequiredView(source, R.id.v_divider, "field 'v_divider'");
    target.mVideo = Utils.findRequiredViewAsType(source, R.id.video, "field 'mVideo'", IjkVideoView.class);
  }

  /**
   * Can run only once: it drops target first, so a second call throws IllegalStateException. After
   * that, mVideo is null, which the fragment's null checks on mVideo must tolerate.
   */
  @Override
  public void unbind() {
    LiveFragmentV2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtError = null;
    target.mTvLong = null;
    target.mTxtTitle = null;
    target.mLnStatus = null;
    target.mLnMenu = null;
    target.mLnInfo = null;
    target.mLnVisible = null;
    target.mLnParent = null;
    target.mLnHide = null;
    target.mLnHighSpeed = null;
    target.mImageHighSpeed = null;
    target.mRePreview = null;
    target.v_divider = null;
    target.mVideo = null;
  }
}
