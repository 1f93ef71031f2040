/*
 * Downloads a list of camera files one at a time into the local camera folder while a progress
 * dialog shows counts and a percentage. startDownload shows the dialog, runs DownloadThread on a
 * single-thread executor, and starts a 400 ms timer running DownloadProgressTask. The worker takes
 * files from the head of pendingFiles, skips any whose path would leave the save folder, treats
 * full-size local copies as done, and downloads videos and images through the downloader. It
 * reports each outcome to uiHandler and signals the end. The timer works out the head file's
 * percentage from its length on disk, and cancelling clears pendingFiles so the worker loop ends.
 */
package app.preview;

import app.calverel.CameraStorage;
import app.device.LogUtil;
import app.dialog.DownloadProgressDialog;
import app.log.AppLogger;
import wifi.setup.WifiSetupListener;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PbDownloadManager {

    /**
     * Created in startDownload; cancelled when every task has finished or when the downloader
     * confirms a cancel.
     */
    private Timer timer;
    private final FileDownloader downloader = new FileDownloader();
    private final Handler handler = new Handler();
    private final Activity activity;
    /**
     * The caller's own list, not a copy: the worker removes entries from its head, and
     * cancelDownload clears it, which ends the worker loop.
     */
    private final LinkedList pendingFiles;
    private DownloadProgressDialog progressDialog;
    private final WifiSetupListener listener;
    /**
     * Copy of the files; an entry is removed when the timer sees that file reach its full size.
     */
    private final LinkedList taskQueue;
    /**
     * Percent of the head running file, from 0 to 100, written by the timer thread and read by
     * deletePartialFile and updateProgressUi.
     */
    private long progress;
    /**
     * Guarded by synchronizing on the list itself: the worker appends and the timer removes the
     * head once its file is complete.
     */
    private final LinkedList runningTasks;
    /**
     * One task per file, filled in by the constructor, so the worker's completed lookup and the
     * timer's byte updates find an entry.
     */
    private final HashMap taskMap = new HashMap<>();
    /**
     * Fixed at construction; fills the $2$ slot in the progress title.
     */
    private final int totalCount;
    private String savePath;
    private int downloadedCount = 0;
    private int failedCount = 0;
    // $1$ = downloaded count, $2$ = total count, $3$ = failed count
    private String progressFormat = "$1$/$2$";
    /**
     * Stops a second stop-confirmation dialog from stacking; it is set when one opens and cleared
     * by either of its buttons.
     */
    private boolean dialogShowing = false;

    /**
     * Message codes: 1 stores a task's progress, 4 rebuilds the count title, 5 closes the dialog
     * and timer and shows the summary.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ICatchFile icatchFile = ((PbDownloadManager.DownloadTask) msg.obj).file;
                    taskMap.put(icatchFile, (PbDownloadManager.DownloadTask) msg.obj);
                    break;
                case 4:
                    LogUtil.logTaggedEvent("bluefox", "receive _UPDATE_LOADING_PROCESS mHasDownload =" + downloadedCount);
                    // With 3 done of 10 and the default format, the title becomes "3/10"; $3$ is
                    // absent from that format, so its replace changes nothing.
                    String finalStr = progressFormat.replace("$1$", String.valueOf(downloadedCount))
                            .replace("$2$", String.valueOf(totalCount))
                            .replace("$3$", String.valueOf(failedCount));
                    progressDialog.setTitle(finalStr);
                    break;
                case 5:
                    AppLogger.debug("ALL_TASK_COMPLETED");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    PbDownloadManager.this.showCompleteDialog();
                    break;
            }
        }
    };

    /**
     * Builds the map's task entries up front, one per listed file, before any download starts.
     */
    public PbDownloadManager(Activity activity, LinkedList downloadList, WifiSetupListener listener) {
        this.activity = activity;
        this.pendingFiles = downloadList;
        this.savePath = CameraStorage.getInstance(activity).getCameraPath();
        this.runningTasks = new LinkedList();
        this.taskQueue = new LinkedList();
        this.taskQueue.addAll(downloadList);
        this.totalCount = downloadList.size();
        for (int i = 0; i < this.pendingFiles.size(); i++) {
            DownloadTask downloadTask = new DownloadTask((ICatchFile) this.pendingFiles.get(i), ((ICatchFile) this.pendingFiles.get(i)).getFileSize());
            this.taskMap.put((ICatchFile) this.pendingFiles.get(i), downloadTask);
        }
        this.listener = listener;
    }

    /**
     * OK cancels the download and Cancel only clears the flag; each callback moves back to the UI
     * thread through runOnUiThread.
     */
    private void showConfirmDialog() {
        if (!dialogShowing) {
            dialogShowing = true;
            ((MainActivity) PbDownloadManager.this.activity).dialogManager.showAskDialog(PbDownloadManager.this.activity.getString(R.string.stop_connect),PbDownloadManager.this.activity.getString(R.string.dialog_OK),PbDownloadManager.this.activity.getString(R.string.dialog_Cancel),new Thread(() -> cancelOnUiThread()),new Thread(() -> resetDialogFlagOnUiThread()),0);
        }
    }

    /**
     * Acts only while the head file is partly written (progress strictly between 0 and 100), and
     * only after the path check confirms the file lies inside the save folder.
     */
    private void deletePartialFile() {
        if (progress > 0 && progress < 100
                && isInsideSaveDir(((ICatchFile) this.pendingFiles.getFirst()).getFileName())) {
            File partialFile = new File(this.savePath + ((ICatchFile) this.pendingFiles.getFirst()).getFileName());
            partialFile.delete();
            LogUtil.logTagged("Download Task : ", "Remove file : " + partialFile.getName());
        }
    }

    /**
     * Both paths are made canonical, and the base gets a trailing separator, so a sibling like
     * "/sd/cam2" does not count as inside "/sd/cam". For example, savePath "/sd/cam/" with name
     * "../x.jpg" resolves to "/sd/x.jpg" and gives false. A null name or an IOException also gives
     * false, which the worker counts as a failure.
     */
    private boolean isInsideSaveDir(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String base = new File(this.savePath).getCanonicalPath();
            String target = new File(this.savePath + fileName).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The second count is totalCount minus downloadedCount, so it includes failed files and any
     * left behind by a cancel. OK on the summary calls listener.onConnected on the UI thread.
     */
    private void showCompleteDialog() {
        if(dialogShowing){
            ((MainActivity) this.activity).dialogManager.dismissAsk();
        }
        String completeFormat = activity.getResources().getString(R.string.download_complete_format,String.valueOf(downloadedCount),String.valueOf(totalCount-downloadedCount));
        ((MainActivity)this.activity).dialogManager.showInfoDialog(completeFormat,this.activity.getString(R.string.dialog_OK),new Thread(() -> notifyListenerOnUiThread()),false);
    }

    private void dismissAndCancel() {
        dialogShowing = false;
        PbDownloadManager.this.cancelDownload();
    }

    private void cancelOnUiThread() {
        activity.runOnUiThread(() -> dismissAndCancel());
    }

    private void resetDialogFlag() {
        dialogShowing = false;
    }

    private void resetDialogFlagOnUiThread() {
        activity.runOnUiThread(() -> resetDialogFlag());
    }

    private void notifyListener() {
        listener.onConnected();
    }

    private void notifyListenerOnUiThread() {
        activity.runOnUiThread(() -> notifyListener());
    }



    /**
     * Home keys cancel outright; returning false still lets the dialog handle the key itself.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MOVE_HOME) {
            cancelDownload();
            LogUtil.logTaggedEvent("Download task", "Canceled");
        }
        return false;
    }

    /**
     * The cancel view asks for confirmation instead of cancelling at once.
     */
    private void onCancelClick(View view) {
        PbDownloadManager.this.showConfirmDialog();
    }

    private void showProgressDialog() {
        progressDialog = new DownloadProgressDialog(activity);
        String finalStr = progressFormat.replace("$1$", String.valueOf(downloadedCount))
                .replace("$2$", String.valueOf(totalCount))
                .replace("$3$", String.valueOf(failedCount));
        progressDialog.setTitle(finalStr);
        progressDialog.setKeyListener((dialog, keyCode, event) -> PbDownloadManager.this.onDialogKey(dialog, keyCode, event));
        progressDialog.getCancelView().setOnClickListener(view -> PbDownloadManager.this.onCancelClick(view));
        progressDialog.show();
    }

    /**
     * deletePartialFile must run before clear, because it reads the head of pendingFiles; on an
     * empty list getFirst throws, which the catch absorbs. The dialog and timer are closed only
     * when the downloader reports a cancel.
     */
    public void cancelDownload() {
        AppLogger.debug("cancel Download");
        try {
            deletePartialFile();
            this.pendingFiles.clear();
            if (this.downloader.cancelDownload()) {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
                if (this.timer != null) {
                    this.timer.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shutdown after submit lets the queued worker finish and the executor thread exit. The timer
     * first runs at once, then every 400 ms.
     */
    public void startDownload() {
        showProgressDialog();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new DownloadThread());
        executor.shutdown();
        this.timer = new Timer();
        this.timer.schedule(new DownloadProgressTask(), 0, 400);
    }

    class DownloadThread implements Runnable {
        @Override
        public void run() {
            // Counters restart at zero, so a repeated run counts only its own files.
            downloadedCount = 0;
            failedCount = 0;
            FileLogger.log("[Normal] -- PbDownloadManager:", "DownloadThread");
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            FileLogger.log("[Normal] -- PbDownloadManager:", "count of download files =" + pendingFiles.size());
            while (!pendingFiles.isEmpty()) {
                FileLogger.log("[Normal] -- PbDownloadManager:", "mDownloadTaskList.size() =" + pendingFiles.size());
                ICatchFile downloadIcatchFile = (ICatchFile) pendingFiles.getFirst();
                // Such a file is dropped and counted as failed without touching the disk.
                if (!isInsideSaveDir(downloadIcatchFile.getFileName())) {
                    FileLogger.log("[Normal] -- PbDownloadManager:", "skip file outside save folder");
                    pendingFiles.pollFirst();
                    failedCount++;
                    uiHandler.obtainMessage(4).sendToTarget();
                    continue;
                }
                // A new task object, separate from the one in taskMap; the timer only uses its
                // file as the key.
                DownloadTask task = new DownloadTask(downloadIcatchFile, downloadIcatchFile.getFileSize());
                synchronized (runningTasks) {
                    runningTasks.addLast(task);
                }
                LogUtil.logTaggedEvent("bluefox", "addLast downloadIcatchFile.getFileName()=" + downloadIcatchFile.getFileName());
                File tempFile = new File(savePath + downloadIcatchFile.getFileName());
                AppLogger.debug("tempFile - > " + savePath + downloadIcatchFile.getFileName());
                // A local file whose length already equals the remote size counts as downloaded
                // with no transfer. Its task stays in runningTasks until the timer sees the full
                // length and reports it.
                if (tempFile.exists() && tempFile.length() == downloadIcatchFile.getFileSize()) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    pendingFiles.pollFirst();
                    downloadedCount++;
                    uiHandler.obtainMessage(4).sendToTarget();
                    LogUtil.logTaggedEvent("bluefox", "mHasDownload =" + downloadedCount);
                } else {
                    // Files that are neither video nor image keep false here and are counted as
                    // failures.
                    boolean retValue = false;
                    if (downloadIcatchFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
                        String subfilefileName = downloadIcatchFile.getFileName();
                        FileLogger.log("[Normal] -- PbDownloadManager:", "begin downloadFile: =" + savePath + subfilefileName);
                        LogUtil.logTagged("bluefox", "TYPE_VIDEO start downloadFile=" + savePath + subfilefileName);
                        retValue = downloader.downloadFile(downloadIcatchFile, savePath + subfilefileName);
                        LogUtil.logTagged("bluefox", "TYPE_VIDEO end downloadFile temp =" + retValue);
                        FileLogger.log("[Normal] -- PbDownloadManager:",
                                "end downloadFile retvalue =" + retValue);
                    } else if (downloadIcatchFile.getFileType() == ICatchFileType.ICH_TYPE_IMAGE) {
                        String subfilefileName = downloadIcatchFile.getFileName();
                        FileLogger.log("[Normal] -- PbDownloadManager:", "start downloadFile=" + savePath + subfilefileName);
                        LogUtil.logTagged("bluefox", "start downloadFile=" + savePath + subfilefileName);
                        retValue = downloader.downloadFile(downloadIcatchFile, savePath + subfilefileName);
                        LogUtil.logTagged("bluefox", "end downloadFile temp =" + retValue);
                        FileLogger.log("[Normal] -- PbDownloadManager:",
                                "end downloadFile retvalue =" + retValue);
                    }
                    // A failed task is taken out of runningTasks, so the timer does not keep
                    // waiting on a file that will never complete.
                    if (!retValue) {
                        pendingFiles.pollFirst();
                        synchronized (runningTasks) {
                            runningTasks.remove(task);
                        }
                        failedCount++;
                        uiHandler.obtainMessage(4).sendToTarget();
                    } else {
                        pendingFiles.pollFirst();
                        ((DownloadTask) taskMap.get(downloadIcatchFile)).completed = true;
                        downloadedCount++;
                        uiHandler.obtainMessage(4).sendToTarget();
                    }
                }
            }
            // Also sent after a cancel empties the list, so the summary dialog appears in that
            // case too.
            uiHandler.obtainMessage(5).sendToTarget();
            FileLogger.log("[Normal] -- PbDownloadManager:", "complete downloading");

        }
    }

    /**
     * Each tick looks only at the head of runningTasks, so percentages follow files strictly in
     * download order.
     */
    class DownloadProgressTask extends TimerTask {
        @Override
        public void run() {
            synchronized (runningTasks) {
                if (!runningTasks.isEmpty()) {
                    ICatchFile key = ((DownloadTask) runningTasks.getFirst()).file;
                    // A file without a map entry has nothing to update, so its task is dropped.
                    if (!taskMap.containsKey(key)) {
                        runningTasks.removeFirst();
                        return;
                    }
                    File saveFile = new File(savePath + key.getFileName());
                    FileLogger.log("[Normal] -- DownloadProgressTask:", "filename = " + saveFile);
                    long downloadedSize = saveFile.length();
                    // When the length matches, the task leaves runningTasks and the listener is given
                    // the name of that file, which then leaves taskQueue.
                    if (downloadedSize == key.getFileSize()) {
                        progress = 100L;
                        runningTasks.removeFirst();
                        listener.onStatus(key.getFileName());
                        taskQueue.remove(key);
                    } else {
                        // Multiplying before dividing keeps integer precision: 250000 of 1000000
                        // bytes gives 25. A zero-size file with an empty local copy takes the
                        // equal-length branch above instead.
                        progress = (saveFile.length() * 100L / key.getFileSize());
                    }
                    // Passes the percent to the dialog through handler, because the timer thread
                    // is not the dialog's thread.
                    handler.post(() -> updateProgressUi());
                    if (taskMap.containsKey(key)) {
                        DownloadTask saveTask = (DownloadTask) taskMap.get(key);
                        saveTask.downloadedBytes = downloadedSize;
                        saveTask.percent = (int) progress;
                        FileLogger.log("[Normal] -- DownloadProgressTask:", "downloadProgress = " + progress);
                        // Carries the percent in arg1 and the task in obj; case 1 only stores the
                        // task again.
                        uiHandler.obtainMessage(1, (int) progress, 0, saveTask).sendToTarget();
                    }
                }
            }
        }

        private void updateProgressUi() {
            progressDialog.updatePercent((int) progress);
        }

    }

    /**
     * Per-file progress record; the timer fills in the bytes and percent, and the worker sets
     * completed.
     */
    class DownloadTask {
        ICatchFile file;
        long size;
        long downloadedBytes;
        int percent;
        boolean completed;

        DownloadTask(ICatchFile file, long size) {
            this.file = file;
            this.size = size;
            this.downloadedBytes = 0L;
            this.percent = 0;
            this.completed = false;
        }
    }
}
