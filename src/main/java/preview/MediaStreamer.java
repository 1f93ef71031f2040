package preview;

import app.preview.FileLogger;
import app.preview.SdkSession;

import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;

/**
 * Starts and stops the camera's live preview stream, whose frames PreviewControl.getNextFrame
 * then hands out.
 */
public class MediaStreamer {
    private static MediaStreamer instance;

    public static synchronized MediaStreamer getInstance() {
        if (instance == null) {
            instance = new MediaStreamer();
        }
        return instance;
    }

    /**
     * False when there is no session or the camera refuses the stream.
     */
    public boolean startStream(ICatchMJPGStreamParam param, int previewMode, boolean enableAudio) {
        try {
            return SdkSession.getInstance().getPreviewControl().startMediaStream(param, previewMode, enableAudio);
        } catch (Exception e) {
            FileLogger.log("[Error] -- MediaStreamer: ", "startStream " + e);
            return false;
        }
    }

    public boolean stopStream() {
        try {
            return SdkSession.getInstance().getPreviewControl().stopMediaStream();
        } catch (Exception e) {
            FileLogger.log("[Error] -- MediaStreamer: ", "stopStream " + e);
            return false;
        }
    }
}
