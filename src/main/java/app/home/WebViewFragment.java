/*
 * Shows a web page in a WebView. setUrl stores the address and returns the fragment for chaining,
 * and initListeners enables JavaScript, DOM storage, file access and zoom before loading the page.
 * setUrl has to be called before initListeners runs, because a null url skips loading. On destroy
 * the fragment calls NetworkHelper.requestWifi with a null second argument.
 */
package app.home;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.locale.NetworkHelper;

import app.ui.base.BaseFragment;

import com.dorrabex.lamborghinieye.R;

public class WebViewFragment extends BaseFragment {

    private WebView webView;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkHelper.getInstance().requestWifi(context, null);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        if (url != null) {
            // With a WebViewClient set, links open inside this WebView instead of being handed to
            // another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
    }

    @Override
    protected void bindViews() {
        webView = rootView.findViewById(R.id.webView);
    }

    public WebViewFragment setUrl(String url) {
        this.url = url;
        return this;
    }
}
