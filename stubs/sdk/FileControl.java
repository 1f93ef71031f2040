package sdk;

import app.listener.CameraEventListener;

import com.lannotix.wificam.customer.type.ICatchFile;

import exceptions.DownloadException;
import exceptions.FileListException;
import exceptions.InvalidSessionException;
import exceptions.SdkCallException;
import exceptions.SdkFormatException;
import exceptions.SdkNotAvailableException;
import exceptions.SdkResponseException;
import exceptions.TransferException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): the camera's SD card: its files,
 * their download, formatting, and the event that the card is ready to be listed.
 */
public class FileControl {
    private static volatile boolean cancelled;
    private final CoreSession session;

    FileControl(CoreSession session) {
        this.session = session;
    }

    public List<ICatchFile> listFiles(int fileType) throws InvalidSessionException, FileListException {
        List<ICatchFile> listed = new ArrayList<>();
        for (ICatchFile file : session.device().getFiles()) {
            if (file.getFileType() == fileType) {
                listed.add(file);
            }
        }
        return listed;
    }

    /**
     * Writes the file's bytes to savePath in blocks, so the size on disk grows as it would over
     * Wi-Fi, until all are written or the download is cancelled.
     */
    public boolean downloadFile(ICatchFile file, String savePath) throws InvalidSessionException, TransferException, DownloadException {
        CameraDevice camera = session.device();
        if (!camera.hasFile(file)) {
            throw new DownloadException("no file " + file.getFilePath() + " on the card");
        }
        cancelled = false;
        byte[] content = camera.content(file);
        try (FileOutputStream out = new FileOutputStream(savePath)) {
            for (int written = 0; written < content.length; written += 8192) {
                if (cancelled) {
                    return false;
                }
                out.write(content, written, Math.min(8192, content.length - written));
                Thread.sleep(20);
            }
            return true;
        } catch (IOException e) {
            throw new TransferException(e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public boolean cancelDownload() throws InvalidSessionException {
        session.device();
        cancelled = true;
        return true;
    }

    public boolean formatSdCard() throws InvalidSessionException, SdkCallException, SdkResponseException, SdkFormatException {
        session.device().formatCard();
        return true;
    }

    /**
     * The card is always ready, so the gallery-ready event is sent as soon as it is listened for.
     */
    public boolean registerEvent(int eventId, CameraEventListener listener) throws InvalidSessionException, SdkNotAvailableException {
        CameraDevice camera = session.device();
        camera.addListener(false, eventId, listener);
        if (eventId == CameraDevice.EVENT_GALLERY_READY) {
            camera.fire(eventId);
        }
        return true;
    }
}
