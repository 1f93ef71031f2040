/*
 * Downloads a list of camera files one after another into the camera storage folder, showing a
 * dialog with a count title and a per-file percentage. startDownloads launches a FileDownloadTask
 * for the first file. Each task's onPostExecute calls advanceDownload, which keeps or deletes that
 * file and then starts the next task. After the last file it dismisses the dialog and shows a
 * result dialog whose confirmation notifies the listener. The shared fields currentIndex, the
 * counters, progressing and quitPrompted link the tasks, the dialogs and the cancel path.
 * Cancelling, by the HOME key or a confirmed quit, deletes a partly written file, cancels the task
 * and passes the files saved so far to the listener.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import app.calverel.CameraStorage;
import app.dialog.DownloadProgressDialog;
import app.log.AppLogger;
import app.preview.FileLogger;

import com.lannotix.wificam.customer.type.ICatchFile;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.MainActivity;

import wifi.setup.WifiSetupListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MediaDownloadController {
    private Activity activity;
    private List files;
    private int currentIndex;
    private int downloadedCount;
    private int totalCount = 0;
    private int failedCount;
    private FileDownloadTask downloadTask;
    private DownloadProgressDialog progressDialog;
    /**
     * Keeps the quit dialog from opening twice, and tells onAllDownloadsDone whether an open ask
     * dialog must be dismissed.
     */
    private boolean quitPrompted = false;
    /**
     * "$1$" and "$2$" are replaced by a count and the total, giving a title such as "2/5".
     */
    private String progressTemplate = "$1$/$2$";
    /**
     * Set by the first progress update of a task and cleared when the task finishes, so
     * removePartialFile deletes only a file that has started receiving data.
     */
    private boolean progressing = false;
    /**
     * Created once in the constructor and not cleared by startDownloads, so it collects successful
     * files across every batch.
     */
    private List savedFiles;
    private WifiSetupListener listener;
    private CameraStorage storage;

    public MediaDownloadController(Activity activity, WifiSetupListener listener) {
        this.listener = listener;
        this.activity = activity;
        savedFiles = new ArrayList();
        storage = CameraStorage.getInstance(activity);
    }

    /**
     * Asks the media scanner to index the new file so that gallery apps can see it; the completion
     * callback does nothing.
     */
    public static void scanMediaFile(Context context, String filePath) {
        FileLogger.log("[Normal] -- MediaRefresh:", "scanFileAsync");
        MediaScannerConnection.scanFile(context, new String[] { filePath }, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {}
        });
    }

    public void startDownloads(List files) {
        this.files = files;
        currentIndex = 0;
        downloadedCount = 0;
        totalCount = 0;
        failedCount = 0;
        totalCount = files.size();

        showProgressDialog();

        downloadTask = new FileDownloadTask();
        // An empty list throws IndexOutOfBoundsException here, after the progress dialog is
        // already showing.
        downloadTask.execute(new ICatchFile[]{(ICatchFile) this.files.get(currentIndex)});
    }

    public void cancelDownload() {
        AppLogger.error("cancelDownload ");
        try {
            removePartialFile();
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so advanceDownload
            // is not called and the chain of tasks stops.
            downloadTask.cancel(true);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            listener.onDevicesFound(savedFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog() {
        progressDialog = new DownloadProgressDialog(activity);
        String title = progressTemplate.replace("$1$", String.valueOf(downloadedCount))
                .replace("$2$", String.valueOf(totalCount));
        progressDialog.setTitle(title);
        progressDialog.setKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
        progressDialog.getCancelView().setOnClickListener(v -> onCancelClick(v));
        progressDialog.show();
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Both HOME key codes cancel the batch. Returning false leaves the dialog's own key
        // handling in place.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MOVE_HOME) {
            cancelDownload();
            AppLogger.error("Download task + Canceled");
        }
        return false;
    }

    private void onCancelClick(View v) {
        showQuitDialog();
    }

    /**
     * A failed file is deleted rather than recorded. The title uses currentIndex after the
     * increment, so with 5 files the first completion shows "1/5" whether or not that file
     * succeeded.
     */
    private void advanceDownload(boolean skipped) {
        AppLogger.error("downloadCheck : (" + currentIndex + "," + (this.files.size() - 1) + ")");
        String cameraPath = storage.getCameraPath();

        if (!skipped) {
            savedFiles.add(files.get(currentIndex));
            scanMediaFile(activity, cameraPath + ((ICatchFile) files.get(currentIndex)).getFileName());
        } else {
            deleteCurrentFile();
        }

        if (currentIndex < files.size() - 1) {
            currentIndex++;
            if (!skipped) {
                downloadedCount++;
            }
            downloadTask = new FileDownloadTask();
            downloadTask.execute((ICatchFile) files.get(currentIndex));

            String title = progressTemplate.replace("$1$", String.valueOf(currentIndex)).replace("$2$", String.valueOf(totalCount));
            progressDialog.setTitle(title);
        } else {
            onAllDownloadsDone();
        }
    }

    private void onAllDownloadsDone() {
        AppLogger.error("downloadCompleted");
        if (quitPrompted) {
            ((MainActivity) activity).dialogManager.dismissAsk();
        }

        progressDialog.dismiss();
        AppLogger.debug("TAG, T : " + totalCount + ", D : " + downloadedCount + " F : " + failedCount);

        // The success count is the total minus the failures; for 5 files with 1 failure the string
        // receives "4" and "1".
        String result = activity.getResources().getString(R.string.download_result, String.valueOf(totalCount - failedCount), String.valueOf(failedCount));
        ((MainActivity) activity).dialogManager.showInfoDialog(result, activity.getString(R.string.dialog_confirm), new Thread(() -> notifyListenerOnUi()), false);
    }

    private void removePartialFile() {
        if (progressing) {
            // localFileFor returns null for a name that resolves outside the camera folder, and in
            // that case nothing is deleted.
            File file = localFileFor(((ICatchFile) files.get(currentIndex)).getFileName());
            if (file != null) {
                file.delete();
                AppLogger.debugWithTag("Download Task : ", "Remove file : " + file.getName());
            }
        }
    }

    private void deleteCurrentFile() {
        File file = localFileFor(((ICatchFile) files.get(currentIndex)).getFileName());
        if (file == null) {
            return;
        }
        file.delete();
        AppLogger.debugWithTag("Download Task : ", "Remove file : " + file.getName());
    }

    /**
     * Returns the target only if its canonical path lies under the camera folder. A name such as
     * "../x.jpg", or an IOException while resolving, gives null.
     */
    private File localFileFor(String fileName) {
        File base = new File(storage.getCameraPath());
        File target = new File(base, fileName);
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (target.getCanonicalPath().startsWith(basePath)) {
                return target;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void confirmQuit() {
        quitPrompted = false;
        cancelDownload();
    }

    private void clearQuitPrompt() {
        quitPrompted = false;
    }

    private void showQuitDialog() {
        AppLogger.error("alertForQuitDownload ");
        // A second tap on cancel while the ask dialog is open does nothing.
        if (!quitPrompted) {
            quitPrompted = true;
            ((MainActivity) activity).dialogManager.showAskDialog(
                    activity.getString(R.string.dialog_alert), activity.getString(R.string.dialog_confirm),
                    activity.getString(R.string.discard), new Thread(() -> confirmQuitOnUi()), new Thread(() -> clearQuitPromptOnUi()), 0);
        }
    }

    private void notifyListener() {
        // For a single-file batch currentIndex is 0, so the listener receives that file's name;
        // larger batches get onConnected instead.
        if (totalCount == 1) {
            listener.onStatus(((ICatchFile) files.get(currentIndex)).getFileName());
        } else {
            listener.onConnected();
        }
    }

    /**
     * These wrappers post to the main thread, so state changes and listener calls happen there
     * whichever thread runs the Thread body passed to the dialog.
     */
    private void confirmQuitOnUi() {
        activity.runOnUiThread(() -> confirmQuit());
    }

    private void clearQuitPromptOnUi() {
        activity.runOnUiThread(() -> clearQuitPrompt());
    }

    private void notifyListenerOnUi() {
        activity.runOnUiThread(() -> notifyListener());
    }

    /**
     * Each instance downloads one file. Its fields let the finally block and onCancelled close or
     * disconnect whatever was opened.
     */
    private class FileDownloadTask extends AsyncTask<ICatchFile, String, String> {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        protected String downloadFile(ICatchFile... params) {
            try {
                ICatchFile file = params[0];

                URL url = new URL(file.getFilePath());
                connection = (HttpURLConnection) url.openConnection();
                // Returns -1 when the server sends no length, which the progress calculation below
                // treats as unknown.
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream(), 8192);

                File dir = new File(storage.getCameraPath());
                if (!dir.exists()) {
                    dir.mkdir();
                }

                String fileName = file.getFileName();
                File localFile = localFileFor(fileName);
                if (localFile == null) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                output = new FileOutputStream(localFile);

                byte data[] = new byte[8192];
                long totalBytesRead = 0;
                int count;

                while ((count = input.read(data)) > 0 && !isCancelled()) {
                    totalBytesRead += count;
                    // totalBytesRead is a long, so multiplying by 100 cannot overflow; for example
                    // 40960 of 102400 bytes gives 40. An unknown length gives 0.
                    int progress = lengthOfFile > 0 ? (int) (totalBytesRead * 100 / lengthOfFile) : 0;
                    // Progress travels as a string and is parsed back into an int in
                    // onProgressUpdate.
                    publishProgress(progress + "");
                    output.write(data, 0, count);
                }

                output.flush();
                input.close();
                output.close();
                return "Downloaded at: " + fileName;
            } catch (Exception e) {
                // Any exception counts as a failure. The returned marker text is what
                // onDownloadFinished compares against to decide the file was skipped.
                failedCount++;
                Log.e("Error: ", e.getMessage());
                return "Something went wrong";
            } finally {
                // Runs on success as well, after the output stream was already closed.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        protected void onDownloadFinished(String result) {
            // Always sets the bar to 100, even when the file failed.
            progressDialog.updatePercent(100);
            progressing = false;
            // Only this exact string marks a skip; any other result counts the file as saved.
            boolean skipped = result.equals("Something went wrong");
            advanceDownload(skipped);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // Disconnecting here releases the connection on cancellation, since onPostExecute will
            // not run.
            super.onCancelled();
            AppLogger.error("DownloadFile onCancelled");
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            progressing = true;
            progressDialog.updatePercent(Integer.parseInt(progress[0]));
        }

        @Override
        protected String doInBackground(ICatchFile... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }
    }
}
