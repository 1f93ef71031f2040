package app.preview;

import com.lannotix.wificam.customer.type.ICatchFile;

/**
 * Downloads files from the camera's card through the SDK session. Each call answers false when
 * the session is gone or the transfer fails.
 */
public class FileDownloader {

    public boolean downloadFile(ICatchFile file, String savePath) {
        try {
            return SdkSession.getInstance().getFileControl().downloadFile(file, savePath);
        } catch (Exception e) {
            FileLogger.log("[Error] -- FileDownloader: ", "downloadFile " + e);
            return false;
        }
    }

    public boolean cancelDownload() {
        try {
            return SdkSession.getInstance().getFileControl().cancelDownload();
        } catch (Exception e) {
            FileLogger.log("[Error] -- FileDownloader: ", "cancelDownload " + e);
            return false;
        }
    }
}
