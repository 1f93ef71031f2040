/*
 * Moves AVI and MP4 recordings out of a source folder into shared media storage on a background
 * task, then reports completion through a callback. startTask launches MediaMoveTask, which lists
 * candidate files, copies each one through saveMediaToScope and deletes the source only when that
 * copy set the shared saveSucceeded flag. On Android Q and later the copy goes through a pending
 * MediaStore item; earlier versions copy into a public folder by path and register the copy
 * afterwards. queryVideos reads stored videos back as RemoteFileItem entries, and deleteFiles
 * removes items by content URI, asking the user through the system when deletion needs consent.
 */
package app.device;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import app.calverel.CameraStorage;
import app.model.RemoteFileItem;
import app.log.AppLogger;
import app.settings2.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaFileManager {

    /**
     * Compared against the source passed to startTask: 0x01 selects StorageManager.videosDir as
     * the folder to scan, and any other value selects the camera path from CameraStorage.
     */
    public static int sourceDownload = 0x01;
    public static int pendingCount = 0;

    private final String tag = this.getClass().getSimpleName();

    /**
     * Content URI strings whose deletion was handed to a system consent prompt in deleteFiles;
     * within this class entries are only ever added.
     */
    private List pendingDeletes = new ArrayList();

    /**
     * Set by saveMediaToScope when the file has been copied completely.
     */
    private boolean saveSucceeded;

    /**
     * Set by startTask and read in onPostExecute; one field serves every task, so a second
     * startTask before the first finishes makes both tasks call the newer callback.
     */
    private Callback callback;
    public interface Callback {
        public void onComplete();
    }

    /**
     * One file to move: its bare name, its full path and the media type that picks the MediaStore
     * collection, MIME type and target subfolder.
     */
    private static class MediaFileInfo {
        String fileName;
        String filePath;
        MediaType mediaType;
    }

    /**
     * Both constants share one subfolder string, which saveMediaToScope appends to the Pictures or
     * Movies folder and which queryVideos matches in stored paths.
     */
    public enum MediaType {

        IMAGE(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*", "/Eye 2.0"),
        VIDEO(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*", "/Eye 2.0");

        private final String mimeType;
        private final String pathByDCIM;
        private final Uri uri;

        MediaType(Uri uri, String mimeType, String pathByDCIM) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.pathByDCIM = pathByDCIM;
        }

        static String getMimeType(MediaType type) {
            return type.mimeType;
        }

        static String getDirectory(MediaType type) {
            return type.pathByDCIM;
        }

        static Uri getContentUri(MediaType type) {
            return type.uri;
        }
    }

    /**
     * Returns at once; the callback fires later on the main thread after every listed file has
     * been handled, whether or not its copy succeeded.
     */
    public void startTask(Context context, int source, Callback callback) {
        this.callback = callback;
        new MediaMoveTask(context, source).execute();
    }

    /**
     * Inner class so the background loop can reset and read the outer saveSucceeded flag and reach
     * the outer callback; doInBackground runs off the main thread and onPostExecute runs on it.
     */
    public class MediaMoveTask extends AsyncTask<String, Integer, Void> {
        Context context;
        int source;
        public MediaMoveTask(Context context, int source) {
            this.context = context;
            this.source = source;
        }

        @Override
        protected Void doInBackground(String... param) {
            List<MediaFileInfo> mediaFiles = listMediaFiles(context, source);
            // The original is deleted once saveMediaToScope returns, and only when the copy
            // succeeded.
            for (MediaFileInfo fileInfo : mediaFiles) {
                AppLogger.debug("mediaFiles : " + MediaType.getContentUri(fileInfo.mediaType));
                // Reset before each file, so a success left over from the previous file cannot get
                // this file's source deleted.
                saveSucceeded = false;
                saveMediaToScope(context, fileInfo.fileName, fileInfo.mediaType, fileInfo.filePath);

                //delete File
                File delFile = new File(fileInfo.filePath);
                // The exists check skips files already gone; the result of delete is ignored, so a
                // failed delete leaves the source in place without notice.
                if (saveSucceeded && delFile.exists()) {
                    delFile.delete();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs even when no files were listed.
            callback.onComplete();
        }
    };

    /**
     * Looks only at the direct children of the chosen folder, without descending into subfolders;
     * a missing or unreadable folder gives an empty list because listFiles returns null.
     */
    private List listMediaFiles(Context context, int source) {

        List mediaFiles = new ArrayList();

        String path = null;
        if (sourceDownload == source)
            path = StorageManager.videosDir;
        else
            path = CameraStorage.getInstance(context).getCameraPath();

        AppLogger.debug("download path : " + path);
        File directory = new File(path);
        if (directory.listFiles() != null) {
            for (final File fileEntry : directory.listFiles()) {
                String filePath = fileEntry.getPath();
                // Keeps the text after the last slash, e.g. /storage/cam/CLIP01.MP4 gives
                // CLIP01.MP4; with no slash, lastIndexOf gives -1 and the whole path is kept.
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                MediaFileInfo fileInfo = new MediaFileInfo();
                fileInfo.fileName = fileName;
                fileInfo.filePath = filePath;

                AppLogger.debugWithTagIf(tag, "fileName : " + fileName, true);
                // Regular files only; the test is a substring match on the lowercased name, so
                // CLIP01.MP4 matches through clip01.mp4, and every match is typed VIDEO.
                if (fileEntry.isFile() && fileName.toLowerCase().contains("avi")) {
                    fileInfo.mediaType = MediaType.VIDEO;
                    mediaFiles.add(fileInfo);
                } else if (fileEntry.isFile() && fileName.toLowerCase().contains("MP4".toLowerCase())) {
                    fileInfo.mediaType = MediaType.VIDEO;
                    mediaFiles.add(fileInfo);
                }
             }
        }
        return mediaFiles;
    }

    /**
     * Returns videos whose stored DATA path contains the same subfolder string as MediaType; a
     * non-null path further keeps only items whose file path contains it, while null keeps them
     * all. Each item's content URI is the video collection URI with the row _ID appended.
     */
    public List queryVideos(Context context, String path) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATA
        };
        String selection = MediaStore.Video.Media.DATA + " like ? ";
        String[] selectionArgs = new String[] { "%/Eye 2.0%" };

        // Cursor columns follow the projection order: 0 is _ID, 1 DISPLAY_NAME, 2 MIME_TYPE and 3
        // DATA. A null cursor gives an empty list.
        Cursor c = resolver.query(uri, projection, selection, selectionArgs, null);

        List list = new ArrayList();
        if (c != null) {
            while(c.moveToNext()) {
                AppLogger.debug("result : " + c.getColumnName(0) + " -> " + c.getString(0));
                AppLogger.debug("         " + c.getColumnName(1) + " -> " + c.getString(1));
                AppLogger.debug("         " + c.getColumnName(2) + " -> " + c.getString(2));
                AppLogger.debug("         " + c.getColumnName(3) + " -> " + c.getString(3));

                RemoteFileItem item = new RemoteFileItem();
                item.setName(c.getString(1));
                Uri fileUri = ContentUris.withAppendedId(uri, c.getLong(0));
                item.setFilePath(c.getString(3));
                item.setFileType(RemoteFileItem.FileType.FILE_TYPE_VIDEO);
                item.setContentUri(fileUri.toString());
                if (path != null) {
                    if (item.getFilePath().contains(path))
                        list.add(item);
                } else {
                    list.add(item);
                }
            }
            c.close();
        }

        return list;
    }



    /**
     * Each element must be a String content URI; null elements are skipped. A SecurityException
     * that is not recoverable, or any SecurityException before Q, is rethrown as a
     * RuntimeException and stops the loop for the remaining URIs.
     */
    public void deleteFiles(Activity activity, List savedUris) {
        if (savedUris != null) {
            for (Object savedUri : savedUris) {
                String savedUriString = (String) savedUri;
                AppLogger.debug("delete Files : " + savedUriString);
                if (savedUriString != null) {
                    try {
                        activity.getContentResolver().delete(Uri.parse(savedUriString), null, null);
                    } catch (SecurityException e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On Q and later, deleting an item the app may not write raises
                            // RecoverableSecurityException, whose user action carries an
                            // IntentSender for the system consent prompt.
                            if (e instanceof RecoverableSecurityException) {
                                IntentSender intentSender = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
                                try {
                                    // Recorded before the prompt is launched; the outcome reaches
                                    // the activity with request code 3001, and the delete itself
                                    // is not retried in this method.
                                    pendingDeletes.add(savedUriString);

                                    Intent result = new Intent();
                                    result.setData(Uri.parse(savedUriString));
                                    activity.startIntentSenderForResult(intentSender, 3001, null, 0, 0, 0, null);

                                    // Sets this activity's own result to code 100 with the URI as
                                    // data; it is delivered to whoever started the activity only
                                    // when the activity finishes.
                                    activity.setResult(100, result);
                                } catch (IntentSender.SendIntentException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                throw new RuntimeException(e.getMessage(), e);
                            }
                        } else {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the file at mPath into shared storage under fileName and sets saveSucceeded to true
     * on success; it never sets the flag back to false, which is why the caller resets it first.
     */
    private void saveMediaToScope(Context context, String fileName, MediaType mfileType, String mPath) {
        Uri saveUri = null;
        ContentValues contentValues = new ContentValues();
        AppLogger.debug("create scope storage file : " + mfileType + " :: " + mPath);
        // Scoped storage path: the item is created with IS_PENDING 1 so other apps do not see it
        // while it is written, then it is either published or deleted below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH is the folder inside shared storage: Pictures for IMAGE or Movies for
            // VIDEO, with the MediaType subfolder appended.
            switch (mfileType) {
                case IMAGE: {
                    AppLogger.debug("Media Type : " + mfileType + " " + fileName);
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH,
                            Environment.DIRECTORY_PICTURES + MediaType.getDirectory(mfileType));
                    break;
                }
                case VIDEO:
                    AppLogger.debug("Media Type : " + mfileType + " " + fileName);
                    contentValues.put(MediaStore.Video.Media.RELATIVE_PATH,
                            Environment.DIRECTORY_MOVIES + MediaType.getDirectory(mfileType));
                    break;
            }
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, MediaType.getMimeType(mfileType));
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);

            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            // insert returns null when the item cannot be created; then nothing is copied and
            // neither the update nor the delete below runs.
            saveUri = resolver.insert(MediaType.getContentUri(mfileType), contentValues);
            AppLogger.debug("uri : " + saveUri);
            boolean copied = false;
            if (saveUri != null) {
                ParcelFileDescriptor pdf;
                FileOutputStream fos = null;
                try {
                    // If no descriptor is returned, nothing is copied, and the inserted item is
                    // removed below.
                    pdf = resolver.openFileDescriptor(saveUri, "w", null);
                    if (pdf == null) {
                        fos = null;
                    } else {
                        fos = new FileOutputStream(pdf.getFileDescriptor());
                        try (FileInputStream fis = new FileInputStream(mPath)) {
                            // Copies in 40960-byte chunks. A failure here is logged and the item
                            // is removed below.
                            byte[] buf = new byte[40960];
                            int len;
                            while ((len = fis.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            copied = true;
                        } catch (Exception ex) {
                            AppLogger.debug("file to byte array exception : " + ex.getMessage());
                        }
                    }

                } catch (IOException e) {
                    AppLogger.debug("ParcelFileDescriptor error : " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Closed before the update below, so the copy is finished by the time the item
                    // is published.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Clear values
            contentValues.clear();

            // Writing is done, so clear IS_PENDING to make the item
            // visible to other apps querying the media store.
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);

            // Only a completely copied item is updated; an incomplete one is removed.
            if (saveUri != null && copied) {
                int m_result = resolver.update(
                        saveUri, contentValues, null, null
                );
                AppLogger.debug("update scope storage result : " + m_result);
                saveSucceeded = true;
            } else if (saveUri != null) {
                // Removes the partly written pending item so no empty or partial entry is left;
                // saveSucceeded stays false, so the caller keeps the source file.
                resolver.delete(saveUri, null, null);
            }

            AppLogger.debug("create scope storage file completed : " + saveUri);

        } else {
            // Legacy path: this DCIM-based value is replaced in both switch branches, so the
            // destination ends up as Pictures or Movies with the MediaType subfolder appended.
            String newFileDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                    + MediaType.getDirectory(mfileType);
            AppLogger.debug("Media Type : " + mfileType + " " + fileName);
            switch (mfileType) {
                case IMAGE: {
                    newFileDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File file = new File(newFileDirectory);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    break;
                }
                case VIDEO: {
                    newFileDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString();
                    File file = new File(newFileDirectory);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    break;
                }
            }

            newFileDirectory += MediaType.getDirectory(mfileType);
            File file = new File(newFileDirectory);
            // mkdir creates only the last folder level and its result is ignored; if the folder
            // still does not exist, the copy below throws inside copyFile and saveSucceeded
            // becomes false.
            if (!file.exists()) {
                file.mkdir();
            }

            String storageDir = newFileDirectory;

            File file2 = new File(storageDir);
            if (!file2.exists()) {
                file2.mkdir();
            }
            String copyPath = storageDir + File.separator + fileName;

            File sourceFile = new File(mPath);
            // This result alone decides whether the caller deletes the source.
            saveSucceeded = copyFile(sourceFile, copyPath);

            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Video.Media.DATA, copyPath);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, MediaType.getMimeType(mfileType));
            AppLogger.debug("copyPath : " + copyPath);
            // Registers the copy by its DATA path with name and MIME type; this runs whether or
            // not copyFile succeeded, and the returned URI is not used after this.
            saveUri = context.getApplicationContext().getContentResolver().insert(
                    MediaType.getContentUri(mfileType), contentValues
            );
        }
    }

    /**
     * Returns false when the source is null or missing, or when the copy throws. An exception
     * during the copy is printed.
     */
    private boolean copyFile(File sourceFile, String savePath) {
        boolean result = false;

        if (sourceFile != null && sourceFile.exists()) {
            // Reads 4096 bytes at a time until read returns -1; result becomes true only after the
            // whole source has been written and both streams closed without an exception, and
            // savePath is created or overwritten.
            try (FileInputStream inputStream = new FileInputStream(sourceFile);
                 FileOutputStream outputStream = new FileOutputStream(savePath)) {
                byte[] buffer = new byte[4096];
                int len;
                while (true) {
                    len = inputStream.read(buffer, 0, 4096);
                    if (len == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, len);
                }
                outputStream.close();
                inputStream.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("jdoe", "copyFile completed");
        return result;


    }
}
