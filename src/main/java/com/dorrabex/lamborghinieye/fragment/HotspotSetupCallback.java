package com.dorrabex.lamborghinieye.fragment;

import app.calverel.HttpRequester;

final class HotspotSetupCallback implements HttpRequester.ResponseListener {
    final SoftwareFragment fragment;

    HotspotSetupCallback(SoftwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String s) {
        // On success the app switches to AP mode with the fixed hotspot and AP settings and this
        // camera address, and reconnects after 23 s.
        fragment.getMainActivity().getDeviceService().setState((byte) 3);
        fragment.getMainActivity().refreshStatus();
        fragment.getMainActivity().setUpdating(false);
        fragment.getMainActivity().setStationMode(false);
        fragment.getAppSettings().setStationMode(false);
        fragment.getAppSettings().setHotspotSsid("Aurora Cam HotSpot");
        fragment.getAppSettings().setHotspotPassword("1234567890");
        fragment.getAppSettings().setApSsid("Aurora Cam");
        fragment.getAppSettings().setApPassword("1234567890");
        fragment.getAppSettings().setCameraIp("192.168.1.1");
        fragment.getMainActivity().reconnectDelayed(23000);
    }

    @Override
    public void onError(String s) {
        // On error only the progress dialog is closed; settings stay unchanged.
        fragment.dismissProgressDialog();
    }
}
