package com.lannotix.wificam.customer.type;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): the kinds of files on the camera.
 */
public final class ICatchFileType {
    public static final int ICH_TYPE_IMAGE = 1;
    public static final int ICH_TYPE_VIDEO = 2;

    private ICatchFileType() {
    }
}
