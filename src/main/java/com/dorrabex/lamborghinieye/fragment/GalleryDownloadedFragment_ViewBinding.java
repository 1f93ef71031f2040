package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import binding.DebouncedClickListener;
import binding.ViewFinder;

/**
 * Binds the fragment_gallery_downloaded views to GalleryDownloadedFragment fields and click
 * methods. The ids and field names here must stay in step with the fragment.
 */
public class GalleryDownloadedFragment_ViewBinding implements Unbinder {
  private GalleryDownloadedFragment target;

  private View viewShare;

  private View viewPlay;

  private View viewDelete;

  public GalleryDownloadedFragment_ViewBinding(final GalleryDownloadedFragment target,
      View source) {
    this.target = target;

    View view;
    target.mLvVideos = ViewFinder.findRequiredViewAsType(source, R.id.lv_videos, "field 'mLvVideos'", RecyclerView.class);
    target.mPbLoading = ViewFinder.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    target.mTitle = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
    // btn_share is both a field and a click target, so the same view goes to mBtnShare and
    // viewShare.
    view = ViewFinder.findRequiredView(source, R.id.btn_share, "field 'mBtnShare' and method 'onFileExplorer'");
    target.mBtnShare = view;
    viewShare = view;
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileExplorer();
      }
    });
    target.mBthShareLine = ViewFinder.findRequiredView(source, R.id.bth_share_line, "field 'mBthShareLine'");
    // btn_play and btn_delete are click targets only; the fragment has no fields for them.
    view = ViewFinder.findRequiredView(source, R.id.btn_play, "method 'setBtnPlay'");
    viewPlay = view;
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnPlay();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.btn_delete, "method 'setBtnDelete'");
    viewDelete = view;
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnDelete();
      }
    });
  }
}
