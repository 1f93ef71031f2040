/*
 * Looks up GalleryTotalFragment's two gallery buttons and its title by id and stores them on the
 * fragment, with no click listeners, since the fragment attaches its own throttled listener.
 * unbind nulls the three fields and throws IllegalStateException if the binding was already
 * cleared.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class GalleryTotalFragment_ViewBinding implements Unbinder {
  private GalleryTotalFragment target;

  public GalleryTotalFragment_ViewBinding(GalleryTotalFragment target, View source) {
    this.target = target;

    target.mBtnGalleryUTR = Utils.findRequiredViewAsType(source, R.id.btn_gallery_utr, "field 'mBtnGalleryUTR'", LinearLayout.class);
    target.mBtnGalleryDownload = Utils.findRequiredViewAsType(source, R.id.btn_gallery_downloaded, "field 'mBtnGalleryDownload'", LinearLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
  }

  @Override
  public void unbind() {
    GalleryTotalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnGalleryUTR = null;
    target.mBtnGalleryDownload = null;
    target.mTitle = null;
  }
}
