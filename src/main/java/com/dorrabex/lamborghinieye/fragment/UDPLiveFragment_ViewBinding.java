/*
 * Binds each UDPLiveFragment @BindView field to its view inside the given source view by resource
 * id, and unbind clears them again. Utils.findRequiredView throws when an id is absent, naming the
 * field in the message, so the layout must contain every id listed.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import kr.co.ma.view.SSLiveViewer;

public class UDPLiveFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value marks the binding as spent.
   */
  private UDPLiveFragment target;

  public UDPLiveFragment_ViewBinding(UDPLiveFragment target, View source) {
    this.target = target;

    target.mTxtError = Utils.findRequiredViewAsType(source, R.id.txt_error, "field 'mTxtError'", LamborghiniTextView.class);
    target.mTvLong = Utils.findRequiredViewAsType(source, R.id.tv_long, "field 'mTvLong'", LamborghiniTextView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", LamborghiniTextView.class);
    target.mLnStatus = Utils.findRequiredViewAsType(source, R.id.ln_status, "field 'mLnStatus'", LinearLayout.class);
    target.mLnInfo = Utils.findRequiredViewAsType(source, R.id.ln_info, "field 'mLnInfo'", LinearLayout.class);
    target.mLnVisible = Utils.findRequiredViewAsType(source, R.id.ln_visible, "field 'mLnVisible'", LinearLayout.class);
    target.mLnParent = Utils.findRequiredViewAsType(source, R.id.ln_parent, "field 'mLnParent'", LinearLayout.class);
    target.mLnHide = Utils.findRequiredViewAsType(source, R.id.ln_hide, "field 'mLnHide'", LinearLayout.class);
    // mLnHighSpeed and mRePreview are plain View fields, so they are looked up without a type
    // check.
    target.mLnHighSpeed = Utils.findRequiredView(source, R.id.ln_high_speed, "field 'mLnHighSpeed'");
    target.mImageHighSpeed = Utils.findRequiredViewAsType(source, R.id.image_high_speed, "field 'mImageHighSpeed'", ImageView.class);
    target.mRePreview = Utils.findRequiredView(source, R.id.re_preview, "field 'mRePreview'");
    target.mLiveView = Utils.findRequiredViewAsType(source, R.id.live_view, "field 'mLiveView'", SSLiveViewer.class);
  }

  @Override
  public void unbind() {
    UDPLiveFragment target = this.target;
    // A second unbind throws, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's view references, including mLiveView, which
    // startLiveView checks for null.
    target.mTxtError = null;
    target.mTvLong = null;
    target.mTxtTitle = null;
    target.mLnStatus = null;
    target.mLnInfo = null;
    target.mLnVisible = null;
    target.mLnParent = null;
    target.mLnHide = null;
    target.mLnHighSpeed = null;
    target.mImageHighSpeed = null;
    target.mRePreview = null;
    target.mLiveView = null;
  }
}
