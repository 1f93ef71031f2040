/*
 * Connects Info3Activity's @BindView fields to views found in a source view, and clears them again
 * on unbind. The fields cover both rows with their icons and labels, plus the terms text area and
 * the root. Each required lookup fails with ButterKnife's error if the view is missing or of
 * another type.
 */
package com.dorrabex.lamborghinieye.activity.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import butterknife.internal.Utils;

public class Info3Activity_ViewBinding implements Unbinder {
 private Info3Activity target;


    public Info3Activity_ViewBinding(Info3Activity target, View source) {
        this.target = target;

        target.mLnUn = Utils.findRequiredViewAsType(source, R.id.ln_un, "field 'mLnUn'", LinearLayout.class);
        target.mLnDo = Utils.findRequiredViewAsType(source, R.id.ln_do, "field 'mLnDo'", LinearLayout.class);
        target.mTxtDo = Utils.findRequiredViewAsType(source, R.id.txt_do, "field 'mTxtDo'", LamborghiniTextView.class);

        target.mTxtData = Utils.findRequiredViewAsType(source, R.id.txt_data, "field 'mTxtData'", LamborghiniTextView.class);
        target.mTxtUn = Utils.findRequiredViewAsType(source, R.id.txt_un, "field 'mTxtUn'", LamborghiniTextView.class);
        target.mImgUn = Utils.findRequiredViewAsType(source, R.id.img_un, "field 'mImgUn'", ImageView.class);
        target.mImgDo = Utils.findRequiredViewAsType(source, R.id.img_do, "field 'mImgDo'", ImageView.class);
        // rootView is typed as View, so plain findRequiredView is enough and no cast check
        // applies.
        target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");


    }

    @Override
    public void unbind() {
        // Clearing target before the fields makes a second unbind throw instead of running again.
        // Nulling every field drops the activity's references to its views.
        Info3Activity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLnUn = null;
        target.mLnDo = null;
        target.mTxtDo = null;
        target.mTxtData = null;
        target.mTxtUn = null;
        target.mImgUn = null;
        target.mImgDo = null;
        target.rootView = null;
    }
}
