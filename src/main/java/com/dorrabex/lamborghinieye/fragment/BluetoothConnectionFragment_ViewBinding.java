/*
 * ButterKnife binding for BluetoothConnectionFragment. The constructor looks up the list, title
 * and two buttons in source and stores them in the fragment's fields. It also wires each button to
 * a debounced listener that calls setBtnApply or setBtnMoreOption. unbind nulls those fields and
 * detaches both listeners.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BluetoothConnectionFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by the first unbind, so a second unbind reaches the throw.
     */
    private BluetoothConnectionFragment target;

    /**
     * The buttons are kept here so unbind can still remove their listeners after the fragment's
     * fields are nulled.
     */
    private View applyButton;
    private View moreOptionButton;

    public BluetoothConnectionFragment_ViewBinding(BluetoothConnectionFragment target, View source) {
        this.target = target;

        target.mLvBluetooth = Utils.findRequiredViewAsType(source, R.id.lvBluetooth, "field 'mLvBluetooth'", RecyclerView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
        // findRequiredView throws when the id is absent from source. The quoted text names the
        // field and method in that error. The chained assignment stores one view in both places.
        applyButton = target.mBtnApply = Utils.findRequiredView(source, R.id.btnApply, "field 'mBtnApply' and method 'setBtnApply'");
        // DebouncingOnClickListener ignores clicks that arrive before its previous click has been
        // reset, so a quick double tap calls setBtnApply once.
        applyButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.setBtnApply();
            }
        });
        moreOptionButton = target.mBtnMoreOption = Utils.findRequiredView(source, R.id.btnMoreOption, "field 'mBtnMoreOption' and method 'setBtnMoreOption'");
        moreOptionButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.setBtnMoreOption();
            }
        });
    }

    public void unbind() {
        BluetoothConnectionFragment target = this.target;
        if (target != null) {
            this.target = null;
            target.mLvBluetooth = null;
            target.mTitle = null;
            target.mBtnApply = null;
            target.mBtnMoreOption = null;
            // Detaching the listener stops the view from keeping a reference to the fragment.
            this.applyButton.setOnClickListener(null);
            this.applyButton = null;
            this.moreOptionButton.setOnClickListener(null);
            this.moreOptionButton = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
