/*
 * Connects ManualFragment's WebView, title and progress bar to the views in its layout by resource
 * id, and nulls them again on unbind. Each lookup throws if its view is absent or of the wrong
 * type. A second unbind throws because the target is already cleared.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class ManualFragment_ViewBinding implements Unbinder {
    private ManualFragment target;

    public ManualFragment_ViewBinding(ManualFragment target, View source) {
        this.target = target;
        target.mPdfView = Utils.findRequiredViewAsType(source, R.id.pdf_view, "field 'mPdfView'", WebView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", LamborghiniTextView.class);
        target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        ManualFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind fails the null check above.
        this.target = null;

        target.mPdfView = null;
        target.mTitle = null;
        target.mPbLoading = null;
    }
}
