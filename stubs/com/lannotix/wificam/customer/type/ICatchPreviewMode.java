package com.lannotix.wificam.customer.type;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): the preview modes of a stream.
 */
public final class ICatchPreviewMode {
    public static final int ICH_VIDEO_PREVIEW_MODE = 1;

    private ICatchPreviewMode() {
    }
}
