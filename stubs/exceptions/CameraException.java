package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the camera failed during playback.
 */
public class CameraException extends Exception {
    public CameraException(String message) {
        super(message);
    }
}
