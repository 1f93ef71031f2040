package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniRadioButtonView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import g0.c_2;

/**
 * Fills every view field of CarFinderFragment from one root view. No click listeners are set, so
 * unbind only has to null fields.
 */
public class CarFinderFragment_ViewBinding implements Unbinder {
    private CarFinderFragment target;

    public CarFinderFragment_ViewBinding(CarFinderFragment target, View source) {
        this.target = target;

        // Each quoted text names the field that receives the view.
        target.mIvFront = c_2.c(source, R.id.ivFront, "field 'mIvFront'", ImageView.class);
        target.mIvRear = c_2.c(source, R.id.ivRear, "field 'mIvRear'", ImageView.class);
        target.mPbFront = c_2.c(source, R.id.pbFront, "field 'mPbFront'", ProgressBar.class);
        target.mPbRear = c_2.c(source, R.id.pbRear, "field 'mPbRear'", ProgressBar.class);
        target.mTvAddress = c_2.c(source, R.id.tvAddress, "field 'mTvAddress'", LamborghiniTextView.class);
        target.mTvDatetime = c_2.c(source, R.id.tvDatetime, "field 'mTvDatetime'", LamborghiniTextView.class);
        target.mMapContainer = c_2.c(source, R.id.mapContainer, "field 'mMapContainer'", LinearLayout.class);
        target.mTvError = c_2.c(source, R.id.tvError, "field 'mTvError'", LamborghiniTextView.class);
        target.mPbMap = c_2.c(source, R.id.pbMap, "field 'mPbMap'", ProgressBar.class);
        target.mRdgStatus = c_2.c(source, R.id.rdgStatus, "field 'mRdgStatus'", RadioGroup.class);
        target.mLnInfo = c_2.c(source, R.id.lnInfo, "field 'mLnInfo'", LinearLayout.class);
        target.mFrMap = c_2.c(source, R.id.frMap, "field 'mFrMap'", FrameLayout.class);
        target.mLnParent = c_2.c(source, R.id.lnParent, "field 'mLnParent'", LinearLayout.class);
        target.mLnStatus = c_2.c(source, R.id.lnStatus, "field 'mLnStatus'", LinearLayout.class);
        // The ids rlFront and rlRear land in fields spelled mReFront and mReRear, so a search by
        // id will not find the field name.
        target.mReFront = c_2.c(source, R.id.rlFront, "field 'mReFront'", RelativeLayout.class);
        target.mReRear = c_2.c(source, R.id.rlRear, "field 'mReRear'", RelativeLayout.class);
        target.mTitle = c_2.c(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
        target.mRdbOff = c_2.c(source, R.id.rdbOff, "field 'mRdbOff'", LamborghiniRadioButtonView.class);
        target.mRdbOn = c_2.c(source, R.id.rdbOn, "field 'mRdbOn'", LamborghiniRadioButtonView.class);
        target.mBtnGetCarFinder = c_2.c(source, R.id.btnGetCarFinder, "field 'mBtnGetCarFinder'", LinearLayout.class);
        // These three views are stored without a concrete widget class, unlike the typed fields
        // around them.
        target.mViewManualCarFinder = c_2.b(source, R.id.viewManualCarFinder, "field 'mViewManualCarFinder'");
        target.mTvMessage = c_2.c(source, R.id.tvMessage, "field 'mTvMessage'", LamborghiniTextView.class);
        target.mBtnConnectInPopup = c_2.c(source, R.id.btnConnectInPopup, "field 'mBtnConnectInPopup'", LamborghiniTextView.class);
        target.mBtnManual = c_2.c(source, R.id.btnManual, "field 'mBtnManual'", LamborghiniTextView.class);
        target.mBtnOKInPopup = c_2.c(source, R.id.btnOKInPopup, "field 'mBtnOKInPopup'", LamborghiniTextView.class);
        target.mBtnGetCarFinderInPopup = c_2.c(source, R.id.btnGetCarFinderInPopup, "field 'mBtnGetCarFinderInPopup'", LamborghiniTextView.class);
        target.mvDivider = c_2.b(source, R.id.mvDivider, "field 'mvDivider'");
        target.mvDividerVertical = c_2.b(source, R.id.mvDividerVertical, "field 'mvDividerVertical'");
    }

    /**
     * Clearing the fields lets the fragment drop its view references. Only one call is allowed,
     * and a second one throws IllegalStateException.
     */
    public void unbind() {
        CarFinderFragment target = this.target;
        if (target != null) {
            this.target = null;

            target.mIvFront = null;
            target.mIvRear = null;
            target.mPbFront = null;
            target.mPbRear = null;
            target.mTvAddress = null;
            target.mTvDatetime = null;
            target.mMapContainer = null;
            target.mTvError = null;
            target.mPbMap = null;
            target.mRdgStatus = null;
            target.mLnInfo = null;
            target.mFrMap = null;
            target.mLnParent = null;
            target.mLnStatus = null;
            target.mReFront = null;
            target.mReRear = null;
            target.mTitle = null;
            target.mRdbOff = null;
            target.mRdbOn = null;
            target.mBtnGetCarFinder = null;
            target.mViewManualCarFinder = null;
            target.mTvMessage = null;
            target.mBtnConnectInPopup = null;
            target.mBtnManual = null;
            target.mBtnOKInPopup = null;
            target.mBtnGetCarFinderInPopup = null;
            target.mvDivider = null;
            target.mvDividerVertical = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
