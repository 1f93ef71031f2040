/*
 * Captures car-finder data from the connected camera. A background task reads two string
 * properties into the lat and lng settings. A worker thread then starts the media stream, writes 0
 * to property 55072 and runs a PreviewCapture that reports back through onProgress into
 * onDownloadCompleted. When that first capture reports 0, the current values are copied to the
 * backup settings and, unless the static busy flag is set, 1 is written to property 55072 for a
 * second capture. finishDownload stops the stream, copies every value including the rear image to
 * the backups, marks the download done, notifies the static completionListener and stops the
 * service.
 */
package com.dorrabex.lamborghinieye.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import app.log.AppLogger;
import app.preview.FileLogger;
import preview.MediaStreamer;
import app.preview.PreviewCapture;
import app.preview.SdkSession;
import app.settings2.SettingsManager;
import wifi.setup.WifiSetupListener;
import app.device.LogUtil;

import java.util.List;

public class CarFinderService extends Service implements WifiSetupListener {

    /**
     * When true at the moment the first capture reports 0, the second capture is skipped and the
     * download finishes with an empty rear image.
     */
    public static boolean busy = false;
    /**
     * Static, so a caller can register it without a reference to the service; finishDownload calls
     * it on the worker thread started by onProgress, not on the main thread.
     */
    public static CompletionCallback completionListener;
    private final String tag = getClass().getSimpleName();
    /**
     * Set in beginDownload and null until then, which is why abortDownload and finishDownload
     * check it before stopping the stream.
     */
    private MediaStreamer streamer;

    /**
     * Marks the download as pending before any work starts; resetSettings or finishDownload set
     * the flag back to true, while abortDownload leaves it false.
     */
    @Override
    public int onStartCommand(Intent intent, int i, int j) {
        // mark download not completed
        getSettings().setCarFinderDownloaded(false);
        fetchLocation();
        return super.onStartCommand(intent, i, j);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs as a started service.
        return null;
    }

    private SettingsManager getSettings() {
        return SettingsManager.getInstance(getApplicationContext());
    }

    /**
     * The two property reads run off the main thread. Their true or false result is returned but
     * never checked, so onPostExecute always moves on to the download thread, even when nothing
     * was stored.
     */
    private void fetchLocation() {
        new AsyncTask() {
            protected Object doInBackground(Object[] params) {
                try {
                    // Properties 55299 and 55300 are read as strings and saved unchanged as the
                    // car-finder lat and lng settings.
                    String lat =
                            SdkSession.getInstance().getEventControl().getStringProperty(55299);
                    String lng =
                            SdkSession.getInstance().getEventControl().getStringProperty(55300);
                    LogUtil.logTagged(tag, "Lat: " + lat + " - " +
                            "Long: " + lng);
                    getSettings().setCarFinderLat(lat);
                    getSettings().setCarFinderLng(lng);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                startDownloadThread();
            }
        }.execute(new Void[0]);
    }

    /**
     * Runs on the thread from startDownloadThread, so the one-second sleep does not block the main
     * thread. The front image setting is cleared and 0 is written to property 55072; after the
     * pause the first PreviewCapture starts with 0 as its third argument and this service as
     * listener. A false write result or any exception stops the stream and the service without
     * marking the download done.
     */
    private void beginDownload() {
        LogUtil.logTagged("sdb", "downloadStarted");
        try {
            streamer = MediaStreamer.getInstance();
            // A stream that still fails after three attempts is not treated as an error here; the
            // sequence continues.
            startMediaStream();
            String imagePath = "";
            getSettings().setFrontImage(imagePath);

            boolean result = SdkSession.getInstance().getEventControl().setPropertyValue(55072,
                    0);

            Thread.sleep(1000);

            if (result) {
                PreviewCapture capture = new PreviewCapture(this, this, 0);
                capture.startPreview();
            } else {
                abortDownload();
            }
        } catch (Exception e) {
            e.printStackTrace();
            abortDownload();
        }
    }

    private void abortDownload() {
        if (streamer != null) {
            streamer.stopStream();
        }
        stopSelf();
    }

    /**
     * Unlike resetSettings, this also copies the rear image to its backup before the flag is set
     * and the listener is told.
     */
    private void finishDownload() {

        if (streamer != null) {
            streamer.stopStream();
        }
        getSettings().setCarFinderTimeBak(getSettings().getCarFinderTime());
        getSettings().setCarFinderLatBak(getSettings().getCarFinderLat());
        getSettings().setCarFinderLngBak(getSettings().getCarFinderLng());
        getSettings().setFrontImageBak(getSettings().getFrontImage());
        getSettings().setRearImageBak(getSettings().getRearImage());
        getSettings().setCarFinderDownloaded(true);

        // The static field is read once, so the null check and the call use the same listener even
        // if another thread replaces it in between.
        CompletionCallback listener = completionListener;
        if (listener != null) {
            listener.onComplete();
        }

        stopSelf();
    }

    /**
     * payload is the value passed to onProgress. For 0, the front values are backed up and, unless
     * busy is set, the rear image is cleared, 1 is written to property 55072 with one-second
     * pauses before and after, and a second capture with 1 as its third argument starts. A
     * non-zero payload, a failed write or an exception finishes the download instead.
     */
    private void onDownloadCompleted(int payload) {
        try {
            if (payload == 0) {
                resetSettings();

                if (!busy) {
                    Thread.sleep(1000);
                    getSettings().setRearImage("");
                    boolean result =
                            SdkSession.getInstance().getEventControl().setPropertyValue(55072, 1);
                    Thread.sleep(1000);
                    if (result) {
                        PreviewCapture capture = new PreviewCapture(this, this, 1);
                        capture.startPreview();

                    } else {
                        finishDownload();
                    }
                } else {
                    getSettings().setRearImage("");
                    finishDownload();
                }
            } else {
                finishDownload();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishDownload();
        }

    }

    /**
     * Same backup copy as finishDownload but without the rear image, and it marks the download
     * done early, so the flag is already true while the second capture runs.
     */
    private void resetSettings() {
        getSettings().setCarFinderTimeBak(getSettings().getCarFinderTime());
        getSettings().setCarFinderLatBak(getSettings().getCarFinderLat());
        getSettings().setCarFinderLngBak(getSettings().getCarFinderLng());
        getSettings().setFrontImageBak(getSettings().getFrontImage());
        getSettings().setCarFinderDownloaded(true);
    }

    private void startDownloadThread() {
        Thread downloadThread = new Thread(() -> beginDownload());
        downloadThread.start();
    }

    /**
     * Up to three attempts, stopping at the first that returns true; the final result is only
     * logged.
     */
    private void startMediaStream() {
        FileLogger.log("[Normal] -- Main: ", "changeCameraMode previewMode =" + ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
        ICatchMJPGStreamParam mjpgParam = new ICatchMJPGStreamParam();

        boolean ret = false;
        for (int i = 0; !ret && i < 3; i++) {
            FileLogger.log("[Normal] -- Main: ", "begin start media stream");
            ret = streamer.startStream(mjpgParam, ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE, true);
            FileLogger.log("[Normal] -- Main: ", "end  start media stream ret = " + ret);
        }

        FileLogger.log("[Normal] -- Main: ", "end  changeCameraMode ret = " + ret);
    }

    /**
     * These listener callbacks are left empty; only onProgress drives the download.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onDevicesFound(List devices) {

    }

    @Override
    public void onStatus(String status) {

    }

    /**
     * WifiSetupListener callback; the service is passed as listener to each PreviewCapture. The
     * work moves to a new thread because onDownloadCompleted sleeps and makes blocking SDK calls.
     */
    @Override
    public void onProgress(int score) {
        // busy is appended only in the front case, because the + binds inside the else operand of
        // the conditional.
        AppLogger.debug("download Completed : " + (score == 1 ? " REAR " : " FRONT " + busy));
        Thread downloadThread = new Thread(() -> onDownloadCompleted(score));
        downloadThread.start();
    }

    /**
     * Implemented by whoever sets completionListener; onComplete runs after the backups are
     * written and before stopSelf.
     */
    public interface CompletionCallback {
        void onComplete();
    }
}
