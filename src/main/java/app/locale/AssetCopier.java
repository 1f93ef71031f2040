/*
 * Copies one named file from the app's root assets folder into a directory on disk, creating that
 * directory when it does not exist. copyAssets lists the root assets, looks for the entry whose
 * name equals the requested one and streams it out through copyStream. It returns true only when
 * that copy finishes without an I/O error; every other path ends in false.
 */
package app.locale;

import android.content.Context;
import android.content.res.AssetManager;

import app.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    private final Context context;

    public AssetCopier(Context context) {
        this.context = context;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Only the bytes actually read are written, so a
     * final partial chunk of 300 bytes writes 300 bytes, not 1024.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    public boolean copyAssets(String folderPath, String assetName){
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            // The empty path lists only the top level of assets, so files inside asset subfolders
            // are never matched.
            files = assetManager.list("");
        } catch (IOException e) {
            // When listing fails, files stays null, the loop is skipped and the method returns
            // false.
            AppLogger.errorWithTag("AssetsHelper","Failed to get asset file list.");
        }
        try {
            if(files != null) for(String filename : files) {
                AppLogger.debugWithTag("AssetsHelper",filename);
                // A null assetName matches no entry, so the call returns false without touching
                // the disk.
                if(assetName != null && filename.equals(assetName)){
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        inputStream = assetManager.open(filename);
                        File pathFile = new File(folderPath);
                        if(!pathFile.exists())pathFile.mkdirs();
                        // The output file takes the asset's own name inside folderPath.
                        // FileOutputStream replaces any existing file of that name.
                        File outFile = new File(pathFile, filename);
                        outputStream = new FileOutputStream(outFile);
                        copyStream(inputStream, outputStream);
                        // Returning from inside try still runs the finally block, so both streams
                        // are closed before true reaches the caller.
                        return true;
                    } catch(IOException e) {
                        // A failed copy is only logged. Both streams are still closed in finally,
                        // and the method ends by returning false.
                        AppLogger.errorWithTag("AssetsHelper","Failed to copy asset file: " + filename);
                    }
                    finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                // NOOP
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                // NOOP
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
