/*
 * Starts and cancels media downloads from the device, choosing the downloader by connected model
 * id and keeping the screen on while a download runs. The singleton replaces its context on every
 * getInstance call. That context must be a MainActivity, because both methods cast it to reach the
 * window.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.dorrabex.lamborghinieye.activity.MainActivity;

import java.util.LinkedList;

import app.device.MediaDownloadController;
import app.log.AppLogger;
import app.preview.PbDownloadManager;
import app.blackbox.BlackboxManager;
import wifi.setup.WifiSetupListener;

public class DownloadController {
    private static DownloadController instance;
    private Context context;
    private PbDownloadManager videoDownloader;
    private MediaDownloadController downloader;

    public static DownloadController getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadController(context);
        } else {
            instance.context = context;
        }

        return instance;
    }

    public DownloadController(Context context) {
        this.context = context;
    }

    /**
     * Clears the keep-screen-on flag set by startDownload, then cancels the downloader that
     * matches the current model id; a downloader that was never created is skipped.
     */
    public void cancelDownload() {
        ((MainActivity)this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppLogger.error("cancelDownload "+(videoDownloader == null));
        if (BlackboxManager.getModelId() == 1279412529) {
            if (videoDownloader != null)
                videoDownloader.cancelDownload();
        } else {
            if(downloader != null)
                downloader.cancelDownload();
        }
    }

    /**
     * Each call replaces the previous downloader of the chosen kind without cancelling it, so
     * cancelDownload reaches only the newest one.
     */
    public void startDownload(Activity activity, LinkedList selectedList, WifiSetupListener wifiSetupListener) {
        ((MainActivity)this.context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Every model other than this code uses MediaDownloadController, and cancelDownload
        // cancels that downloader for those models.
        if (BlackboxManager.getModelId() == 1279412529) {
            videoDownloader = new PbDownloadManager(activity, selectedList, wifiSetupListener);
            videoDownloader.startDownload();
        } else {
            downloader = new MediaDownloadController(activity, wifiSetupListener);
            downloader.startDownloads(selectedList);
        }
    }
}
