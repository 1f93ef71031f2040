/*
 * Binds thirteen views of a gallery playback screen to PlayGalleryFragment fields, among them an
 * IjkVideoView, a chart container and a menu container. The constructor finds and type-checks each
 * field by id in the root view. unbind nulls them all in the same order and throws
 * IllegalStateException on a second call. No click listeners are attached, so releasing the fields
 * is all unbind does.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.media.IjkVideoView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class PlayGalleryFragment_ViewBinding implements Unbinder {
  private PlayGalleryFragment target;

  public PlayGalleryFragment_ViewBinding(PlayGalleryFragment target, View source) {
    this.target = target;

    // Any missing id or wrong view type throws here with the quoted field name; fields bound on
    // earlier lines stay assigned.
    target.mTxtTitle = Utils.findRequiredViewAsType(source, 2131296746, "field 'mTxtTitle'", LamborghiniTextView.class);
    target.mLnSeek = Utils.findRequiredViewAsType(source, 2131296531, "field 'mLnSeek'", LinearLayout.class);
    target.mLnInfo = Utils.findRequiredViewAsType(source, 2131296527, "field 'mLnInfo'", LinearLayout.class);
    target.mLnMenuStatus = Utils.findRequiredViewAsType(source, 2131296512, "field 'mLnMenuStatus'", LinearLayout.class);
    target.mLnParent = Utils.findRequiredViewAsType(source, 2131296529, "field 'mLnParent'", LinearLayout.class);
    target.mLnChart = Utils.findRequiredViewAsType(source, 2131296522, "field 'mLnChart'", LinearLayout.class);
    target.mLnHide = Utils.findRequiredViewAsType(source, 2131296524, "field 'mLnHide'", LinearLayout.class);
    // mVideo must be an IjkVideoView in the layout; a view of any other class fails the type check
    // here.
    target.mVideo = Utils.findRequiredViewAsType(source, 2131296762, "field 'mVideo'", IjkVideoView.class);
    target.mRlVideo = Utils.findRequiredViewAsType(source, 2131296620, "field 'mRlVideo'", RelativeLayout.class);
    target.mLnHighSpeed = Utils.findRequiredViewAsType(source, 2131296525, "field 'mLnHighSpeed'", LinearLayout.class);
    target.mIconHighSpeed = Utils.findRequiredViewAsType(source, 2131296486, "field 'mIconHighSpeed'", ImageView.class);
    target.mllMenu = Utils.findRequiredViewAsType(source, 2131296511, "field 'mllMenu'", LinearLayout.class);
    // Kept as a plain View, so only the presence of this id is checked.
    target.mDivider = Utils.findRequiredView(source, 2131296761, "field 'mDivider'");
  }

  @Override
  public void unbind() {
    PlayGalleryFragment target = this.target;
    // A second unbind throws here, because the first call nulled this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtTitle = null;
    target.mLnSeek = null;
    target.mLnInfo = null;
    target.mLnMenuStatus = null;
    target.mLnParent = null;
    target.mLnChart = null;
    target.mLnHide = null;
    target.mVideo = null;
    target.mRlVideo = null;
    target.mLnHighSpeed = null;
    target.mIconHighSpeed = null;
    target.mllMenu = null;
    target.mDivider = null;
  }
}
