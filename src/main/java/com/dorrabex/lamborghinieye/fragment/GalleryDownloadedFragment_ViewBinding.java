/*
 * Connects GalleryDownloadedFragment's layout to its fields and click handlers. The constructor
 * looks up the required views by id, stores them on the fragment, and routes the share, play and
 * delete buttons to onFileExplorer, setBtnPlay and setBtnDelete through debouncing listeners.
 * unbind reverses this once, nulling the fragment's view fields and detaching the three listeners;
 * a second call throws IllegalStateException.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GalleryDownloadedFragment_ViewBinding implements Unbinder {
  private GalleryDownloadedFragment target;

  /**
   * Kept so that unbind can detach the share button's listener; viewPlay and viewDelete are kept
   * for the same reason.
   */
  private View viewShare;

  private View viewPlay;

  private View viewDelete;

  public GalleryDownloadedFragment_ViewBinding(final GalleryDownloadedFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, so a layout mismatch fails at bind time.
    target.mLvVideos = Utils.findRequiredViewAsType(source, R.id.lv_videos, "field 'mLvVideos'", RecyclerView.class);
    target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'mBtnShare' and method 'onFileExplorer'");
    target.mBtnShare = view;
    viewShare = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous click has
    // finished dispatching.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileExplorer();
      }
    });
    target.mBthShareLine = Utils.findRequiredView(source, R.id.bth_share_line, "field 'mBthShareLine'");
    // Play and delete have no field on the fragment; only their listeners are bound.
    view = Utils.findRequiredView(source, R.id.btn_play, "method 'setBtnPlay'");
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnPlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "method 'setBtnDelete'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnDelete();
      }
    });
  }

  @Override
  public void unbind() {
    GalleryDownloadedFragment target = this.target;
    // Clearing target makes a second unbind fail here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLvVideos = null;
    target.mPbLoading = null;
    target.mTitle = null;
    target.mBtnShare = null;
    target.mBthShareLine = null;

    viewShare.setOnClickListener(null);
    viewShare = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
  }
}
