package com.dorrabex.lamborghinieye.fragment;

final class ResetDeviceStateRunnable implements Runnable {
    final SoftwareFragment fragment;

    ResetDeviceStateRunnable(SoftwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Runs 6 s after the failure alert and resets the device state to 0.
        fragment.getMainActivity().getDeviceService().setState((byte) 0);
    }
}
