/*
 * Wraps an ICatchFile as a selectable list entry with checked and downloaded flags, which start
 * false in both constructors.
 */
package com.dorrabex.lamborghinieye.model;

import com.lannotix.wificam.customer.type.ICatchFile;

public class VideoItem extends ICatchFile {
    private ICatchFile iCatchFile;
    private boolean checked;
    private boolean downloaded;

    /**
     * Only the handle reaches the superclass here; getiCatchFile returns null until setiCatchFile
     * is called.
     */
    public VideoItem(int fileHandle) {
        super(fileHandle);
    }

    public ICatchFile getiCatchFile() {
        return iCatchFile;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setiCatchFile(ICatchFile iCatchFile) {
        this.iCatchFile = iCatchFile;
    }

    /**
     * The argument must be non-null, since its handle is read for the super call before it is
     * stored.
     */
    public VideoItem(ICatchFile iCatchFile) {
        super(iCatchFile.getFileHandle());
        this.iCatchFile = iCatchFile;
        this.checked = false;
        this.downloaded = false;
    }
}
