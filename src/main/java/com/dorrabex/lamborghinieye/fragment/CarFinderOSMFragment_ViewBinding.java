/*
 * ButterKnife binding for CarFinderOSMFragment. The constructor stores 29 views from the layout
 * into the fragment's fields. These are the same ids as CarFinderFragment_ViewBinding, plus
 * scrollView, with field names that lack the m prefix. No listeners are attached. unbind nulls
 * each field and marks the binding cleared, and a second call throws.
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

public class CarFinderOSMFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind. That state drives the IllegalStateException at the end of unbind.
     */
    private CarFinderOSMFragment target;

    public CarFinderOSMFragment_ViewBinding(CarFinderOSMFragment target, View source) {
        this.target = target;

        // findRequiredView only checks presence, so scrollView is held as a plain View whatever
        // its layout class.
        target.scrollView = Utils.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        // findRequiredViewAsType fails with an IllegalStateException naming the quoted field when
        // the id is missing or has another class.
        target.ivFront = Utils.findRequiredViewAsType(source, R.id.ivFront, "field 'ivFront'", ImageView.class);
        target.ivRear = Utils.findRequiredViewAsType(source, R.id.ivRear, "field 'ivRear'", ImageView.class);
        target.pbFront = Utils.findRequiredViewAsType(source, R.id.pbFront, "field 'pbFront'", ProgressBar.class);
        target.pbRear = Utils.findRequiredViewAsType(source, R.id.pbRear, "field 'pbRear'", ProgressBar.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", LamborghiniTextView.class);
        target.tvDatetime = Utils.findRequiredViewAsType(source, R.id.tvDatetime, "field 'tvDatetime'", LamborghiniTextView.class);
        target.mapContainer = Utils.findRequiredViewAsType(source, R.id.mapContainer, "field 'mapContainer'", LinearLayout.class);
        target.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", LamborghiniTextView.class);
        target.pbMap = Utils.findRequiredViewAsType(source, R.id.pbMap, "field 'pbMap'", ProgressBar.class);
        // rdgStatus, rdbOff and rdbOn are bound separately, so the fragment can reach both the
        // group and each button directly.
        target.rdgStatus = Utils.findRequiredViewAsType(source, R.id.rdgStatus, "field 'rdgStatus'", RadioGroup.class);
        target.lnInfo = Utils.findRequiredViewAsType(source, R.id.lnInfo, "field 'lnInfo'", LinearLayout.class);
        target.frMap = Utils.findRequiredViewAsType(source, R.id.frMap, "field 'frMap'", FrameLayout.class);
        target.lnParent = Utils.findRequiredViewAsType(source, R.id.lnParent, "field 'lnParent'", LinearLayout.class);
        target.lnStatus = Utils.findRequiredViewAsType(source, R.id.lnStatus, "field 'lnStatus'", LinearLayout.class);
        // Ids and field names need not match: rlFront fills reFront and rlRear fills reRear.
        target.reFront = Utils.findRequiredViewAsType(source, R.id.rlFront, "field 'reFront'", RelativeLayout.class);
        target.reRear = Utils.findRequiredViewAsType(source, R.id.rlRear, "field 'reRear'", RelativeLayout.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", LamborghiniTextView.class);
        target.rdbOff = Utils.findRequiredViewAsType(source, R.id.rdbOff, "field 'rdbOff'", LamborghiniRadioButtonView.class);
        target.rdbOn = Utils.findRequiredViewAsType(source, R.id.rdbOn, "field 'rdbOn'", LamborghiniRadioButtonView.class);
        target.btnGetCarFinder = Utils.findRequiredViewAsType(source, R.id.btnGetCarFinder, "field 'btnGetCarFinder'", LinearLayout.class);
        // Untyped lookup, like scrollView and the two dividers, so only View methods are available
        // on it.
        target.viewManualCarFinder = Utils.findRequiredView(source, R.id.viewManualCarFinder, "field 'viewManualCarFinder'");
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", LamborghiniTextView.class);
        // Popup buttons are bound as text views. Any click handling for them is not set by this
        // binding.
        target.btnConnectInPopup = Utils.findRequiredViewAsType(source, R.id.btnConnectInPopup, "field 'btnConnectInPopup'", LamborghiniTextView.class);
        target.btnManual = Utils.findRequiredViewAsType(source, R.id.btnManual, "field 'btnManual'", LamborghiniTextView.class);
        target.btnOKInPopup = Utils.findRequiredViewAsType(source, R.id.btnOKInPopup, "field 'btnOKInPopup'", LamborghiniTextView.class);
        target.btnGetCarFinderInPopup = Utils.findRequiredViewAsType(source, R.id.btnGetCarFinderInPopup, "field 'btnGetCarFinderInPopup'", LamborghiniTextView.class);
        target.mvDivider = Utils.findRequiredView(source, R.id.mvDivider, "field 'mvDivider'");
        target.mvDividerVertical = Utils.findRequiredView(source, R.id.mvDividerVertical, "field 'mvDividerVertical'");
    }

    /**
     * Must null exactly the fields set in the constructor. Keep both lists in step when the layout
     * changes.
     */
    public void unbind() {
        CarFinderOSMFragment target = this.target;
        if (target != null) {
            // Clearing target first makes a repeated call reach the throw instead of nulling the
            // fields again.
            this.target = null;

            // Dropping these references keeps the fragment from holding views of a destroyed
            // layout.
            target.scrollView = null;
            target.ivFront = null;
            target.ivRear = null;
            target.pbFront = null;
            target.pbRear = null;
            target.tvAddress = null;
            target.tvDatetime = null;
            target.mapContainer = null;
            target.tvError = null;
            target.pbMap = null;
            target.rdgStatus = null;
            target.lnInfo = null;
            target.frMap = null;
            target.lnParent = null;
            target.lnStatus = null;
            target.reFront = null;
            target.reRear = null;
            target.title = null;
            target.rdbOff = null;
            target.rdbOn = null;
            target.btnGetCarFinder = null;
            target.viewManualCarFinder = null;
            target.tvMessage = null;
            target.btnConnectInPopup = null;
            target.btnManual = null;
            target.btnOKInPopup = null;
            target.btnGetCarFinderInPopup = null;
            target.mvDivider = null;
            target.mvDividerVertical = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
