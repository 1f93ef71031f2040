/*
 * Handles the reply to the Wi-Fi reset that SoftwareFragment.enableHotspot sends. On success it
 * sets the shared connection state to 3, clears the activity's updating and station-mode flags,
 * overwrites the stored SSIDs, passwords and Wi-Fi IP with fixed values and schedules a reconnect
 * after 23 s; on error it dismisses the progress dialog.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.calverel.HttpRequester;
import app.blackbox.BlackboxManager;

final class HotspotSetupCallback implements HttpRequester.ResponseListener {
    final SoftwareFragment fragment;

    HotspotSetupCallback(SoftwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String s) {
        BlackboxManager.getInstance().setConnectionState(3);
        fragment.getMainActivity().refreshStatus();
        fragment.getMainActivity().setUpdating(false);
        fragment.getMainActivity().setStationMode(false);
        fragment.getSettings().setIsStationMode(false);
        fragment.getSettings().setStationSsid("Aurora Cam HotSpot");
        fragment.getSettings().setStationPassword("1234567890");
        fragment.getSettings().setApSsid("Aurora Cam");
        fragment.getSettings().setApPassword("1234567890");
        fragment.getSettings().setWifiIp("192.168.1.1");
        fragment.getMainActivity().scheduleReconnect(23000);
    }

    @Override
    public void onError(String s) {
        fragment.dismissProgressDialog();
    }
}
