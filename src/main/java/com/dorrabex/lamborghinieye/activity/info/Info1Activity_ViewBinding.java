package com.dorrabex.lamborghinieye.activity.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import binding.ViewFinder;

/**
 * Fills Info1Activity's bound fields by id from the inflated layout. Each field is looked up as a
 * required view.
 */
public class Info1Activity_ViewBinding implements Unbinder {
    private Info1Activity target;


    public Info1Activity_ViewBinding(Info1Activity target, View source) {
        this.target = target;

        target.mLnUn = ViewFinder.findRequiredViewAsType(source, R.id.ln_un, "field 'mLnUn'", LinearLayout.class);
        target.mTxtData = ViewFinder.findRequiredViewAsType(source, R.id.txt_data, "field 'mTxtData'", LamborghiniTextView.class);
        target.mTxtUn = ViewFinder.findRequiredViewAsType(source, R.id.txt_un, "field 'mTxtUn'", LamborghiniTextView.class);
        target.mImgUn = ViewFinder.findRequiredViewAsType(source, R.id.img_un, "field 'mImgUn'", ImageView.class);
        // rootView is taken as a plain View, with no type given.
        target.rootView = ViewFinder.findRequiredView(source, R.id.root_view, "field 'rootView'");


    }
}
