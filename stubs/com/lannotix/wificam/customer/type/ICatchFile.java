package com.lannotix.wificam.customer.type;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): a file on the camera's SD card.
 */
public class ICatchFile {
    private final int fileHandle;
    private int fileType;
    private String filePath;
    private String fileName;
    private long fileSize;

    public ICatchFile(int fileHandle) {
        this.fileHandle = fileHandle;
    }

    public ICatchFile(int fileHandle, int fileType, String filePath, String fileName, long fileSize) {
        this.fileHandle = fileHandle;
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
