/*
 * ButterKnife binding for CarFinderFragment. The constructor copies 28 views from the inflated
 * layout into the fragment's fields: images, progress bars, text views, layouts, a radio group
 * with its two buttons, and popup buttons. It sets no click listeners. unbind nulls every one of
 * those fields and may be called only once. The fragment is expected to read these fields only
 * between construction and unbind.
 */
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

import butterknife.internal.Utils;

public class CarFinderFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind. A null value here means bindings were already cleared.
     */
    private CarFinderFragment target;

    public CarFinderFragment_ViewBinding(CarFinderFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an IllegalStateException when the id is missing or the
        // view is of another class. The quoted field name appears in that message, so a renamed
        // field should get its new name here too.
        target.mIvFront = Utils.findRequiredViewAsType(source, R.id.ivFront, "field 'mIvFront'", ImageView.class);
        target.mIvRear = Utils.findRequiredViewAsType(source, R.id.ivRear, "field 'mIvRear'", ImageView.class);
        target.mPbFront = Utils.findRequiredViewAsType(source, R.id.pbFront, "field 'mPbFront'", ProgressBar.class);
        target.mPbRear = Utils.findRequiredViewAsType(source, R.id.pbRear, "field 'mPbRear'", ProgressBar.class);
        target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'mTvAddress'", LamborghiniTextView.class);
        target.mTvDatetime = Utils.findRequiredViewAsType(source, R.id.tvDatetime, "field 'mTvDatetime'", LamborghiniTextView.class);
        target.mMapContainer = Utils.findRequiredViewAsType(source, R.id.mapContainer, "field 'mMapContainer'", LinearLayout.class);
        target.mTvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'mTvError'", LamborghiniTextView.class);
        target.mPbMap = Utils.findRequiredViewAsType(source, R.id.pbMap, "field 'mPbMap'", ProgressBar.class);
        target.mRdgStatus = Utils.findRequiredViewAsType(source, R.id.rdgStatus, "field 'mRdgStatus'", RadioGroup.class);
        target.mLnInfo = Utils.findRequiredViewAsType(source, R.id.lnInfo, "field 'mLnInfo'", LinearLayout.class);
        target.mFrMap = Utils.findRequiredViewAsType(source, R.id.frMap, "field 'mFrMap'", FrameLayout.class);
        target.mLnParent = Utils.findRequiredViewAsType(source, R.id.lnParent, "field 'mLnParent'", LinearLayout.class);
        target.mLnStatus = Utils.findRequiredViewAsType(source, R.id.lnStatus, "field 'mLnStatus'", LinearLayout.class);
        // Lookup goes by id, not by field name: rlFront fills mReFront, and rlRear on the next
        // line fills mReRear.
        target.mReFront = Utils.findRequiredViewAsType(source, R.id.rlFront, "field 'mReFront'", RelativeLayout.class);
        target.mReRear = Utils.findRequiredViewAsType(source, R.id.rlRear, "field 'mReRear'", RelativeLayout.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
        target.mRdbOff = Utils.findRequiredViewAsType(source, R.id.rdbOff, "field 'mRdbOff'", LamborghiniRadioButtonView.class);
        target.mRdbOn = Utils.findRequiredViewAsType(source, R.id.rdbOn, "field 'mRdbOn'", LamborghiniRadioButtonView.class);
        target.mBtnGetCarFinder = Utils.findRequiredViewAsType(source, R.id.btnGetCarFinder, "field 'mBtnGetCarFinder'", LinearLayout.class);
        // Bound with findRequiredView and no type check, so the field only needs to be a plain
        // View. The two divider fields below work the same way.
        target.mViewManualCarFinder = Utils.findRequiredView(source, R.id.viewManualCarFinder, "field 'mViewManualCarFinder'");
        target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", LamborghiniTextView.class);
        // The popup buttons are text views. No click behaviour is attached by this binding.
        target.mBtnConnectInPopup = Utils.findRequiredViewAsType(source, R.id.btnConnectInPopup, "field 'mBtnConnectInPopup'", LamborghiniTextView.class);
        target.mBtnManual = Utils.findRequiredViewAsType(source, R.id.btnManual, "field 'mBtnManual'", LamborghiniTextView.class);
        target.mBtnOKInPopup = Utils.findRequiredViewAsType(source, R.id.btnOKInPopup, "field 'mBtnOKInPopup'", LamborghiniTextView.class);
        target.mBtnGetCarFinderInPopup = Utils.findRequiredViewAsType(source, R.id.btnGetCarFinderInPopup, "field 'mBtnGetCarFinderInPopup'", LamborghiniTextView.class);
        target.mvDivider = Utils.findRequiredView(source, R.id.mvDivider, "field 'mvDivider'");
        target.mvDividerVertical = Utils.findRequiredView(source, R.id.mvDividerVertical, "field 'mvDividerVertical'");
    }

    /**
     * Every field set in the constructor must also be nulled here. If a view is added there, add
     * the matching line here.
     */
    public void unbind() {
        CarFinderFragment target = this.target;
        if (target != null) {
            // target is cleared before the fields so a repeated call falls through to the
            // IllegalStateException below.
            this.target = null;

            // Nulling these drops the fragment's references to the views of a layout that is being
            // destroyed.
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
        // Reached only when unbind runs a second time on the same binding.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
