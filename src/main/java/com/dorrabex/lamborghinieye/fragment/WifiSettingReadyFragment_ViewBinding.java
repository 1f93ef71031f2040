/*
 * Connects the fragment's mTitle field to the R.id.title view and clears it again when unbind is
 * called.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;

import butterknife.internal.Utils;

public class WifiSettingReadyFragment_ViewBinding implements Unbinder {
    private WifiSettingReadyFragment target;

    public WifiSettingReadyFragment_ViewBinding(WifiSettingReadyFragment target, View source) {
        this.target = target;

        // The required lookup throws if the layout has no R.id.title or if that view is not a
        // TextView.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        WifiSettingReadyFragment target = this.target;
        // A second unbind throws, because the target was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
    }
}
