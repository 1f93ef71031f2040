/*
 * Binds FullMapFragment's title text view into mTitle and nulls it on unbind. Because target is
 * cleared on the first unbind, a second call throws IllegalStateException.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class FullMapFragment_ViewBinding implements Unbinder {
    private FullMapFragment target;

    public FullMapFragment_ViewBinding(FullMapFragment target, View source) {
        this.target = target;

        // Throws when the layout lacks a title view of this class.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
    }

    public void unbind() {
        FullMapFragment target = this.target;
        if (target != null) {
            this.target = null;
            target.mTitle = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
