/*
 * Relays live-view commands from anywhere in the app to the one LiveViewCallback registered by the
 * live-view screen. The singleton keeps the context from its first creation, and
 * restoreCameraState uses it to read the saved camera channel from DeviceSettings. Every
 * forwarding method logs and does nothing when no callback is set, so commands issued before
 * setCallback are lost.
 */
package app.settings2;

import android.content.Context;

import app.log.AppLogger;

public class LiveViewManager {
    private static LiveViewManager instance;
    private Context context;

    private final String tag = "LiveManager";

    /**
     * Later calls return the existing instance and ignore their context.
     */
    public static LiveViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new LiveViewManager(context);
        }

        return instance;
    }

    public LiveViewManager(Context context) {
        this.context = context;
    }

    /**
     * Holds at most one listener; setCallback replaces any previous one, and null turns the
     * methods into logging no-ops.
     */
    private LiveViewCallback callback;
    public void setCallback(LiveViewCallback callback) {
        this.callback = callback;
    }
    public void startGetData() {
        if (this.callback != null) {
            this.callback.startGetData();
        } else {
            AppLogger.debugWithTag(tag, "startGetData::mLiveManagerCallback is null");
        }
    }

    public void updateUI() {
        if (this.callback != null) {
            this.callback.updateUI();
        } else {
            AppLogger.debugWithTag(tag, "updateUI::mLiveManagerCallback is null");
        }
    }

    public void getGpsSpeed() {
        if (this.callback != null) {
            this.callback.getGpsSpeed();
        } else {
            AppLogger.debugWithTag(tag, "getGpsSpeed::mLiveManagerCallback is null");
        }
    }

    public void setCameraFrontMode() {
        if (this.callback != null) {
            this.callback.setCameraFrontMode();
        } else {
            AppLogger.debugWithTag(tag, "setCameraFrontMode::mLiveManagerCallback is null");
        }
    }

    public void setCameraRearMode() {
        if (this.callback != null) {
            this.callback.setCameraRearMode();
        } else {
            AppLogger.debugWithTag(tag, "setCameraRearMode::mLiveManagerCallback is null");
        }
    }

    public void changeCameraMode() {
        if (this.callback != null) {
            this.callback.changeCameraMode();
        } else {
            AppLogger.debugWithTag(tag, "changeCameraMode::mLiveManagerCallback is null");
        }
    }

    public void setVideoClick() {
        if (this.callback != null) {
            this.callback.setVideoClick();
        } else {
            AppLogger.debugWithTag(tag, "setVideoClick::mLiveManagerCallback is null");
        }
    }

    /**
     * onCameraModeChanged has no forwarding method of its own and is reached only through
     * restoreCameraState below, with the channel number read from DeviceSettings.
     */
    public interface LiveViewCallback {
        void startGetData();
        void updateUI();
        void onCameraModeChanged(int channel);
        void getGpsSpeed();
        void setCameraFrontMode();
        void setCameraRearMode();
        void changeCameraMode();
        void setVideoClick();
        void restoreCameraState();
    }

    /**
     * Like the other forwarding methods, this only logs when no callback is set.
     * It passes the saved mode channel to onCameraModeChanged and never
     * calls the callback's restoreCameraState.
     */
    public void restoreCameraState() {
        if (this.callback != null) {
            this.callback.onCameraModeChanged(DeviceSettings.getInstance(this.context).getModeChannel());
        } else {
            AppLogger.debugWithTag(tag, "restoreCameraState::mLiveManagerCallback is null");
        }
    }
}
