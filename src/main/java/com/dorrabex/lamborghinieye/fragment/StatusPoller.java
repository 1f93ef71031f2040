/*
 * Polls the device store every 2 seconds. Each run starts a worker thread for the refresh and
 * reposts itself on StreamListener's handler until restoreCameraState removes it. The worker
 * stores the live data as speed info, then asks for the text update and the speed-level check.
 */
package com.dorrabex.lamborghinieye.fragment;

class StatusPoller implements Runnable {
    final StreamListener streamListener;

    StatusPoller(StreamListener streamListener) {
        this.streamListener = streamListener;
    }

    private void refreshSpeedInfo() {
        try {

            // Locking the listener keeps the write and the fallback copy together; a non-empty
            // result also becomes the default info, so a later empty poll still shows the last
            // reading.
            synchronized (streamListener) {
            LiveFragment.setSpeedInfo(streamListener.fragment, streamListener.fragment.getDataStore().getLiveUserData());
            if (LiveFragment.getSpeedInfo(streamListener.fragment) != null && !LiveFragment.getSpeedInfo(streamListener.fragment).equals("")) {
                LiveFragment.setDefaultInfo(streamListener.fragment, LiveFragment.getSpeedInfo(streamListener.fragment));
            }
            }

            LiveFragment.triggerStopPlayback(streamListener.fragment);
            streamListener.fragment.getDeviceStore().getGpsSpeed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // The worker thread keeps the data read off the handler's thread.
        new Thread(this::refreshSpeedInfo).start();
        StreamListener.getHandler(streamListener).postDelayed(this, 2000);
    }
}
