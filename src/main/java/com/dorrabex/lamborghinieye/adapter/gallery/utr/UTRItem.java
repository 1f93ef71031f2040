/*
 * Stores the state of one listed file: the wrapped ICatchFile, a checked flag, a downloaded flag
 * and an int recMode, each with its own getter and setter. Neither constructor sets the flags or
 * recMode, so both flags start false and recMode starts at zero. The no-argument constructor also
 * leaves the file null, so getiCatchFile returns null until setiCatchFile is called.
 */
package com.dorrabex.lamborghinieye.adapter.gallery.utr;

import com.lannotix.wificam.customer.type.ICatchFile;

public class UTRItem {
    private ICatchFile mICatchFile;
    private boolean mIsChecked;
    private boolean mIsDownloaded;
    private int recMode;

    public UTRItem() {
    }

    public UTRItem(ICatchFile iCatchFile) {
        this.mICatchFile = iCatchFile;
    }

    public int getRecMode() {
        return recMode;
    }

    public ICatchFile getiCatchFile() {
        return mICatchFile;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public boolean isDownloaded() {
        return mIsDownloaded;
    }

    public void setChecked(boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
    }

    public void setDownloaded(boolean mIsDownloaded) {
        this.mIsDownloaded = mIsDownloaded;
    }

    public void setRecMode(int recMode) {
        this.recMode = recMode;
    }

    public void setiCatchFile(ICatchFile mICatchFile) {
        this.mICatchFile = mICatchFile;
    }
}
