/*
 * ButterKnife-style binder for ErrorActivity. The constructor looks up the error-description text
 * view in the given source view and stores it on the activity. unbind clears that field and the
 * target reference.
 */
package com.dorrabex.lamborghinieye.activity;

import android.view.View;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class ErrorActivity_ViewBinding implements Unbinder {
    private ErrorActivity target;

    public ErrorActivity_ViewBinding(ErrorActivity target, View source) {
        this.target = target;

        // Throws if no view with this id exists in source, or if it is not a LamborghiniTextView.
        target.mTxtError = Utils.findRequiredViewAsType(source, R.id.txt_error_description, "field 'mTxtError'", LamborghiniTextView.class);
    }

    @Override
    public void unbind() {
        ErrorActivity target = this.target;
        // A second unbind call throws, because the target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtError = null;
    }
}
