/*
 * Shows the imprint text, read as HTML from an asset, with its links opened in an in-app
 * WebViewFragment instead of leaving the app. initListeners loads and styles the text, and each
 * resume asks NetworkHelper to request Wi-Fi.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.LegalDocuments;
import app.device.LogUtil;

import android.text.Html;
import android.text.method.LinkMovementMethod;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.ui.base.BaseFragment;

import app.home.WebViewFragment;

import app.locale.NetworkHelper;

import link.LinkTransformationMethod;

public class ImprintFragment extends BaseFragment {

    @BindView(R.id.txt_data)
    LamborghiniTextView mTxtData;

    @BindView(R.id.title)
    LamborghiniTextView mTitle;

    private String url;
    /**
     * The log tag is the runtime class's simple name.
     */
    private final String tag = getClass().getSimpleName();

    @Override
    protected void initViews() {
        // nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkHelper.getInstance().requestWifi(context, null);
    }

    private void openUrl(String urlString) {
        LogUtil.logTagged(tag, "URL: " + urlString);
        fragmentStack.pushFragment(new WebViewFragment().setUrl(urlString));
    }

    @Override
    protected void initListeners() {

        url = getSettings().getCountryOfUse();

        mTxtData.setText(Html.fromHtml(LegalDocuments.readAssetText(getMainActivity(), LegalDocuments.getImprintFileName()), Html.FROM_HTML_MODE_LEGACY));
        // Each link tapped in the text goes through openUrl, which logs it and pushes a
        // WebViewFragment for that URL.
        mTxtData.setTransformationMethod(new LinkTransformationMethod(context, (urlString) -> ImprintFragment.this.openUrl(urlString)));
        // LinkMovementMethod makes the link spans respond to taps; without it, tapping a link does
        // nothing.
        mTxtData.setMovementMethod(LinkMovementMethod.getInstance());
        mTxtData.setLinkTextColor(getColor(R.color.page_link));
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);

        mTitle.setText(getString(R.string.R_string_imprint));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_imprint;
    }
}
