/*
 * Tests the phone-side gallery. Files are written into the camera's download folder and moved into
 * the phone's videos by MediaFileManager, and only then is the downloaded gallery opened. One test
 * checks that a file whose target name is taken by a folder stays in the camera folder. The other
 * checks the date sections and file order, that sharing with nothing checked only warns, and that
 * share, play and delete act on the one checked file.
 */
package com.dorrabex.lamborghinieye.fragment;

import static com.dorrabex.lamborghinieye.fragment.GallerySteps.acknowledge;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.confirm;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.dialogText;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.passUntil;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.phoneFiles;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.select;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.shown;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.MediaStoreStandIn;
import com.dorrabex.lamborghinieye.R;

import app.calverel.CameraStorage;
import app.device.MediaFileManager;

/** The phone's gallery: the downloaded videos by date, the checked ones shared, played and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDownloadedFragmentTest {
    /** Files downloaded from the camera, moved into the phone's videos as the app does after a download. */
    private static void downloaded(Context context, String... names) throws Exception {
        // Each name becomes a small ASCII file in the camera path. Its content begins with the
        // name, so a shared stream can be matched back to its file.
        for (String name : names) {
            Files.write(new File(CameraStorage.getInstance(context).getCameraPath(), name).toPath(),
                    ("placeholder video " + name + " $V12400$").getBytes(StandardCharsets.US_ASCII));
        }
        // A one-element array lets the completion lambda set a flag that the waiting loop below
        // can read.
        boolean[] moved = new boolean[1];
        new MediaFileManager().startTask(context, MediaFileManager.pendingCount, () -> moved[0] = true);
        // Lets up to ten seconds of looper time pass, so the move has finished before the caller
        // lists or checks any files.
        passUntil(() -> moved[0], 10000);
    }

    /**
     * Collects section titles only from rows currently attached to the list. Rows without a title
     * view are file rows and are skipped, and rows not laid out are not seen at all.
     */
    private static List<String> sections(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int position = 0; position < list.getChildCount(); position++) {
            TextView title = list.getChildAt(position).findViewById(R.id.gallery_section_tv);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void aVideoThePhoneCannotStoreStaysWhereItWasDownloaded() throws Exception {
        MediaStoreStandIn.install();
        try (AppUnderTest app = AppUnderTest.start()) {
            // the phone cannot write the copy: a folder already takes its name
            new File(Environment.getExternalStorageDirectory(), "Movies/Eye 2.0/20240101_090000_N.MP4").mkdirs();
            downloaded(app.activity, "20240101_090000_N.MP4");
            assertTrue(new File(CameraStorage.getInstance(app.activity).getCameraPath(), "20240101_090000_N.MP4").exists());
        }
    }

    @Test
    public void theCheckedFileIsSharedPlayedAndDeletedAndTheOthersStay() throws Exception {
        MediaStoreStandIn.install();
        try (AppUnderTest app = AppUnderTest.start()) {
            downloaded(app.activity, "20240102_090000_E.MP4", "20240101_090000_N.MP4", "20240101_080000_N.MP4");
            app.tap(R.id.galleryLayout, GalleryTotalFragment.class);
            View screen = app.tap(R.id.btn_gallery_downloaded, GalleryDownloadedFragment.class).getView();
            RecyclerView list = screen.findViewById(R.id.lv_videos);
            // Five items: two day headers plus three files, because two of the files fall on the
            // same day.
            passUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5, 10000);
            // Sections ascend by date, and the files ascend by time within and across days, the
            // reverse of the order in which they were written.
            assertEquals(List.of("2024/01/01", "2024/01/02"), sections(list));
            assertEquals(List.of("20240101_080000_N.MP4", "20240101_090000_N.MP4", "20240102_090000_E.MP4"), shown(list));

            // none checked yet: the screen says so and shares nothing
            tap(screen, R.id.btn_share);
            acknowledge(app.activity.getString(R.string.R_string_no_selected_files));
            // getNextStartedActivity gives null when nothing was started, so this shows the
            // warning took the place of a share.
            assertNull(shadowOf(app.activity).getNextStartedActivity());

            select(list, "20240101_090000_N.MP4");
            tap(screen, R.id.btn_share);
            // The share is a chooser wrapping an ACTION_SEND intent with a read grant. Its content
            // URI is then opened here to check that it yields the checked file's bytes.
            Intent chooser = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("video/*", share.getType());
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            try (java.io.InputStream video = app.activity.getContentResolver().openInputStream(stream)) {
                assertTrue(new String(video.readAllBytes(), StandardCharsets.US_ASCII).startsWith("placeholder video 20240101_090000_N.MP4"));
            }

            tap(screen, R.id.btn_play);
            TextView title = app.top().getView().findViewById(R.id.txt_title);
            assertTrue(app.top() instanceof PlayBackFragmentV4);
            passUntil(() -> "20240101_090000_N.MP4".contentEquals(title.getText()), 5000);
            // Back leaves the player. Idling lets the fragment transaction finish, so the next tap
            // lands on the gallery screen.
            app.activity.getOnBackPressedDispatcher().onBackPressed();
            AppUnderTest.idle();

            tap(screen, R.id.btn_delete);
            assertEquals(app.activity.getString(R.string.video_dialog_down), dialogText());
            confirm();
            // Five items become four: the deleted row goes, but its day keeps its header because
            // the other file of that day remains.
            passUntil(() -> phoneFiles(app).size() == 2 && list.getAdapter().getItemCount() == 4, 10000);
            assertEquals(List.of("20240101_080000_N.MP4", "20240102_090000_E.MP4"), shown(list));
            // Every file still listed must also be in the media store, so the list shows no file
            // that was deleted.
            assertTrue(phoneFiles(app).containsAll(shown(list)));
        }
    }
}
