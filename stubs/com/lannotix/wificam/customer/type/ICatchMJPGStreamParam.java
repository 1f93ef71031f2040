package com.lannotix.wificam.customer.type;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): the parameters of an MJPEG preview
 * stream; the app takes the camera's defaults.
 */
public class ICatchMJPGStreamParam {
    public ICatchMJPGStreamParam() {
    }
}
