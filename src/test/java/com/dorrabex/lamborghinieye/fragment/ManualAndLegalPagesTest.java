/*
 * Tests the manual, imprint and legal pages opened from the home screen. The manual is built as
 * one HTML page of base64 PNG images, cached in the app's files under a name carrying the phone's
 * locale, and loaded into the WebView. If the page never reports having finished, the app switches
 * to the image-based manual. Links in the imprint and legal texts are clicked through their
 * ClickableSpans and must open in the app's own WebViewFragment.
 */
package com.dorrabex.lamborghinieye.fragment;

import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

import app.home.WebViewFragment;

@RunWith(RobolectricTestRunner.class)
public class ManualAndLegalPagesTest {
    /** The manual page of the camera last connected (the HTTP one), built for the phone's locale. */
    private static File manualPage(AppUnderTest app) {
        // The file name carries the locale as language_region, so this path expects the test phone
        // to run with en_US.
        return new File(app.activity.getFilesDir(), "Lamborghini/Manual/MANUAL_V2_en_US.html");
    }

    @Test
    public void theManualIsOnePageBuiltFromTheManualImagesAndCachedInTheAppsFiles() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            app.tap(R.id.softwareText, SoftwareFragment.class);
            View screen = app.tap(R.id.btn_manual, ManualFragment.class).getView();
            AppUnderTest.waitUntil(() -> manualPage(app).length() > 0, 10000);
            String page = new String(Files.readAllBytes(manualPage(app).toPath()));
            assertTrue(page.startsWith("<html><body><p id='page0'><img src='data:image/png;base64,"));

            WebView web = screen.findViewById(R.id.pdf_view);
            AppUnderTest.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
            assertEquals("file:///" + manualPage(app).getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
            // Sends the page-finished event to the app's client by hand. Once it has been sent,
            // the view must be visible, and 25 seconds later the manual must still be on top
            // instead of the image manual that the third test reaches without this call.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, web.getVisibility());
            later(25000);
            assertTrue(app.top() instanceof ManualFragment);
        }
    }

    @Test
    public void aPhoneInSimplifiedChineseGetsTheChineseManualPage() throws Exception {
        Locale phone = Locale.getDefault();
        // A zh-Hans-CN default is set before the app starts, so the page is built for zh_CN. The
        // finally block restores the previous default so later tests are unaffected.
        Locale.setDefault(new Locale.Builder().setLanguage("zh").setRegion("CN").setScript("Hans").build());
        try (AppUnderTest app = AppUnderTest.start()) {
            app.tap(R.id.softwareText, SoftwareFragment.class);
            app.tap(R.id.btn_manual, ManualFragment.class);
            File chinese = new File(app.activity.getFilesDir(), "Lamborghini/Manual/MANUAL_V2_zh_CN.html");
            AppUnderTest.waitUntil(() -> chinese.length() > 0, 10000);
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void aManualPageThatDoesNotLoadGivesWayToTheManualImages() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            app.tap(R.id.softwareText, SoftwareFragment.class);
            WebView web = app.tap(R.id.btn_manual, ManualFragment.class).getView().findViewById(R.id.pdf_view);
            AppUnderTest.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
            // Lets time pass a second at a time, for at most 25 seconds, until the image manual
            // replaces the page that never reported finishing.
            for (int second = 0; second < 25 && !(app.top() instanceof ManualTempFragment); second++) {
                later(1000);
            }
            View screen = app.top().getView();
            assertTrue(app.top() instanceof ManualTempFragment);
            // The scroll view's first child must hold at least one view, showing that the manual
            // images were added.
            assertTrue(((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.scroll_view)).getChildAt(0)).getChildCount() > 0);
        }
    }

    private static void tapLink(TextView text) {
        // Takes the spans from the text as transformed for display and clicks the first one. A
        // text without any ClickableSpan fails the assertion.
        CharSequence shown = text.getTransformationMethod().getTransformation(text.getText(), text);
        ClickableSpan[] links = ((Spanned) shown).getSpans(0, shown.length(), ClickableSpan.class);
        assertTrue(links.length > 0);
        links[0].onClick(text);
        AppUnderTest.idle();
    }

    @Test
    public void aLinkOfTheImprintOpensInTheAppsWebView() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = app.tap(R.id.imprintText, ImprintFragment.class).getView();
            tapLink(screen.findViewById(R.id.txt_data));
            assertTrue(app.top() instanceof WebViewFragment);
            WebView web = app.top().getView().findViewById(R.id.webView);
            assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void theLegalPageShowsTheLicencesWhoseLinksOpenInTheAppsWebView() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            View screen = app.tap(R.id.legalText, LegalFragment.class).getView();
            TextView text = screen.findViewById(R.id.tv_data);
            // The licence button is pressed only once the terms text has appeared and another
            // second has passed.
            AppUnderTest.waitUntil(() -> text.getText().toString().contains("Terms"), 10000);
            later(1000);
            screen.findViewById(R.id.btn_license).performClick();
            AppUnderTest.waitUntil(() -> text.getText().toString().contains("Licenses"), 10000);
            tapLink(text);
            assertTrue(app.top() instanceof WebViewFragment);
            WebView web = app.top().getView().findViewById(R.id.webView);
            assertEquals("https://www.apache.org/licenses/LICENSE-2.0", shadowOf(web).getLastLoadedUrl());
        }
    }
}
