/*
 * Menu screen with two entries that push either GalleryFragment or GalleryDownloadedFragment onto
 * the fragment stack. Both buttons share one throttled listener that switches on the clicked
 * view's id.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.ClickThrottle;

import android.view.View;
import android.widget.LinearLayout;

import app.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class GalleryTotalFragment extends BaseFragment {

    @BindView(R.id.btn_gallery_utr)
    LinearLayout mBtnGalleryUTR;

    @BindView(R.id.btn_gallery_downloaded)
    LinearLayout mBtnGalleryDownload;

    @BindView(R.id.title)
    LamborghiniTextView mTitle;

    @Override
    protected void initViews() {
        setupClickListeners();
    }

    private void setupClickListeners() {

        // ignores repeated clicks within 1000 ms
        ClickThrottle clickThrottle = new ClickThrottle(1000L) {
            @Override
            public void onThrottledClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_gallery_utr:
                        // In selection mode the first entry asks the main activity to select the
                        // tab for this button's id instead of opening the gallery; the downloaded
                        // entry has no such check.
                        if(getMainActivity().isSelectionMode()) {
                            getMainActivity().selectTab(v.getId());
                            return;
                        }
                        fragmentStack.pushFragment(new GalleryFragment());
                        break;
                    case R.id.btn_gallery_downloaded:
                        fragmentStack.pushFragment(new GalleryDownloadedFragment());
                        break;
                    default:
                        break;
                }
            }
        };

        mBtnGalleryUTR.setOnClickListener(clickThrottle);
        mBtnGalleryDownload.setOnClickListener(clickThrottle);
    }

    /**
     * Left empty because the click listeners are set in initViews.
     */
    @Override
    protected void initListeners() {

    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);
        mTitle.setText(getString(R.string.R_string_gallery));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallery_total;
    }
}
