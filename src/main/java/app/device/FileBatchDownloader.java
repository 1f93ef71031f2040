/*
 * Downloads a list of URLs one at a time into a destination folder. Each URL gets its own
 * AsyncTask, and that task's completion starts the next one. The instance fields urls, index and
 * failed are shared by start, downloadNext and every task, so they carry the batch position and
 * the failures from one task to the next. The local file name is taken from the URL text after
 * "/sd". Each target file must resolve inside the destination folder before anything is written.
 */
package app.device;

import android.os.AsyncTask;
import android.util.Log;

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

public class FileBatchDownloader {

    private List urls;
    private int index;
    private String destDir;
    private BatchCallback callback;
    private int total = 0;
    private List failed = new ArrayList();

    public interface BatchCallback {
        void onComplete(List failed);
    }

    public FileBatchDownloader(String dir) {
        destDir = dir;
    }

    /**
     * Reads the URL at the current index, which is 0 after construction and after a finished
     * batch; an empty list throws IndexOutOfBoundsException at the get call.
     */
    public void start(List urls, BatchCallback callback) {
        this.urls = urls;
        this.callback = callback;
        String startUrl = (String)this.urls.get(index);

        new UrlDownloadTask().execute(new String[]{startUrl});
        total = urls.size();
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is appended so that a base of "/data/dl" does not also accept "/data/dl2/x".
     */
    private void checkInsideDestDir(File file) throws IOException {
        String basePath = new File(destDir).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + file.getPath());
        }
    }

    /**
     * Runs on the main thread after each task. At the end the callback receives the URLs that
     * failed. The state is cleared whether or not a callback is set.
     */
    private void downloadNext() {

        // With 3 URLs, tasks for index 0 and 1 each start the next one; only after the task for
        // index 2 does the batch finish.
        if(index < this.urls.size()-1 ) {
            index++;

            String startUrl = (String)this.urls.get(index);
            new UrlDownloadTask().execute(new String[]{startUrl});
        } else {
            if(this.callback != null) {
                this.callback.onComplete(failed);
            }
            this.urls = new ArrayList();
            this.index = 0;
            this.total = 0;
            this.failed = new ArrayList();
        }
    }

    /**
     * Each instance handles one URL. Its stream and connection fields let the finally block close
     * whatever was opened before a failure.
     */
    private class UrlDownloadTask extends AsyncTask<String, Integer, String> {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        protected String download(String... params) {
            File file = null;
            try {
                String URLstr = params[0];
                URL url = new URL(URLstr);
                connection = (HttpURLConnection) url.openConnection();
                connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream(), 8192);

                File dir = new File(destDir);

                if( !dir.exists() ) {
                    dir.mkdir();
                }

                String[] fileName = URLstr.split("/sd");
                file = new File(destDir, fileName[1]);
                checkInsideDestDir(file);
                output = new FileOutputStream(file);

                byte data[] = new byte[8192];
                int count;

                // Stops at end of stream or as soon as the task is cancelled.
                while ((count = input.read(data)) > 0 && !isCancelled()) {
                    output.write(data, 0, count);
                }

                output.flush();

                return "Downloaded at: "+fileName[1];
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()), e);
                failed.add(params[0]);
                // A file is opened only inside the destination folder; what it holds is partial.
                if (output != null) file.delete();
            } finally {
                // Each close has its own try, so an error closing the input does not prevent
                // closing the output.
                try {
                    if (input != null) input.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }

                try {
                    if (output != null) output.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }

                if (connection != null) connection.disconnect();
            }
            // Failures return this text, and their URL is kept for the callback. downloadNext
            // ignores the result, so the batch moves on regardless.
            return "Something went wrong";
        }

        /**
         * Called from onPostExecute, which runs on the main thread, so the next task is always
         * started from there.
         */
        protected void onFinished(String result) {
           downloadNext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread; all network and file I/O happens inside download.
            return download(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onFinished(result);
        }

    }
}
