package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import g0.c_2;

/**
 * Binds the stream playback views. It has no click handlers, so the constructor only assigns
 * fields.
 */
public class PlayBackStreamFragment_ViewBinding implements Unbinder {
  private PlayBackStreamFragment target;

  public PlayBackStreamFragment_ViewBinding(PlayBackStreamFragment target, View source) {
    this.target = target;

    // Here the video area is an ImageView, not a player widget.
    target.mVideoView = c_2.c(source, 2131296575, "field 'mVideoView'", ImageView.class);
    target.mTxtTitle = c_2.c(source, 2131296746, "field 'mTxtTitle'", LamborghiniTextView.class);
    // These lookup numbers repeat in the other two playback bindings, so changing one means
    // updating all three.
    target.mLnSeek = c_2.c(source, 2131296531, "field 'mLnSeek'", LinearLayout.class);
    target.mLnInfo = c_2.c(source, 2131296527, "field 'mLnInfo'", LinearLayout.class);
    target.mLnMenuStatus = c_2.c(source, 2131296512, "field 'mLnMenuStatus'", LinearLayout.class);
    target.mLnParent = c_2.c(source, 2131296529, "field 'mLnParent'", LinearLayout.class);
    target.mRlVideo = c_2.c(source, 2131296620, "field 'mRlVideo'", RelativeLayout.class);
    target.mPbBar = c_2.c(source, 2131296557, "field 'mPbBar'", ProgressBar.class);
    target.mLnHide = c_2.c(source, 2131296524, "field 'mLnHide'", LinearLayout.class);
    target.mLnHighSpeed = c_2.c(source, 2131296525, "field 'mLnHighSpeed'", LinearLayout.class);
    target.mIconHighSpeed = c_2.c(source, 2131296486, "field 'mIconHighSpeed'", ImageView.class);
    target.mLlMenu = c_2.c(source, 2131296511, "field 'mLlMenu'", LinearLayout.class);
    target.mDivider = c_2.b(source, 2131296761, "field 'mDivider'");
  }
}
