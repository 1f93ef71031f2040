/*
 * Shows one of three bundled legal texts (terms, privacy, license) in a scrolling text view,
 * chosen with tab buttons. A tab tap stores the choice in selectedTab, and updateTabs disables the
 * buttons, shows the spinner, recolours the tabs and starts a background thread. That thread reads
 * an asset file and parses it as HTML, then posts the result to the UI thread. There the matching
 * show method fills the text view, scrolls to the top, hides the spinner and re-enables the
 * buttons. Tapped links are handed to openUrl, which pushes an in-app web view.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.ClickThrottle;
import app.device.LegalDocuments;
import app.device.LogUtil;

import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.home.WebViewFragment;

import app.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.locale.NetworkHelper;

import link.LinkTransformationMethod;

public class LegalFragment extends BaseFragment {
    /**
     * Simple class name, used as the log tag in openUrl.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * These are final fields with constant values, so they can serve as case labels in the switch
     * of updateTabs.
     */
    private final byte termTab = 1;
    private final byte privacyTab = 2;
    private final byte licenseTab = 3;
    /**
     * Starts on the terms tab, so the first updateTabs call loads the terms.
     */
    private byte selectedTab = termTab;

    private String region;

    @BindView(R.id.btn_term)
    LamborghiniTextView mBtnTerm;
    @BindView(R.id.btn_privacy)
    LamborghiniTextView mBtnPrivacy;
    @BindView(R.id.btn_license)
    LamborghiniTextView mBtnLicense;
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.tv_data)
    LamborghiniTextView mTvData;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;
    @BindView(R.id.btn_privacy_line)
    View mBtnPrivacyLine;

    @Override
    protected void bindViews() {
        // ButterKnife fills the annotated fields, and the next lines look up the same ids again;
        // the title view has no annotated field, so it is found only here.
        ButterKnife.bind(this, rootView);
        mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        mTvData = (LamborghiniTextView) rootView.findViewById(R.id.tv_data);
        mPbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        TextView mTvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        mTvTitle.setText(getString(R.string.tab_menu_legal));

        // Hides the privacy tab and its divider, so only terms and license can be tapped, although
        // the listener still handles btn_privacy.
        mBtnPrivacy.setVisibility(View.GONE);
        mBtnPrivacyLine.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        region = getSettings().getCountryOfUse();
        // Needs the views from bindViews, because it recolours the tabs and shows the spinner
        // straight away.
        updateTabs();
    }

    @Override
    protected void initListeners() {
        // One listener is shared by all three tabs and is built with 600, and onThrottledClick
        // dispatches by view id.
        ClickThrottle mClickEvent = new ClickThrottle(600) {
            @Override
            public void onThrottledClick(View v) {

                // Any id other than the three tabs falls through and does nothing.
                switch (v.getId()) {
                    case R.id.btn_term: {
                        selectedTab = termTab;
                        updateTabs();
                        break;
                    }

                    case R.id.btn_privacy: {
                        selectedTab = privacyTab;
                        updateTabs();
                        break;
                    }

                    case R.id.btn_license: {
                        selectedTab = licenseTab;
                        updateTabs();
                        break;
                    }
                }

            }
        };

        mBtnTerm.setOnClickListener(mClickEvent);
        mBtnPrivacy.setOnClickListener(mClickEvent);
        mBtnLicense.setOnClickListener(mClickEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests Wi-Fi through NetworkHelper each time the fragment resumes, passing null as the
        // second argument.
        NetworkHelper.getInstance().requestWifi(context, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_legal;
    }

    private void updateTabs() {
        // All tabs stay unclickable until a show method re-enables them, so a second load cannot
        // start while one is running.
        mBtnLicense.setClickable(false);
        mBtnPrivacy.setClickable(false);
        mBtnTerm.setClickable(false);

        mPbLoading.setVisibility(View.VISIBLE);

        switch (selectedTab) {
            case termTab: {

                mBtnTerm.setTextColor(getColor(R.color.menu_header_grey));
                mBtnPrivacy.setTextColor(getColor(R.color.white));
                mBtnLicense.setTextColor(getColor(R.color.white));

                // The file read and HTML parse run off the UI thread, and the view updates come
                // back through runOnUiThread in loadTerms.
                new Thread(this::loadTerms).start();
                break;
            }

            case privacyTab: {

                mBtnTerm.setTextColor(getColor(R.color.white));
                mBtnPrivacy.setTextColor(getColor(R.color.menu_header_grey));
                mBtnLicense.setTextColor(getColor(R.color.white));

                new Thread(this::loadPrivacy).start();
                break;
            }

            case licenseTab: {
                mBtnTerm.setTextColor(getColor(R.color.white));
                mBtnPrivacy.setTextColor(getColor(R.color.white));
                mBtnLicense.setTextColor(getColor(R.color.menu_header_grey));

                new Thread(this::loadLicense).start();
                break;
            }
        }

        // Link taps in the shown text open in the in-app web view
        mTvData.setTransformationMethod(new LinkTransformationMethod(context, this::openUrl));
        mTvData.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void loadLicense() {
        // Reads the license asset as a string through the activity, then turns its HTML into
        // styled spans in legacy mode.
        String licenseText = LegalDocuments.readAssetText(getMainActivity(), LegalDocuments.getLicenseFileName());
        Spanned span = Html.fromHtml(licenseText, Html.FROM_HTML_MODE_LEGACY);

        // The views may only be touched on the UI thread, so the parsed text is posted there.
        getMainActivity().runOnUiThread(() -> showLicense(span));
    }

    /**
     * Sets the text with orange links and resets the scroll, so the new document starts at its
     * top. It then hides the spinner and re-enables the tabs, the same as showTerms and
     * showPrivacy.
     */
    private void showLicense(Spanned span) {
        mTvData.setText(span);
        mTvData.setLinkTextColor(getColor(R.color.lamb_orange));

        mScrollView.scrollTo(0, 0);
        mPbLoading.setVisibility(View.GONE);
        mBtnLicense.setClickable(true);
        mBtnPrivacy.setClickable(true);
        mBtnTerm.setClickable(true);
    }

    private void loadTerms() {
        String termsText = LegalDocuments.readAssetText(getMainActivity(), LegalDocuments.getTermsFileName());
        Spanned span = Html.fromHtml(termsText, Html.FROM_HTML_MODE_LEGACY);

        getMainActivity().runOnUiThread(() -> showTerms(span));
    }

    private void showTerms(Spanned span) {
        mTvData.setText(span);
        mTvData.setLinkTextColor(getColor(R.color.lamb_orange));

        mScrollView.scrollTo(0, 0);
        mPbLoading.setVisibility(View.GONE);
        mBtnLicense.setClickable(true);
        mBtnPrivacy.setClickable(true);
        mBtnTerm.setClickable(true);
    }

    private void loadPrivacy() {
        // The privacy tab loads the file named by getDataSecurityFileName.
        String privacyText = LegalDocuments.readAssetText(getMainActivity(), LegalDocuments.getDataSecurityFileName());
        Spanned span = Html.fromHtml(privacyText, Html.FROM_HTML_MODE_LEGACY);

        getMainActivity().runOnUiThread(() -> showPrivacy(span));
    }

    private void showPrivacy(Spanned span) {
        mTvData.setText(span);
        mTvData.setLinkTextColor(getColor(R.color.lamb_orange));

        mScrollView.scrollTo(0, 0);
        mPbLoading.setVisibility(View.GONE);
        mBtnLicense.setClickable(true);
        mBtnPrivacy.setClickable(true);
        mBtnTerm.setClickable(true);
    }

    /**
     * Callback from LinkTransformationMethod for a tapped link: it logs the URL and opens it in a
     * WebViewFragment pushed onto the fragment stack.
     */
    private void openUrl(String url) {
        LogUtil.logTagged(tag, "URL: " + url);
        fragmentStack.pushFragment(new WebViewFragment().setUrl(url));
    }

}
