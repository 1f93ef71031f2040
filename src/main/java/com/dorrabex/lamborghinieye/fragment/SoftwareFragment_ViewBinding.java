/*
 * Binds a screen of version texts, text-view buttons, a flag image and a country row to
 * SoftwareFragment fields, and sends clicks on the Wi-Fi reset button to btnWifiReset. Most views
 * are checked as LamborghiniTextView; mViewBL is kept as a plain View. unbind nulls every field,
 * detaches the single click listener, and throws if it is called twice.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SoftwareFragment_ViewBinding implements Unbinder {
  private SoftwareFragment target;

  /**
   * Holds the Wi-Fi reset button only so unbind can remove its click listener.
   */
  private View wifiResetView;

  public SoftwareFragment_ViewBinding(final SoftwareFragment target, View source) {
    this.target = target;

    View view;
    target.mTvSDKVer = Utils.findRequiredViewAsType(source, 2131296723, "field 'mTvSDKVer'", LamborghiniTextView.class);
    target.mTvPhoneVer = Utils.findRequiredViewAsType(source, 2131296717, "field 'mTvPhoneVer'", LamborghiniTextView.class);
    target.mTxtMinVersion = Utils.findRequiredViewAsType(source, 2131296735, "field 'mTxtMinVersion'", LamborghiniTextView.class);
    target.mTxtRadarFront = Utils.findRequiredViewAsType(source, 2131296737, "field 'mTxtRadarFront'", LamborghiniTextView.class);
    target.mTxtBLVer = Utils.findRequiredViewAsType(source, 2131296699, "field 'mTxtBLVer'", LamborghiniTextView.class);
    target.mTxtRadarVersionFront = Utils.findRequiredViewAsType(source, 2131296739, "field 'mTxtRadarVersionFront'", LamborghiniTextView.class);
    target.mTxtRadarRear = Utils.findRequiredViewAsType(source, 2131296738, "field 'mTxtRadarRear'", LamborghiniTextView.class);
    target.mTxtRadarVersionRear = Utils.findRequiredViewAsType(source, 2131296740, "field 'mTxtRadarVersionRear'", LamborghiniTextView.class);
    // mBtnManual, mBtnSupportLink and mBtnFirmwareUpdate are stored as fields only; this binding
    // attaches no listener to them.
    target.mBtnManual = Utils.findRequiredViewAsType(source, 2131296342, "field 'mBtnManual'", LamborghiniTextView.class);
    target.mBtnSupportLink = Utils.findRequiredViewAsType(source, 2131296384, "field 'mBtnSupportLink'", LamborghiniTextView.class);
    target.mBtnFirmwareUpdate = Utils.findRequiredViewAsType(source, 2131296385, "field 'mBtnFirmwareUpdate'", LamborghiniTextView.class);
    // This view is both stored in a field and given a click handler. It is therefore found once
    // with findRequiredView and then type-checked with castView, and the quoted text names both
    // uses for the error message.
    view = Utils.findRequiredView(source, 2131296387, "field 'mBtnWiFiReset' and method 'btnWifiReset'");
    target.mBtnWiFiReset = Utils.castView(view, 2131296387, "field 'mBtnWiFiReset'", LamborghiniTextView.class);
    wifiResetView = view;
    // Debounced, so a fast double tap runs btnWifiReset only once. The listener holds the final
    // target and keeps the fragment reachable until unbind clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnWifiReset();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, 2131296680, "field 'mTitle'", LamborghiniTextView.class);
    target.mViewBL = Utils.findRequiredView(source, 2131296329, "field 'mViewBL'");
    target.mImgFlag = Utils.findRequiredViewAsType(source, 2131296485, "field 'mImgFlag'", ImageView.class);
    target.mBtnCountryChange = Utils.findRequiredViewAsType(source, 2131296336, "field 'mBtnCountryChange'", LamborghiniTextView.class);
    target.mLlCountry = Utils.findRequiredViewAsType(source, 2131296509, "field 'mLlCountry'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SoftwareFragment target = this.target;
    // The first unbind nulls this.target, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSDKVer = null;
    target.mTvPhoneVer = null;
    target.mTxtMinVersion = null;
    target.mTxtRadarFront = null;
    target.mTxtBLVer = null;
    target.mTxtRadarVersionFront = null;
    target.mTxtRadarRear = null;
    target.mTxtRadarVersionRear = null;
    target.mBtnManual = null;
    target.mBtnSupportLink = null;
    target.mBtnFirmwareUpdate = null;
    target.mBtnWiFiReset = null;
    target.mTitle = null;
    target.mViewBL = null;
    target.mImgFlag = null;
    target.mBtnCountryChange = null;
    target.mLlCountry = null;

    // Removing the listener after the fields are nulled drops the last path this binding kept from
    // the button back to the fragment.
    wifiResetView.setOnClickListener(null);
    wifiResetView = null;
  }
}
