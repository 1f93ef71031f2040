package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import g0.b_2;
import g0.c_2;

/**
 * Binds the software info screen. Only the Wi-Fi reset button gets a click handler.
 */
public class SoftwareFragment_ViewBinding implements Unbinder {
  private SoftwareFragment target;

  private View wifiResetView;

  public SoftwareFragment_ViewBinding(final SoftwareFragment target, View source) {
    this.target = target;

    View view;
    target.mTvSDKVer = c_2.c(source, 2131296723, "field 'mTvSDKVer'", LamborghiniTextView.class);
    target.mTvPhoneVer = c_2.c(source, 2131296717, "field 'mTvPhoneVer'", LamborghiniTextView.class);
    target.mTxtMinVersion = c_2.c(source, 2131296735, "field 'mTxtMinVersion'", LamborghiniTextView.class);
    target.mTxtRadarFront = c_2.c(source, 2131296737, "field 'mTxtRadarFront'", LamborghiniTextView.class);
    target.mTxtBLVer = c_2.c(source, 2131296699, "field 'mTxtBLVer'", LamborghiniTextView.class);
    target.mTxtRadarVersionFront = c_2.c(source, 2131296739, "field 'mTxtRadarVersionFront'", LamborghiniTextView.class);
    target.mTxtRadarRear = c_2.c(source, 2131296738, "field 'mTxtRadarRear'", LamborghiniTextView.class);
    target.mTxtRadarVersionRear = c_2.c(source, 2131296740, "field 'mTxtRadarVersionRear'", LamborghiniTextView.class);
    // mBtnManual is only a field here. The system binding attaches btnManualClicked to the same
    // number.
    target.mBtnManual = c_2.c(source, 2131296342, "field 'mBtnManual'", LamborghiniTextView.class);
    target.mBtnSupportLink = c_2.c(source, 2131296384, "field 'mBtnSupportLink'", LamborghiniTextView.class);
    target.mBtnFirmwareUpdate = c_2.c(source, 2131296385, "field 'mBtnFirmwareUpdate'", LamborghiniTextView.class);
    // One lookup serves both the field and the click handler. The field is read from view, not
    // source, so both refer to the same widget.
    view = c_2.b(source, 2131296387, "field 'mBtnWiFiReset' and method 'btnWifiReset'");
    target.mBtnWiFiReset = c_2.a(view, 2131296387, "field 'mBtnWiFiReset'", LamborghiniTextView.class);
    // Keeps the clicked view after the shared variable is free for reuse.
    wifiResetView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.btnWifiReset();
      }
    });
    target.mTitle = c_2.c(source, 2131296680, "field 'mTitle'", LamborghiniTextView.class);
    target.mViewBL = c_2.b(source, 2131296329, "field 'mViewBL'");
    target.mImgFlag = c_2.c(source, 2131296485, "field 'mImgFlag'", ImageView.class);
    target.mBtnCountryChange = c_2.c(source, 2131296336, "field 'mBtnCountryChange'", LamborghiniTextView.class);
    target.mLlCountry = c_2.c(source, 2131296509, "field 'mLlCountry'", LinearLayout.class);
  }
}
