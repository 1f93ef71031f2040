/*
 * Forwards playback control commands to one registered PlayerCallback, logging instead when none
 * is set. Each public method maps to one callback method, but two rear commands are crossed:
 * setBtnRearMode calls setBtnRear, and setBtnRear calls setBtnRearMode. setBtnRearEvent maps
 * straight through.
 */
package app.settings2;

import android.content.Context;

import app.log.AppLogger;

public class PlayerManager {
    private static PlayerManager instance;
    private Context context;

    private final String tag = "PlayerManager";

    /**
     * Created once; the context passed on later calls is ignored.
     */
    public static PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager(context);
        }

        return instance;
    }

    public PlayerManager(Context context) {
        this.context = context;
    }

    /**
     * Replaced on each setCallback; null makes every command a logged no-op.
     */
    private PlayerCallback callback;
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setBtnPlay() {
        if (this.callback != null) {
            this.callback.setBtnPlay();
        } else {
            AppLogger.debugWithTag(tag, "setBtnPlay::mPlayerManagerCallback is null");
        }
    }

    public void setBtnPrevious() {
        if (this.callback != null) {
            this.callback.setBtnPrevious();
        } else {
            AppLogger.debugWithTag(tag, "setBtnPrevious::mPlayerManagerCallback is null");
        }
    }

    /**
     * Calls the callback's setBtnRear, not setBtnRearMode; its log text also names setBtnRear.
     */
    public void setBtnRearMode() {
        if (this.callback != null) {
            this.callback.setBtnRear();
        } else {
            AppLogger.debugWithTag(tag, "setBtnRear::mPlayerManagerCallback is null");
        }
    }

    /**
     * Logs under the setBtnRear name when no callback is set, so all three rear commands share one
     * log message.
     */
    public void setBtnRearEvent() {
        if (this.callback != null) {
            this.callback.setBtnRearEvent();
        } else {
            AppLogger.debugWithTag(tag, "setBtnRear::mPlayerManagerCallback is null");
        }
    }

    /**
     * Calls the callback's setBtnRearMode.
     */
    public void setBtnRear() {
        if (this.callback != null) {
            this.callback.setBtnRearMode();
        } else {
            AppLogger.debugWithTag(tag, "setBtnRear::mPlayerManagerCallback is null");
        }
    }

    public void setBtnNext() {
        if (this.callback != null) {
            this.callback.setBtnNext();
        } else {
            AppLogger.debugWithTag(tag, "setBtnNext::mPlayerManagerCallback is null");
        }
    }

    public void setBtnStop() {
        if (this.callback != null) {
            this.callback.setBtnStop();
        } else {
            AppLogger.debugWithTag(tag, "setBtnStop::mPlayerManagerCallback is null");
        }
    }

    public void setBtnFront() {
        if (this.callback != null) {
            this.callback.setBtnFront();
        } else {
            AppLogger.debugWithTag(tag, "setBtnFront::mPlayerManagerCallback is null");
        }
    }

    public void setVideoClick() {
        if (this.callback != null) {
            this.callback.setVideoClick();
        } else {
            AppLogger.debugWithTag(tag, "setVideoClick::mPlayerManagerCallback is null");
        }
    }

    /**
     * Its missing-callback log names a different callback field than the other methods do.
     */
    public void setResumePause() {
        if (this.callback != null) {
            this.callback.setResumePause();
        } else {
            AppLogger.debugWithTag(tag, "setResumePause::mPlayGalleryCallback is null");
        }
    }

    public interface PlayerCallback {
        void setResumePause();
        void setVideoClick();
        void setBtnPlay();
        void setBtnFront();
        void setBtnRear();
        void setBtnRearMode();
        void setBtnRearEvent();
        void setBtnPrevious();
        void setBtnNext();
        void setBtnStop();
    }
}
