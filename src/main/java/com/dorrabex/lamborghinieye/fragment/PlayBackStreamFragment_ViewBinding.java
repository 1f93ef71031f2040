/*
 * Binds thirteen views of a stream playback screen to PlayBackStreamFragment fields: an ImageView
 * held in mVideoView, a ProgressBar, a title, layout containers and a divider. Each field is found
 * by id in the root view and type-checked in the constructor. unbind nulls the same fields and
 * throws if it has already run. No listeners are attached here.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class PlayBackStreamFragment_ViewBinding implements Unbinder {
  private PlayBackStreamFragment target;

  public PlayBackStreamFragment_ViewBinding(PlayBackStreamFragment target, View source) {
    this.target = target;

    // mVideoView is checked as an ImageView, so the view with this id must be an ImageView or a
    // subclass. Any other type throws here, before the remaining fields are bound.
    target.mVideoView = Utils.findRequiredViewAsType(source, 2131296575, "field 'mVideoView'", ImageView.class);
    // Several ids from here on, such as the title, seek and info containers, are the same
    // constants used in PlayBackFragmentV4_ViewBinding and PlayGalleryFragment_ViewBinding.
    target.mTxtTitle = Utils.findRequiredViewAsType(source, 2131296746, "field 'mTxtTitle'", LamborghiniTextView.class);
    target.mLnSeek = Utils.findRequiredViewAsType(source, 2131296531, "field 'mLnSeek'", LinearLayout.class);
    target.mLnInfo = Utils.findRequiredViewAsType(source, 2131296527, "field 'mLnInfo'", LinearLayout.class);
    target.mLnMenuStatus = Utils.findRequiredViewAsType(source, 2131296512, "field 'mLnMenuStatus'", LinearLayout.class);
    target.mLnParent = Utils.findRequiredViewAsType(source, 2131296529, "field 'mLnParent'", LinearLayout.class);
    target.mRlVideo = Utils.findRequiredViewAsType(source, 2131296620, "field 'mRlVideo'", RelativeLayout.class);
    target.mPbBar = Utils.findRequiredViewAsType(source, 2131296557, "field 'mPbBar'", ProgressBar.class);
    target.mLnHide = Utils.findRequiredViewAsType(source, 2131296524, "field 'mLnHide'", LinearLayout.class);
    target.mLnHighSpeed = Utils.findRequiredViewAsType(source, 2131296525, "field 'mLnHighSpeed'", LinearLayout.class);
    target.mIconHighSpeed = Utils.findRequiredViewAsType(source, 2131296486, "field 'mIconHighSpeed'", ImageView.class);
    target.mLlMenu = Utils.findRequiredViewAsType(source, 2131296511, "field 'mLlMenu'", LinearLayout.class);
    // mDivider is kept as a plain View, so its id is only checked for presence.
    target.mDivider = Utils.findRequiredView(source, 2131296761, "field 'mDivider'");
  }

  @Override
  public void unbind() {
    // The fragment reference moves to a local and the field is nulled first, so a repeat call
    // fails at the check while this call still clears every view field.
    PlayBackStreamFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mTxtTitle = null;
    target.mLnSeek = null;
    target.mLnInfo = null;
    target.mLnMenuStatus = null;
    target.mLnParent = null;
    target.mRlVideo = null;
    target.mPbBar = null;
    target.mLnHide = null;
    target.mLnHighSpeed = null;
    target.mIconHighSpeed = null;
    target.mLlMenu = null;
    target.mDivider = null;
  }
}
