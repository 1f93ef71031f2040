/*
 * Runnable that resets the shared BlackboxManager connection state to 0;
 * SoftwareFragment.startFirmwareUpdate posts it 6 s after its failure dialog appears.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.blackbox.BlackboxManager;

final class ResetDeviceStateRunnable implements Runnable {
    final SoftwareFragment fragment;

    ResetDeviceStateRunnable(SoftwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        BlackboxManager.getInstance().setConnectionState(0);
    }
}
