/*
 * Receives the device store's callbacks for LiveFragment and turns them into fragment actions.
 * Start and pause requests launch ToggleTasks, and changeCameraMode opens the media stream.
 * startGetData and restoreCameraState start and stop the StatusPoller. updateUI and getGpsSpeed
 * post the text and high-speed overlay updates to the main thread.
 */
package com.dorrabex.lamborghinieye.fragment;

import util.ImageFileUtils;

import android.os.Handler;
import android.view.View;

import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.dorrabex.lamborghinieye.R;

import java.io.File;

import app.settings2.LiveViewManager;

import app.preview.FileLogger;

class StreamListener implements LiveViewManager.LiveViewCallback {
    final LiveFragment fragment;
    private Handler handler;
    private Runnable refreshTask;

    StreamListener(LiveFragment fragment) {
        this.fragment = fragment;
        // A no-argument Handler binds to the creating thread's looper; the fragment creates this
        // listener in a field initializer.
        handler = new Handler();
        refreshTask = new StatusPoller(this);
    }

    static Handler getHandler(StreamListener streamListener) {
        return streamListener.handler;
    }

    /**
     * At speed level 5 or more, the first call grabs one video frame on a worker thread after 500
     * ms, saves it to a file, reloads it and shows it on the main thread. Until that finishes, the
     * previous snapshot, possibly null, is shown. Dropping below 5 hides the overlay and allows a
     * new snapshot.
     */
    private void applyHighSpeedSnapshot() {
        LiveFragment lf = fragment;
        if (lf.getMainActivity().getSpeedLevel() >= 5) {
            if (!LiveFragment.isSnapshotTaken(lf)) {
                LiveFragment.setSnapshotTaken(lf, true);
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    File fillePath = ImageFileUtils.saveBitmap(lf.context, lf.mVideo.getVideoFrameBitmap());
                    LiveFragment.setSpeedSnapshot(lf, ImageFileUtils.loadBitmap(fillePath));
                    lf.getMainActivity().runOnUiThread(() -> lf.mLnHighSpeedBG.setImageBitmap(LiveFragment.getSpeedSnapshot(lf)));
                }).start();
            }
            lf.mLnHighSpeedBG.setImageBitmap(LiveFragment.getSpeedSnapshot(lf));
            lf.mLnHighSpeed.setVisibility(View.VISIBLE);
        } else {
            LiveFragment.setSnapshotTaken(lf, false);
            lf.mLnHighSpeed.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVideoClick() {
        // Requests the opposite of the current orientation state.
        if (fragment.isLandscape) {
            fragment.getMainActivity().setFullScreen(false);
        } else {
            fragment.getMainActivity().setFullScreen(true);
        }
    }

    @Override
    public void restoreCameraState() {
        if (handler != null)
            handler.removeCallbacks(refreshTask);
    }

    @Override
    public void startGetData() {
        // The first poll runs 500 ms after data starts; StatusPoller then repeats every 2000 ms.
        handler.postDelayed(refreshTask, 500);
    }

    @Override
    public void updateUI() {
        fragment.getMainActivity().runOnUiThread(new SpeedTextUpdater(this));
    }

    @Override
    public void setCameraRearMode() {
        // A pause runs only after a start has set isToggling, and never in preview mode 0; it
        // clears the flag so the next start is accepted.
        if (LiveFragment.isToggling(fragment) && LiveFragment.getPreviewMode(fragment) != 0) {
            LiveFragment.setToggleTask(fragment, fragment.new ToggleTask(false));
            LiveFragment.getToggleTask(fragment).execute(new Void[0]);
            LiveFragment.setToggling(fragment, false);
        }
    }

    @Override
    public void changeCameraMode() {
        FileLogger.log("[Normal] -- Main: ", "changeCameraMode previewMode =" + ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
        ICatchMJPGStreamParam videoParam = new ICatchMJPGStreamParam();
        boolean ret = false;
        // Up to three attempts, stopping at the first success; e.g. false then true makes two
        // calls.
        for (int i = 0; i < 3 && !ret; i++) {
            FileLogger.log("[Normal] -- Main: ", "begin start media stream");
            ret = LiveFragment.getPreviewSession(fragment).startStream(videoParam, ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE, true);
            FileLogger.log("[Normal] -- Main: ", "end  start media stream ret = " + ret);
        }
        FileLogger.log("[Normal] -- Main: ", "end  changeCameraMode ret = " + ret);
    }

    @Override
    public void setCameraFrontMode() {
        // Ignored while a start is outstanding, so repeated start clicks launch one task.
        if (!LiveFragment.isToggling(fragment)) {
            LiveFragment.setToggleTask(fragment, fragment.new ToggleTask(true));
            LiveFragment.getToggleTask(fragment).execute(new Void[0]);
            LiveFragment.setToggling(fragment, true);
        }
    }

    @Override
    public void getGpsSpeed() {
        fragment.getMainActivity().runOnUiThread(() -> {
            StreamListener.this.applyHighSpeedSnapshot();
        });
    }

    @Override
    public void onCameraModeChanged(int cameraMode) {
        LiveFragment.setPreviewMode(fragment, cameraMode);
        // Mode 0 dims the value label; any other mode shows both labels in white. The error text
        // is hidden either way.
        if (LiveFragment.getPreviewMode(fragment) == 0) {
            LiveFragment.getControlBar(fragment).getLabel().setTextColor(fragment.getColor(R.color.white));
            LiveFragment.getControlBar(fragment).getValue().setTextColor(fragment.getColor(R.color.white_opacity50));
            fragment.mTxtError.setVisibility(View.GONE);
        } else {
            LiveFragment.getControlBar(fragment).getLabel().setTextColor(fragment.getColor(R.color.white));
            LiveFragment.getControlBar(fragment).getValue().setTextColor(fragment.getColor(R.color.white));
            fragment.mTxtError.setVisibility(View.GONE);
        }
    }
}
