package app.model;

import com.dorrabex.lamborghinieye.adapter.gallery.utr.UTRItem;
import com.lannotix.wificam.customer.type.ICatchFile;

/**
 * One video in a gallery list: a camera file (its ICatchFile and folder, with UTRItem's check and
 * download flags) or a file in the phone's media store (name, path and content URI).
 */
public class RemoteFileItem extends UTRItem {
    public enum FileType {
        FILE_TYPE_VIDEO
    }

    private String name;
    private String folder;
    private String filePath;
    private String contentUri;
    private FileType fileType;

    public RemoteFileItem() {
    }

    public RemoteFileItem(ICatchFile file, String folder) {
        super(file);
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gallery names start with the recording time, "yyyyMMdd_HHmmss".
     */
    public String getDateString() {
        return name;
    }

    public String getFolder() {
        return folder;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }
}
