/*
 * Connects ManualTempFragment's ScrollView, title and progress bar to its layout by resource id,
 * and clears them on unbind. Each lookup throws if its view is missing or of the wrong type.
 * Unbinding twice throws, because the stored target is already null.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class ManualTempFragment_ViewBinding implements Unbinder {
    private ManualTempFragment target;

    public ManualTempFragment_ViewBinding(ManualTempFragment target, View source) {
        this.target = target;
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
        target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        ManualTempFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing this first makes any later unbind fail fast.
        this.target = null;

        target.mScrollView = null;
        target.mTitle = null;
        target.mPbLoading = null;
    }
}
