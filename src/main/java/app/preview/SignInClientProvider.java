package app.preview;

import com.lannotix.wificam.customer.type.ICatchFile;

/**
 * Plays a recording from the camera's card through the SDK session's media control, whose frames
 * the player reads. Each call answers false (or 0) when the session or the file is gone.
 */
public class SignInClientProvider {

    public boolean openFile(ICatchFile file) {
        try {
            return SdkSession.getInstance().getMediaControl().openFile(file);
        } catch (Exception e) {
            FileLogger.log("[Error] -- PlaybackControl: ", "openFile " + e);
            return false;
        }
    }

    /**
     * In hundredths of a second.
     */
    public int getDuration() {
        try {
            return SdkSession.getInstance().getMediaControl().getDuration();
        } catch (Exception e) {
            FileLogger.log("[Error] -- PlaybackControl: ", "getDuration " + e);
            return 0;
        }
    }

    public boolean hasAudio() {
        try {
            return SdkSession.getInstance().getMediaControl().hasAudio();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean resumePlayback() {
        try {
            return SdkSession.getInstance().getMediaControl().resumePlayback();
        } catch (Exception e) {
            FileLogger.log("[Error] -- PlaybackControl: ", "resumePlayback " + e);
            return false;
        }
    }

    public boolean pausePlayback() {
        try {
            return SdkSession.getInstance().getMediaControl().pausePlayback();
        } catch (Exception e) {
            FileLogger.log("[Error] -- PlaybackControl: ", "pausePlayback " + e);
            return false;
        }
    }

    public void stopPlayback() {
        try {
            SdkSession.getInstance().getMediaControl().stopPlayback();
        } catch (Exception e) {
            FileLogger.log("[Error] -- PlaybackControl: ", "stopPlayback " + e);
        }
    }
}
