/*
 * Connects a LiveFragment's view fields to the views of its inflated layout, and later releases
 * them. The constructor looks up each view by resource id under the given source view and writes
 * it straight into the fragment's fields, so those fields must be visible to this class. unbind
 * reverses this by nulling every field and the stored target, which makes a binding usable for
 * exactly one bind/unbind cycle.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;
import com.dorrabex.lamborghinieye.view.Preview;

import butterknife.internal.Utils;

public class LiveFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields were filled; null means unbind has already run.
     */
    private LiveFragment target;

    /**
     * Each lookup fails with an exception naming the field if the id is absent under source, or is
     * of another type, so every one of these views must exist in the layout.
     */
    public LiveFragment_ViewBinding(LiveFragment target, View source) {
        this.target = target;
        target.mTxtError = Utils.findRequiredViewAsType(source, R.id.txt_error, "field 'mTxtError'", LamborghiniTextView.class);
        target.mVideo = Utils.findRequiredViewAsType(source, R.id.video, "field 'mVideo'", Preview.class);
        target.mTvLong = Utils.findRequiredViewAsType(source, R.id.tv_long, "field 'mTvLong'", LamborghiniTextView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTxtTitle'", LamborghiniTextView.class);
        target.mLnStatus = Utils.findRequiredViewAsType(source, R.id.ln_status, "field 'mLnStatus'", LinearLayout.class);
        target.mLnMenu = Utils.findRequiredViewAsType(source, R.id.ln_menu, "field 'mLnMenu'", LinearLayout.class);
        target.mLnInfo = Utils.findRequiredViewAsType(source, R.id.ln_info, "field 'mLnInfo'", LinearLayout.class);
        target.mLnVisible = Utils.findRequiredViewAsType(source, R.id.ln_visible, "field 'mLnVisible'", LinearLayout.class);
        target.mLnParent = Utils.findRequiredViewAsType(source, R.id.ln_parent, "field 'mLnParent'", LinearLayout.class);
        target.mLnHide = Utils.findRequiredViewAsType(source, R.id.ln_hide, "field 'mLnHide'", LinearLayout.class);
        target.mLnHighSpeed = Utils.findRequiredViewAsType(source, R.id.ln_high_speed, "field 'mLnHighSpeed'", RelativeLayout.class);
        target.mLnHighSpeedBG = Utils.findRequiredViewAsType(source, R.id.ln_high_speed_bg, "field 'mLnHighSpeedBG'", ImageView.class);
        target.mIconHighSpeed = Utils.findRequiredViewAsType(source, R.id.icon_high_speed, "field 'mIconHighSpeed'", ImageView.class);
        // Bound without a type check, so mRePreview and v_divider are plain View references.
        target.mRePreview = Utils.findRequiredView(source, R.id.rePreview, "field 'mRePreview'");
        target.v_divider = Utils.findRequiredView(source, R.id.v_divider, "field 'v_divider'");
    }

    @Override
    public void unbind() {
        LiveFragment target = this.target;
        // A second unbind on the same binding throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The stored target is cleared first, so the null check above catches any later call.
        this.target = null;

        target.mTxtError = null;
        target.mVideo = null;
        target.mTvLong = null;
        target.mTxtTitle = null;
        target.mLnStatus = null;
        target.mLnMenu = null;
        target.mLnInfo = null;
        target.mLnVisible = null;
        target.mLnParent = null;
        target.mLnHide = null;
        target.mLnHighSpeed = null;
        target.mLnHighSpeedBG = null;
        target.mIconHighSpeed = null;
        target.mRePreview = null;
        target.v_divider = null;
    }
}
