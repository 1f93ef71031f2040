/*
 * Tests the camera's gallery against the camera at AppUnderTest.CAMERA_IP, whose listing is
 * fetched separately through cameraFiles() and compared with what each tab shows. The tests cover
 * tab filtering and downloading one event file, confirmed deletion across several folders
 * including one added over FTP, and cancelling a download when the activity pauses. A last test
 * checks which names PbDownloadManager reports to its listener when the first file of its queue
 * fails. The media store is installed before every test.
 */
package com.dorrabex.lamborghinieye.fragment;

import static com.dorrabex.lamborghinieye.fragment.GallerySteps.acknowledge;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.cameraFiles;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.confirm;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.dialogShowing;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.dialogText;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.freeSpace;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.openCameraGallery;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.pass;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.passUntil;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.phoneFiles;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.select;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.shown;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.MediaStoreStandIn;
import com.dorrabex.lamborghinieye.R;

import app.preview.PbDownloadManager;
import app.preview.SdkSession;
import wifi.setup.WifiSetupListener;

/** The camera's gallery: its files by tab, their download to the phone and their deletion. */
@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {
    /**
     * Installs the media store before each test, so downloads and phoneFiles read the same store
     * in every test.
     */
    @Before
    public void phone() {
        MediaStoreStandIn.install();
    }

    /**
     * Filters the name-to-folder map down to one folder. Every caller passes the sorted TreeMap
     * from cameraFiles, so names come out in the order the list shows them.
     */
    private static List<String> inFolder(Map<String, String> files, String folder) {
        return files.keySet().stream().filter(name -> files.get(name).equals(folder)).collect(Collectors.toList());
    }

    @Test
    public void theCameraFilesAreListedByTabAndOneIsDownloadedIntoThePhoneGallery() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            // Registers free space for the app's files and data directories before any download
            // starts.
            freeSpace(app);
            View screen = openCameraGallery(app).getView();
            RecyclerView list = screen.findViewById(R.id.lv_videos);
            Map<String, String> camera = cameraFiles();
            // The All tab must list every camera file, in sorted name order.
            assertEquals(new ArrayList<>(camera.keySet()), shown(list));

            tap(screen, R.id.btn_driving);
            assertEquals(inFolder(camera, "Driving"), shown(list));
            tap(screen, R.id.btn_parking);
            assertEquals(inFolder(camera, "Parking"), shown(list));
            tap(screen, R.id.btn_event);
            List<String> events = shown(list);
            // Event files are picked by the _E. marker in their names, not by their folder.
            assertEquals(camera.keySet().stream().filter(name -> name.contains("_E.")).collect(Collectors.toList()), events);

            String file = events.get(0);
            select(list, file);
            tap(screen, R.id.btn_download);
            // Waits for the result message built from download_result with "1" and "0" and
            // dismisses it before the phone is checked.
            acknowledge(app.activity.getString(R.string.download_result, "1", "0"));
            passUntil(() -> phoneFiles(app).contains(file), 10000);
            tap(screen, R.id.btn_all);
            // Back on All, the downloaded file is left out and the list shows exactly one fewer
            // file than the camera listed before.
            assertFalse(shown(list).contains(file));
            assertEquals(camera.size() - 1, shown(list).size());
        }
    }

    /** A recording the camera keeps in a folder other than Driving and Parking, put on its card over FTP. */
    private static void recordOnCard(String folder, String name) throws Exception {
        // Connects to the camera over FTP, creates the folder and uploads a short ASCII body under
        // the given name. The result of makeDirectory is not checked, so the upload goes ahead
        // whether or not the folder existed.
        FTPClient ftp = new FTPClient();
        ftp.connect(AppUnderTest.CAMERA_IP);
        ftp.login("guest", "guest");
        ftp.enterLocalPassiveMode();
        ftp.makeDirectory(folder);
        ftp.storeFile(folder + "/" + name, new ByteArrayInputStream("placeholder video".getBytes(StandardCharsets.US_ASCII)));
        ftp.disconnect();
    }

    @Test
    public void deleteAsksFirstThenDeletesTheFilesOfEveryFolderOnTheCameraAndReloads() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            // The extra file is stored before the gallery opens, so it is part of the first
            // listing.
            recordOnCard("Event", "20240101_120000_E.MP4");
            View screen = openCameraGallery(app).getView();
            RecyclerView list = screen.findViewById(R.id.lv_videos);
            Map<String, String> camera = cameraFiles();
            // One file each from Driving, Parking and the added Event folder, to show that
            // deletion reaches every folder.
            List<String> chosen = List.of(inFolder(camera, "Driving").get(0), inFolder(camera, "Parking").get(0), "20240101_120000_E.MP4");
            for (String file : chosen) {
                select(list, file);
            }

            tap(screen, R.id.btn_delete);
            assertEquals(app.activity.getString(R.string.confirm_continue), dialogText());
            confirm();
            // Waits until the progress dialog has closed and the list has shrunk by the number
            // chosen. The camera is then queried again, so the card itself is checked and the
            // reloaded list must match it.
            passUntil(() -> !dialogShowing() && shown(list).size() == camera.size() - chosen.size(), 10000);
            assertTrue(Collections.disjoint(chosen, cameraFiles().keySet()));
            assertEquals(new ArrayList<>(cameraFiles().keySet()), shown(list));
        }
    }

    @Test
    public void aDownloadIsCancelledWhenTheAppGoesToTheBackground() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            freeSpace(app);
            View screen = openCameraGallery(app).getView();
            RecyclerView list = screen.findViewById(R.id.lv_videos);
            select(list, shown(list).get(0));
            pass(700);
            screen.findViewById(R.id.btn_download).performClick();
            assertTrue(dialogShowing());

            // The dialog must close as soon as the activity pauses, before any time passes.
            app.controller.pause();
            assertFalse(dialogShowing());
            app.controller.resume();
            // the app connects again after the pause; then no download comes back
            passUntil(() -> !dialogShowing(), 10000);
            // Two more seconds pass with the dialog still closed, so the download does not restart
            // once the app has reconnected.
            pass(2000);
            assertFalse(dialogShowing());
        }
    }

    @Test
    public void afterAFailedDownloadEachFileIsReportedByItsOwnName() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            // This file is made up here rather than taken from the card's listing. It heads the
            // queue, ahead of the first two videos the card lists.
            ICatchFile gone = new ICatchFile(99, ICatchFileType.ICH_TYPE_VIDEO, "/Driving/20240101_120000_N.avi", "20240101_120000_N.avi", 65536);
            List<ICatchFile> card = SdkSession.getInstance().getFileControl().listFiles(ICatchFileType.ICH_TYPE_VIDEO);
            List<String> reported = Collections.synchronizedList(new ArrayList<>());
            // Only onStatus records anything. The list is synchronized because the test thread
            // reads it while the downloads run.
            WifiSetupListener listener = new WifiSetupListener() {
                @Override
                public void onStatus(String name) {
                    reported.add(name);
                }

                @Override
                public void onConnected() {
                }

                @Override
                public void onDevicesFound(List devices) {
                }

                @Override
                public void onProgress(int progress) {
                }
            };

            new PbDownloadManager(app.activity, new LinkedList<>(List.of(gone, card.get(0), card.get(1))), listener).startDownload();
            // Polls at most 100 times, 50 ms apart (five seconds in all), until two names are
            // reported.
            for (int wait = 0; wait < 100 && reported.size() < 2; wait++) {
                Thread.sleep(50);
            }
            // Only the two card files are reported, in queue order and each under its own name;
            // the made-up first file adds no name and shifts none.
            assertEquals(List.of(card.get(0).getFileName(), card.get(1).getFileName()), reported);
        }
    }
}
