/*
 * Shows the device manual as one generated HTML page in a WebView, with a timed fallback to a
 * plain image list. bindViews picks the model flavor and its manual version, initListeners or
 * onResume create the file-name prefix, and initViews starts a LoadManualTask. In the background
 * the task drops a cached file whose recorded version is older, rebuilds the HTML from drawable
 * pages when the file is under 1 KB, and returns it. onPostExecute loads that file and starts a
 * once-per-second poll; onPageFinished stops it, and after 20 polls the fragment is replaced by
 * ManualTempFragment. The lifecycle methods cancel and restart the load and the poll.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.BitmapScaler;
import app.device.DisplayUtils;
import app.device.LogUtil;
import app.device.ManualFile;
import app.log.AppLogger;
import app.ui.base.BaseFragment;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

public class ManualFragment extends BaseFragment {
    /*old device manual version*/
    private final int oldVersion = 20200227;
    /*new device manual version*/
    private final int newVersion = 20221208;
    /**
     * Tags compared with the top fragment's tag in onPageFinished to choose which page to scroll
     * to.
     */
    private final String wifiTag = "WifiFragment";
    private final String modeTag = "ModeFragment";
    private final String systemTag = "SystemFragment";
    /**
     * Set in bindViews; it picks the file-name prefix, the stored-version slot and the image list.
     */
    private boolean isV2 = false;
    /**
     * Holds "MANUAL_" or "MANUAL_V2_"; doInBackground appends the language and ".html", e.g.
     * "MANUAL_V2_en_US.html".
     */
    private StringBuilder manualNameBuilder;
    /**
     * Written on the background thread in doInBackground and then read by decodeScaledBitmap on
     * that same thread.
     */
    private int screenWidth;
    private int manualVersion;

    @BindView(R.id.pdf_view)
    WebView mPdfView;
    @BindView(R.id.title)
    LamborghiniTextView mTitle;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;

    /**
     * The one running load; cancelLoadTask clears it before a new one is started.
     */
    private AsyncTask<Void, Integer, File> loadTask;
    /**
     * Set by onPause when it interrupts an unfinished load, so that onResume starts the load
     * again.
     */
    private boolean reloadOnResume = false;
    /**
     * True from the moment the WebView starts loading until the page finishes or the poll gives
     * up; onStart uses it to resume polling.
     */
    private boolean pollRunning = false;

    /**
     * The cached file is deleted only when the stored version for this flavor is lower, e.g.
     * stored 20200227 against manualVersion 20221208. The new version is recorded only if the
     * delete succeeds or no file exists, so a failed delete is retried on the next load. Any
     * exception is printed and ignored.
     */
    private void removeOutdatedManual(String manualDirectory, String manualName, boolean v2) {
        int localVersion = getSettings().getManualVersion(v2);
        LogUtil.logTagged("ManualFragment", "compare manual version " + localVersion + ", " + manualVersion);
        if (localVersion < manualVersion) {//update to newly version
            try {
                File manualFile = new File(manualDirectory, manualName);
                if (manualFile.exists()) {
                    if (manualFile.delete()) {
                        LogUtil.logTagged("ManualFragment", "delete old manual file success.");
                        getSettings().setManualVersion(manualVersion, v2);
                    } else {
                        LogUtil.logTagged("ManualFragment", "delete old manual file fail.");
                    }
                } else {
                    getSettings().setManualVersion(manualVersion, v2);
                    LogUtil.logTagged("ManualFragment", "there are no old manual file.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the resource at full size and then scales it to screenWidth, so screenWidth must
     * already be set.
     */
    private Bitmap decodeScaledBitmap(int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return BitmapScaler.scaleToWidth(bitmap, screenWidth);
    }

    private void loadManual() {
        // Any earlier task is cancelled first, so two loads never write the same file at once.
        cancelLoadTask();
        loadTask = new LoadManualTask();
        loadTask.execute();
    }

    private void cancelLoadTask() {
        // The field is nulled only when the task was not already cancelled; an already cancelled
        // task stays referenced.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the poll while the fragment is stopped, so the timeout cannot navigate away in the
        // background.
        handler.removeCallbacks(delayLoadRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pollRunning) {
            // Removing before posting keeps exactly one poll chain running; the count resumes from
            // its current value.
            handler.removeCallbacks(delayLoadRunnable);
            handler.post(delayLoadRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Checked before cancelLoadTask, because that call nulls loadTask.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            reloadOnResume = true;
        }
        cancelLoadTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            // A fresh prefix keeps the restarted load from appending a second language to the
            // name.
            manualNameBuilder = new StringBuilder("MANUAL_" + (isV2 ? "V2_" : ""));
            loadManual();
        }
    }

    @Override
    protected void initViews() {
        mPdfView.getSettings().setBuiltInZoomControls(true);
        mPdfView.getSettings().setLoadWithOverviewMode(true);
        mPdfView.getSettings().setDomStorageEnabled(true);
        mPdfView.getSettings().setUseWideViewPort(true);
        mPdfView.getSettings().setAllowFileAccess(true);
        mPdfView.getSettings().setJavaScriptEnabled(true);

        // The view stays hidden and non-clickable until onPageFinished reveals it.
        mPdfView.setClickable(false);
        mPdfView.setVisibility(View.GONE);
        loadManual();
    }

    private class LoadManualTask extends AsyncTask<Void, Integer, File> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected File doInBackground(Void... params) {
            screenWidth = (int) DisplayUtils.getScreenWidth(getMainActivity().getWindowManager());
            Locale locale = Locale.getDefault();
            String language = locale.toString();
            // Locale.toString includes the script, e.g. "zh_TW_#Hant" maps to en_US and
            // "zh_CN_#Hans" to zh_CN; any other "zh_" string keeps the raw locale text as the
            // language.
            if (locale.toString().contains("zh_")) {
                // map Chinese locales onto the available manual languages
                switch (locale.toString()) {
                    case "zh_TW_#Hant":
                    case "zh_HK_#Hant":
                    case "zh_MO_#Hant":
                        language = "en_US";
                        break;
                    case "zh_CN_#Hans":
                    case "zh_SG_#Hans":
                    case "zh_HK_#Hans":
                    case "zh_MO_#Hans":
                        language = "zh_CN";
                        break;
                }
            }
            String manualDirectoryPath = context.getFilesDir().getPath() + "/Lamborghini/Manual/";
            // The builder is reset only before onResume restarts a stopped load, so any other
            // further run in the same fragment appends another language and suffix to the name.
            String manualName = manualNameBuilder.append(language).append(".html").toString().trim();

            // Must run before the length check below, so that a deleted outdated file is rebuilt.
            removeOutdatedManual(manualDirectoryPath, manualName, isV2);

            getCacheStore().createDirectory(manualDirectoryPath);
            ManualFile manual = new ManualFile(manualDirectoryPath, manualName);
            LogUtil.logTagged("ManualFragment", "Current locale: " + locale.toString());
            // The size in whole kilobytes: a missing file or one under 1024 bytes (e.g. 800 bytes
            // gives 0) triggers regeneration, and anything larger is reused as is.
            int length = Integer.parseInt(String.valueOf(manual.getFile().length() / 1024));
            if (length == 0) {
                StringBuilder htmlResponse = new StringBuilder();
                final TypedArray mPdfManuals;
                // V2 always uses its own list; otherwise locales whose string starts with "ru" get
                // the Russian list.
                if (isV2) {
                    mPdfManuals = getResources().obtainTypedArray(R.array.LAM_MANUAL_PDF_LIST_V2);
                } else {
                    if (locale.toString().startsWith("ru")) {
                        mPdfManuals = getResources().obtainTypedArray(R.array.LAM_MANUAL_PDF_LIST_RU);
                    } else {
                        mPdfManuals = getResources().obtainTypedArray(R.array.LAM_MANUAL_PDF_LIST);
                    }
                }
                htmlResponse.append("<html><body>");
                // Each page becomes a <p id='pageN'> holding an inline PNG; with 3 images this
                // yields page0 to page2 and 2 rules between them, with none after the last. These
                // ids are the scroll targets used in onPageFinished.
                for (int i = 0; i < mPdfManuals.length(); i++) {
                    int id = mPdfManuals.getResourceId(i, 0);
                    htmlResponse.append("<p id='page" + i + "'><img src='");
                    {
                        Bitmap bitmap = decodeScaledBitmap(id);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        htmlResponse.append("data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
                    }
                    htmlResponse.append("'/></p>");
                    if (i < mPdfManuals.length() - 1) {
                        htmlResponse.append("<hr size=8 color=black align=center>");
                    }
                }
                htmlResponse.append("</body></html>");
                manual.writeContent(htmlResponse.toString());
                mPdfManuals.recycle();
            }

            // Returned whether it was just written or reused from an earlier run.
            File manualFile = manual.getFile();
            return manualFile;
        }

        @Override
        protected void onPostExecute(File manualFile) {
            super.onPostExecute(manualFile);
            mPdfView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Finishing the page ends the poll, so the fallback screen is not opened.
                    pollRunning = false;
                    handler.removeCallbacks(delayLoadRunnable);
                    String page = "\"page0\"";
                    mPbLoading.setVisibility(View.GONE);
                    mPdfView.setClickable(true);
                    // every settings screen opens the manual on its first page
                    if (fragmentStack.peekFragment().getTag().equals(wifiTag)) {
                        page = "\"page0\"";
                    } else if (fragmentStack.peekFragment().getTag().equals(modeTag)) {
                        page = "\"page0\"";
                    } else if (fragmentStack.peekFragment().getTag().equals(systemTag)) {
                        page = "\"page0\"";
                    }
                    // page is always set to a quoted id here, so the scroll script always runs.
                    if (!TextUtils.isEmpty(page)) {
                        // The script sums offsetTop up the offsetParent chain of the target
                        // element and scrolls the window to that vertical position.
                        mPdfView.loadUrl("javascript:function getOffsetTop(el) { var top = 0; if (el.offsetParent) {do {top += el.offsetTop;} while (el = el.offsetParent); return [top];}} window.scroll(0, getOffsetTop(document.getElementById(" + page + ")));");
                    }
                    mPdfView.setVisibility(View.VISIBLE);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            mPdfView.loadUrl("file:///" + manualFile.getAbsolutePath());
            // The poll starts as the load begins; its first run is immediate, and each later run
            // comes one second after the previous one.
            pollRunning = true;
            handler.post(delayLoadRunnable);
        }
    }

    @Override
    protected void initListeners() {
        manualNameBuilder = new StringBuilder("MANUAL_" + (isV2 ? "V2_" : ""));
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);
        mTitle.setText(getString(R.string.settings_manual));
        // isV2 is true only when the stored last-connected model equals this one constant.
        isV2 = getSettings().getLastConnectedModel() == 1094863412;
        // The target version for this flavor, compared with the stored one in
        // removeOutdatedManual.
        manualVersion = isV2 ? newVersion : oldVersion;
    }

    int maxDelayCount = 20;
    int delayCount = 0;
    private final Handler handler = new Handler();
    /**
     * Each run increments delayCount and reschedules itself after 1000 ms while the count is below
     * 20, so the 20th run, about 19 seconds after the first, gives up. It then leaves this screen
     * and pushes ManualTempFragment. delayCount is never reset in this class, so a later poll in
     * the same instance continues from the earlier count.
     */
    private final Runnable delayLoadRunnable = new Runnable() {
        @Override
        public void run() {
            delayCount++;
            AppLogger.debug("delay load manual: " + delayCount);
            if (delayCount < maxDelayCount) {
                handler.postDelayed(this, 1000);
            } else {
                pollRunning = false;
                getMainActivity().onBackPressed();
                getMainActivity().getFragmentStack().pushFragment(new ManualTempFragment());
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_manual;
    }
}
