package com.dorrabex.lamborghinieye.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

/** What a user does on the settings screens, and what the stand-in camera holds afterwards. */
public final class SettingsSteps {
    private SettingsSteps() {
    }

    /** The camera's reply to a request, sent as the app sends it (a CGI and its Params). */
    public static String cameraReply(String cgi, String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + AppUnderTest.CAMERA_IP + "/" + cgi).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("Params=" + URLEncoder.encode(query, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The camera's settings, read from it as the app reads them. */
    static JsonObject camera() throws Exception {
        return JsonParser.parseString(cameraReply("req-get.cgi", "?settings")).getAsJsonObject();
    }

    /** The camera's report (Report.txt on its card), written afresh as the app's log report asks for it. */
    public static String cameraReport() {
        try {
            cameraReply("req-cmd.cgi", "?save_report");
            return new String(new URL("http://" + AppUnderTest.CAMERA_IP + "/sd/Report.txt").openStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** One value of the camera's settings, as a number. */
    public static int cameraInt(String key) {
        try {
            return camera().get(key).getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Home -> Settings -> one of its rows, waiting until the screen has loaded its values. */
    static <T extends Fragment> T open(AppUnderTest app, int row, Class<T> screen) {
        app.tap(R.id.settingLayout, SettingFragment.class);
        T fragment = app.tap(row, screen);
        waitForProgress();
        return fragment;
    }

    /** Leaves the screen on top as the back key does, and opens the row again. */
    static <T extends Fragment> T reopen(AppUnderTest app, int row, Class<T> screen) {
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        AppUnderTest.idle();
        T fragment = app.tap(row, screen);
        waitForProgress();
        return fragment;
    }

    static void waitForProgress() {
        AppUnderTest.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    /** A wheel turned by the user to a value: the picker reports the change to its listener. */
    static void scroll(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
        AppUnderTest.idle();
    }

    /** A finger on the middle of the view: Android hands the touch down the window to whichever view takes it there. */
    static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.isShown() && view.getWidth() > 0);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        AppUnderTest.idle();
    }

    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The message of the progress dialog on screen, or "" when none shows. */
    static String progress() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing() ? shadowOf((ProgressDialog) dialog).getMessage().toString() : "";
    }

    /** The text of the confirmation on screen; the user then confirms it. */
    static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String text = ((TextView) dialog.findViewById(R.id.dialog_message_info_title)).getText().toString();
        dialog.findViewById(R.id.dialog_ask_confirm).performClick();
        AppUnderTest.idle();
        return text;
    }
}
