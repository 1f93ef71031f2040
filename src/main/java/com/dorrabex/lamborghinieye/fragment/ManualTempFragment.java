/*
 * Shows the manual as a vertical column of drawable page images inside a ScrollView;
 * ManualFragment opens this screen when its WebView load times out. bindViews binds the views,
 * sets the title and reads the model flavor. initViews then builds one ImageView per resource in
 * the chosen array and adds the whole column to the ScrollView. The flavor and locale rules for
 * choosing the image list are the same as in ManualFragment.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.ui.base.BaseFragment;

import java.util.Locale;

public class ManualTempFragment extends BaseFragment {
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.title)
    LamborghiniTextView mTitle;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;

    private boolean isV2 = false;

    /**
     * The list is chosen the same way as in ManualFragment: V2 always uses its own list, and
     * otherwise locales starting with "ru" use the Russian one. The column is added to the
     * ScrollView, which accepts only a single direct child.
     */
    private void populateManualImages() {
        Locale locale = Locale.getDefault();
        LinearLayout layout = new LinearLayout(getMainActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final TypedArray mPdfManuals;
        if (isV2) {
            mPdfManuals = getResources().obtainTypedArray(R.array.LAM_MANUAL_PDF_LIST_V2);
        } else {
            if (locale.toString().startsWith("ru")) {
                mPdfManuals = getResources().obtainTypedArray(R.array.LAM_MANUAL_PDF_LIST_RU);
            } else {
                mPdfManuals = getResources().obtainTypedArray(R.array.LAM_MANUAL_PDF_LIST);
            }
        }
        for (int i = 0; i < mPdfManuals.length(); i++) {
            int id = mPdfManuals.getResourceId(i, 0);
            ImageView iv = new ImageView(getMainActivity());
            iv.setImageResource(id);
            // Full width with wrap-content height plus adjustViewBounds, so each page scales to
            // the screen width and keeps its aspect ratio.
            iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setAdjustViewBounds(true);
            layout.addView(iv);
        }
        mPdfManuals.recycle();
        mScrollView.addView(layout);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initViews() {
        populateManualImages();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);
        mTitle.setText(getString(R.string.settings_manual));
        // Must run before initViews uses isV2 to choose the image list.
        isV2 = getSettings().getLastConnectedModel() == 1094863412;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_manual_temp;
    }
}
