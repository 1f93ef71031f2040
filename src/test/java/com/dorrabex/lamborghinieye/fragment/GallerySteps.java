package com.dorrabex.lamborghinieye.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

import app.device.MediaFileManager;
import app.model.RemoteFileItem;

/** What a user does on the gallery and player screens, and what the camera and the phone hold afterwards. */
final class GallerySteps {
    private GallerySteps() {
    }

    /** Lets the time pass on the main looper as it passes for the app's worker threads. */
    static void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static void passUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            pass(50);
        }
    }

    /** The phone has room for the downloads, where the gallery and the player look for it. */
    static void freeSpace(AppUnderTest app) {
        ShadowStatFs.registerStats(app.activity.getFilesDir(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    /** Home -> Medias -> the camera's gallery, once its list has arrived. */
    static GalleryFragment openCameraGallery(AppUnderTest app) throws InterruptedException {
        app.tap(R.id.galleryLayout, GalleryTotalFragment.class);
        GalleryFragment gallery = app.tap(R.id.btn_gallery_utr, GalleryFragment.class);
        RecyclerView list = gallery.getView().findViewById(R.id.lv_videos);
        passUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && !dialogShowing(), 10000);
        return gallery;
    }

    /** The camera's files by name, with their folders, as the camera lists them (req-get.cgi ?filelist). */
    static Map<String, String> cameraFiles() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + AppUnderTest.CAMERA_IP + "/req-get.cgi").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("Params=%3Ffilelist%3DListAll".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> files = new TreeMap<>();
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        for (JsonElement file : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("files")) {
            files.put(file.getAsJsonObject().get("name").getAsString(), file.getAsJsonObject().get("folder").getAsString());
        }
        return files;
    }

    /** The names of the videos in the phone's media store. */
    static List<String> phoneFiles(AppUnderTest app) {
        List<String> names = new ArrayList<>();
        for (Object file : new MediaFileManager().queryVideos(app.activity, null)) {
            names.add(((RemoteFileItem) file).getName());
        }
        return names;
    }

    /** The file names the list shows, top to bottom (section titles left out). */
    static List<String> shown(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            TextView name = row(list, position).findViewById(R.id.gallery_check_filename_tv);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Taps the row of the file, which checks it (or unchecks it). */
    static void select(RecyclerView list, String file) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            android.view.View row = row(list, position);
            TextView name = row.findViewById(R.id.gallery_check_filename_tv);
            if (name != null && file.contentEquals(name.getText())) {
                row.performClick();
                AppUnderTest.idle();
                return;
            }
        }
        throw new AssertionError("no row for " + file);
    }

    private static android.view.View row(RecyclerView list, int position) {
        // a list that has just changed lays its rows out on a later frame
        for (int frame = 0; ; frame++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                return holder.itemView;
            }
            assertTrue("no row at " + position, frame < 20);
        }
    }

    /** Taps a view a moment after the last tap, as a user does. */
    static void tap(android.view.View screen, int viewId) throws InterruptedException {
        pass(700);
        screen.findViewById(viewId).performClick();
        AppUnderTest.idle();
    }

    static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** The title of the dialog on screen. */
    static String dialogText() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_info_title);
        return title == null ? "" : title.getText().toString();
    }

    /** Confirms the question on screen. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ask_confirm).performClick();
        AppUnderTest.idle();
    }

    /** Waits for the message of the given text and taps its button. */
    static void acknowledge(String text) throws InterruptedException {
        passUntil(() -> dialogShowing() && text.equals(dialogText()), 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_info_text).performClick();
        AppUnderTest.idle();
    }
}
