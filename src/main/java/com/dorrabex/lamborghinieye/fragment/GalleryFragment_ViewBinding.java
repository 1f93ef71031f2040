/*
 * Wires GalleryFragment's layout to its fields. Seven buttons (driving, parking, event, all, play,
 * delete and download) are each stored on a fragment field and routed to their own handler through
 * a debouncing click listener, and ten more views are looked up and stored without listeners.
 * unbind clears all seventeen fields, detaches the seven listeners, and throws if it is called
 * twice.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GalleryFragment_ViewBinding implements Unbinder {
  private GalleryFragment target;

  /**
   * Each listener's view is also kept here, so unbind can detach it after the fragment's own
   * fields have been nulled.
   */
  private View viewDriving;

  private View viewParking;

  private View viewEvent;

  private View viewAll;

  private View viewPlay;

  private View viewDelete;

  private View viewDownload;

  public GalleryFragment_ViewBinding(final GalleryFragment target, View source) {
    this.target = target;

    View view;
    // The view is looked up once as a plain View for the listener, then cast for the field;
    // castView throws if it is not the expected text view class.
    view = Utils.findRequiredView(source, R.id.btn_driving, "field 'mBtnDriving' and method 'setBtnDriving'");
    target.mBtnDriving = Utils.castView(view, R.id.btn_driving, "field 'mBtnDriving'", LamborghiniTextView.class);
    viewDriving = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnDriving();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_parking, "field 'mBtnParking' and method 'setBtnParking'");
    target.mBtnParking = Utils.castView(view, R.id.btn_parking, "field 'mBtnParking'", LamborghiniTextView.class);
    viewParking = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnParking();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event, "field 'mBtnEvent' and method 'setBtnEvent'");
    target.mBtnEvent = Utils.castView(view, R.id.btn_event, "field 'mBtnEvent'", LamborghiniTextView.class);
    viewEvent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_all, "field 'mBtnAll' and method 'setBtnAll'");
    target.mBtnAll = Utils.castView(view, R.id.btn_all, "field 'mBtnAll'", LamborghiniTextView.class);
    viewAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_play, "field 'mBtnPlay' and method 'setBtnPlay'");
    // The play, delete and download buttons are typed as LinearLayout, unlike the four filter
    // buttons above.
    target.mBtnPlay = Utils.castView(view, R.id.btn_play, "field 'mBtnPlay'", LinearLayout.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnPlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete' and method 'setBtnDelete'");
    target.mBtnDelete = Utils.castView(view, R.id.btn_delete, "field 'mBtnDelete'", LinearLayout.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_download, "field 'mBtnDownload' and method 'setBtnDownload'");
    target.mBtnDownload = Utils.castView(view, R.id.btn_download, "field 'mBtnDownload'", LinearLayout.class);
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnDownload();
      }
    });
    // From here on, views are only stored and get no click listener.
    target.mTxtPlay = Utils.findRequiredViewAsType(source, R.id.txt_play, "field 'mTxtPlay'", LamborghiniTextView.class);
    target.mTxtDownload = Utils.findRequiredViewAsType(source, R.id.txt_download, "field 'mTxtDownload'", LamborghiniTextView.class);
    target.mLvVideos = Utils.findRequiredViewAsType(source, R.id.lv_videos, "field 'mLvVideos'", RecyclerView.class);
    target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    target.mLnMain = Utils.findRequiredViewAsType(source, R.id.ln_main, "field 'mLnMain'", LinearLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
    target.mTxtError = Utils.findRequiredViewAsType(source, R.id.txt_error, "field 'mTxtError'", LamborghiniTextView.class);
    target.mLnMenuStatus = Utils.findRequiredViewAsType(source, R.id.ln_menu_status, "field 'mLnMenuStatus'", LinearLayout.class);
    // Stored as a plain View, so no type check is made for this view or the divider below.
    target.mLineTabParking = Utils.findRequiredView(source, R.id.line_tab_parking, "field 'mLineTabParking'");
    target.mDividerDelete = Utils.findRequiredView(source, R.id.divider_delete, "field 'mDividerDelete'");
  }

  @Override
  public void unbind() {
    GalleryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnDriving = null;
    target.mBtnParking = null;
    target.mBtnEvent = null;
    target.mBtnAll = null;
    target.mBtnPlay = null;
    target.mBtnDelete = null;
    target.mBtnDownload = null;
    target.mTxtPlay = null;
    target.mTxtDownload = null;
    target.mLvVideos = null;
    target.mPbLoading = null;
    target.mLnMain = null;
    target.mTitle = null;
    target.mTxtError = null;
    target.mLnMenuStatus = null;
    target.mLineTabParking = null;
    target.mDividerDelete = null;

    // Listeners are detached through the kept views, because the fragment's fields were nulled
    // just above.
    viewDriving.setOnClickListener(null);
    viewDriving = null;
    viewParking.setOnClickListener(null);
    viewParking = null;
    viewEvent.setOnClickListener(null);
    viewEvent = null;
    viewAll.setOnClickListener(null);
    viewAll = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
  }
}
