/*
 * Connects Info1Activity's @BindView fields to views found in a source view, and clears them again
 * on unbind. The constructor fills the fields, unbind nulls them, and a second unbind throws.
 */
package com.dorrabex.lamborghinieye.activity.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class Info1Activity_ViewBinding implements Unbinder {
    private Info1Activity target;


    public Info1Activity_ViewBinding(Info1Activity target, View source) {
        this.target = target;

        target.mLnUn = Utils.findRequiredViewAsType(source, R.id.ln_un, "field 'mLnUn'", LinearLayout.class);
        target.mTxtData = Utils.findRequiredViewAsType(source, R.id.txt_data, "field 'mTxtData'", LamborghiniTextView.class);
        target.mTxtUn = Utils.findRequiredViewAsType(source, R.id.txt_un, "field 'mTxtUn'", LamborghiniTextView.class);
        target.mImgUn = Utils.findRequiredViewAsType(source, R.id.img_un, "field 'mImgUn'", ImageView.class);
        // rootView is typed as a plain View, so no type check is needed.
        target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");


    }

    @Override
    public void unbind() {
        Info1Activity target = this.target;
        // target is cleared before the fields, so a repeated unbind fails fast. Nulling the fields
        // drops the activity's references to its views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLnUn = null;
        target.mTxtData = null;
        target.mTxtUn = null;
        target.mImgUn = null;
        target.rootView = null;
    }
}
