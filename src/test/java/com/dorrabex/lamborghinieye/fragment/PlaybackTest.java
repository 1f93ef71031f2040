package com.dorrabex.lamborghinieye.fragment;

import static com.dorrabex.lamborghinieye.fragment.GallerySteps.acknowledge;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.cameraFiles;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.freeSpace;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.openCameraGallery;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.passUntil;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.select;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.shown;
import static com.dorrabex.lamborghinieye.fragment.GallerySteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.exoplayer2.Player;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.MediaStoreStandIn;
import com.dorrabex.lamborghinieye.R;

import app.preview.SdkSession;

/**
 * The three players with the camera's sensor data: a camera recording streamed through the SDK, a
 * downloaded one played from the phone, and a recording of the HTTP camera (model 1094863412) in
 * ExoPlayer, from the camera and from the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Before
    public void phone() {
        MediaStoreStandIn.install();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The readouts of a second of the camera's first recording, whose log has the car at about
     * 45 30' N, 9 12' E, 30 knots or more (shown in km/h, the unit set), 12 V, and a G-sensor whose
     * Z axis reads 31 steps of 0.032.
     */
    private static void assertReadouts(View screen) {
        assertTrue(text(screen, R.id.metric_one), text(screen, R.id.metric_one).matches("\\+45\\.50\\d+ \\+9\\.20\\d+"));
        assertTrue(text(screen, R.id.metric_four), text(screen, R.id.metric_four).endsWith("0.992"));
        assertTrue(text(screen, R.id.metric_six), text(screen, R.id.metric_six).matches(".*:12(\\.\\d+)?V"));
        String speed = text(screen, R.id.metric_five).replaceAll("[^0-9.]", "");
        assertTrue(text(screen, R.id.metric_five), Double.parseDouble(speed) >= 30 * 1.852);
        assertTrue(text(screen, R.id.metric_five), text(screen, R.id.metric_five).endsWith("km/h"));
        assertEquals(3, ((LineChart) screen.findViewById(R.id.chart)).getData().getDataSets().size());
    }

    @Test
    public void aCameraRecordingIsStreamedWithItsReadoutsAndItsControlsSwitchCameraPauseAndStop() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            View gallery = openCameraGallery(app).getView();
            RecyclerView list = gallery.findViewById(R.id.lv_videos);
            select(list, shown(list).get(0));
            tap(gallery, R.id.btn_play);
            View screen = app.top().getView();
            assertTrue(app.top() instanceof PlayBackStreamFragment);
            passUntil(() -> text(screen, R.id.metric_one).startsWith("+"), 10000);
            assertReadouts(screen);

            tap(screen, R.id.label_bottom);
            passUntil(() -> rearSide() == 1, 10000);
            tap(screen, R.id.blkbx_button_two);
            tap(screen, R.id.blkbx_button_three);
            assertTrue(app.top() instanceof GalleryFragment);
        }
    }

    private static int rearSide() {
        try {
            return SdkSession.getInstance().getPropertyControl().getIntProperty(55093, 2);
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void aDownloadedRecordingPlaysFromThePhoneWithItsReadouts() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            freeSpace(app);
            View gallery = openCameraGallery(app).getView();
            RecyclerView list = gallery.findViewById(R.id.lv_videos);
            String file = shown(list).get(0);
            select(list, file);
            tap(gallery, R.id.btn_download);
            acknowledge(app.activity.getString(R.string.download_complete_format, "1", "0"));
            passUntil(() -> !shown(list).contains(file), 10000);
            app.activity.getOnBackPressedDispatcher().onBackPressed();
            AppUnderTest.idle();

            View phone = app.tap(R.id.btn_gallery_downloaded, GalleryDownloadedFragment.class).getView();
            passUntil(() -> shown(phone.findViewById(R.id.lv_videos)).contains(file), 10000);
            select(phone.findViewById(R.id.lv_videos), file);
            tap(phone, R.id.btn_play);
            PlayGalleryFragment player = (PlayGalleryFragment) app.top();
            View screen = player.getView();
            passUntil(() -> text(screen, R.id.metric_one).startsWith("+"), 10000);
            assertEquals(file, text(screen, R.id.txt_title));
            assertReadouts(screen);

            tap(screen, R.id.blkbx_button_two);
            assertFalse(player.mVideo.isPlaying());
            tap(screen, R.id.label_bottom);
            passUntil(() -> player.mVideo.isPlaying(), 5000);
        }
    }

    /**
     * The readouts of the recording made while driving (see below): where, how fast, the volts, the
     * G-sensor (one chart point a second, and X/Y/Z from the second being played) and its length.
     */
    private static void assertDriveReadouts(View screen) throws InterruptedException {
        passUntil(() -> text(screen, R.id.metric_one).startsWith("+"), 10000);
        assertEquals("+52.52 +13.405", text(screen, R.id.metric_one));
        assertTrue(text(screen, R.id.metric_five), text(screen, R.id.metric_five).endsWith(":92.6 km/h"));
        assertTrue(text(screen, R.id.metric_six), text(screen, R.id.metric_six).endsWith(":12.4 V"));
        assertTrue(text(screen, R.id.metric_four), text(screen, R.id.metric_four).endsWith("0.992"));
        List<LineDataSet> axes = ((LineChart) screen.findViewById(R.id.chart)).getData().getDataSets();
        assertEquals(3, axes.size());
        for (LineDataSet axis : axes) {
            assertEquals(10, axis.getEntries().size());
        }
        assertEquals("00:00:10", text(screen, R.id.duration_text));
        // in its third second the Z readout is written anew from that second's record
        passUntil(() -> text(screen, R.id.player_title_text).equals("00:00:02"), 10000);
        ((TextView) screen.findViewById(R.id.metric_four)).setText("");
        passUntil(() -> text(screen, R.id.metric_four).endsWith("0.992"), 5000);
    }

    /** Waits until the player shows the file and plays it (its first picture is on screen), as a user sees it before a tap. */
    private static void playing(PlayBackFragmentV4 player, String file) throws InterruptedException {
        passUntil(() -> file.equals(text(player.getView(), R.id.txt_title)) && player.mPlayerView.getPlayer().isPlaying(), 10000);
    }

    /**
     * A recording made on the HTTP camera (model 1094863412) while driving: ExoPlayer plays it with
     * its readouts from the camera's gallery, is built again when the app returns, downloads it,
     * and plays it from the phone's gallery.
     */
    @Test
    public void aRecordingOfTheHttpCameraPlaysInExoPlayerFromTheCameraAndOnceDownloadedFromThePhone() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            freeSpace(app);
            app.camera.drive(52.52, 13.405, 92.6);
            // the gallery stops the camera's recording: its file is the newest
            View gallery = openCameraGallery(app).getView();
            RecyclerView list = gallery.findViewById(R.id.lv_videos);
            List<String> files = shown(list);
            String drive = Collections.max(cameraFiles().keySet());
            select(list, files.get(0));
            select(list, drive);
            tap(gallery, R.id.btn_play);
            PlayBackFragmentV4 player = (PlayBackFragmentV4) app.top();
            View screen = player.getView();
            playing(player, files.get(0));
            Player exo = player.mPlayerView.getPlayer();
            assertTrue(exo.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/sd/Driving/" + files.get(0)));

            tap(screen, R.id.blkbx_button_one);
            playing(player, drive);
            assertDriveReadouts(screen);
            tap(screen, R.id.blkbx_button_four);
            playing(player, files.get(0));
            tap(screen, R.id.blkbx_button_one);
            playing(player, drive);

            app.controller.pause().stop();
            app.controller.start().resume();
            passUntil(() -> player.mPlayerView.getPlayer() != exo && player.mPlayerView.getPlayer().isPlaying(), 10000);
            tap(screen, R.id.blkbx_button_two);
            assertFalse(player.mPlayerView.getPlayer().getPlayWhenReady());

            tap(screen, R.id.mBtnDownload);
            acknowledge(app.activity.getString(R.string.download_result, "1", "0"));
            passUntil(() -> !player.mBtnDownload.isEnabled(), 10000);
            tap(screen, R.id.blkbx_button_three);
            assertTrue(app.top() instanceof GalleryFragment);
            assertFalse(shown(list).contains(drive));

            app.activity.getOnBackPressedDispatcher().onBackPressed();
            AppUnderTest.idle();
            View phone = app.tap(R.id.btn_gallery_downloaded, GalleryDownloadedFragment.class).getView();
            RecyclerView phoneList = phone.findViewById(R.id.lv_videos);
            passUntil(() -> phoneList.getAdapter() != null && shown(phoneList).contains(drive), 10000);
            select(phoneList, drive);
            tap(phone, R.id.btn_play);
            PlayBackFragmentV4 phonePlayer = (PlayBackFragmentV4) app.top();
            playing(phonePlayer, drive);
            assertDriveReadouts(phonePlayer.getView());
        }
    }
}
