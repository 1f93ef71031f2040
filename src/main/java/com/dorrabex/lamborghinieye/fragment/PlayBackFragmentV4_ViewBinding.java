/*
 * Connects thirteen views of a playback screen, including an ExoPlayer PlayerView, to fields of
 * PlayBackFragmentV4, and releases them again. The constructor resolves each field from the root
 * view by id. unbind nulls the same fields in the same order and fails if the binding was already
 * cleared. No click handlers are attached, so unbind has only fields to release.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class PlayBackFragmentV4_ViewBinding implements Unbinder {
  private PlayBackFragmentV4 target;

  public PlayBackFragmentV4_ViewBinding(PlayBackFragmentV4 target, View source) {
    this.target = target;

    // A missing id, or a view of another type, makes ButterKnife throw here and name the field
    // from the quoted text; fields assigned on earlier lines stay set.
    target.mTxtTitle = Utils.findRequiredViewAsType(source, 2131296746, "field 'mTxtTitle'", LamborghiniTextView.class);
    target.mLnSeek = Utils.findRequiredViewAsType(source, 2131296531, "field 'mLnSeek'", LinearLayout.class);
    target.mLnInfo = Utils.findRequiredViewAsType(source, 2131296527, "field 'mLnInfo'", LinearLayout.class);
    target.mLnMenuStatus = Utils.findRequiredViewAsType(source, 2131296512, "field 'mLnMenuStatus'", LinearLayout.class);
    target.mLnParent = Utils.findRequiredViewAsType(source, 2131296529, "field 'mLnParent'", LinearLayout.class);
    target.mLnHide = Utils.findRequiredViewAsType(source, 2131296524, "field 'mLnHide'", LinearLayout.class);
    target.mPlayerView = Utils.findRequiredViewAsType(source, 2131296576, "field 'mPlayerView'", PlayerView.class);
    target.mRlVideo = Utils.findRequiredViewAsType(source, 2131296620, "field 'mRlVideo'", RelativeLayout.class);
    target.mLnHighSpeed = Utils.findRequiredViewAsType(source, 2131296525, "field 'mLnHighSpeed'", LinearLayout.class);
    target.mIconHighSpeed = Utils.findRequiredViewAsType(source, 2131296486, "field 'mIconHighSpeed'", ImageView.class);
    // mDivider is kept as a plain View, so its id is not type-checked.
    target.mDivider = Utils.findRequiredView(source, 2131296761, "field 'mDivider'");
    target.mLinearLayout = Utils.findRequiredViewAsType(source, 2131296514, "field 'mLinearLayout'", LinearLayout.class);
    // mBtnDownload is checked as a LinearLayout, so the view behind this id must be a LinearLayout
    // or a subclass of it, even though the field is used as a button.
    target.mBtnDownload = Utils.findRequiredViewAsType(source, 2131296361, "field 'mBtnDownload'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The null check turns a second unbind into an IllegalStateException instead of a silent
    // no-op.
    PlayBackFragmentV4 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtTitle = null;
    target.mLnSeek = null;
    target.mLnInfo = null;
    target.mLnMenuStatus = null;
    target.mLnParent = null;
    target.mLnHide = null;
    target.mPlayerView = null;
    target.mRlVideo = null;
    target.mLnHighSpeed = null;
    target.mIconHighSpeed = null;
    target.mDivider = null;
    target.mLinearLayout = null;
    target.mBtnDownload = null;
  }
}
