/*
 * Binds FullOSMFragment's title text view into title and nulls it on unbind. target is cleared on
 * the first unbind, so a second call throws IllegalStateException.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class FullOSMFragment_ViewBinding implements Unbinder {
    private FullOSMFragment target;

    public FullOSMFragment_ViewBinding(FullOSMFragment target, View source) {
        this.target = target;

        // Throws when the layout has no title view of this class.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", LamborghiniTextView.class);
    }

    public void unbind() {
        FullOSMFragment target = this.target;
        if (target != null) {
            this.target = null;
            target.title = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
