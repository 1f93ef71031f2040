/*
 * Binds the disclaimer activity's view fields to the views with matching ids found under a source
 * view, and clears them again on unbind. Each lookup throws if the view is missing or of the wrong
 * type, naming the quoted field in its message. unbind works once: it clears the target reference
 * first, so a second call throws IllegalStateException.
 */
package com.dorrabex.lamborghinieye.activity.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class DisclaimerActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; null after unbind, which is how a repeated unbind is detected.
   */
  private DisclaimerActivity target;

  public DisclaimerActivity_ViewBinding(DisclaimerActivity target, View source) {
    this.target = target;

    target.mLnUn = Utils.findRequiredViewAsType(source, R.id.ln_un, "field 'mLnUn'", LinearLayout.class);
    target.mLnDo = Utils.findRequiredViewAsType(source, R.id.ln_do, "field 'mLnDo'", LinearLayout.class);
    target.mTxtData = Utils.findRequiredViewAsType(source, R.id.txt_data, "field 'mTxtData'", LamborghiniTextView.class);
    target.mTxtDo = Utils.findRequiredViewAsType(source, R.id.txt_do, "field 'mTxtDo'", LamborghiniTextView.class);
    target.mTxtUn = Utils.findRequiredViewAsType(source, R.id.txt_un, "field 'mTxtUn'", LamborghiniTextView.class);
    target.mImgUn = Utils.findRequiredViewAsType(source, R.id.img_un, "field 'mImgUn'", ImageView.class);
    target.mImgDo = Utils.findRequiredViewAsType(source, R.id.img_do, "field 'mImgDo'", ImageView.class);
    // rootView is fetched as a plain View, with no type check.
    target.rootView = Utils.findRequiredView(source, R.id.container_main, "field 'rootView'");
  }

  @Override
  public void unbind() {
    DisclaimerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so a second unbind fails at the
    // check above.
    this.target = null;

    target.mLnUn = null;
    target.mLnDo = null;
    target.mTxtData = null;
    target.mTxtDo = null;
    target.mTxtUn = null;
    target.mImgUn = null;
    target.mImgDo = null;
    target.rootView = null;
  }
}
