package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the SDK function is not available on this camera.
 */
public class SdkNotAvailableException extends Exception {
    public SdkNotAvailableException(String message) {
        super(message);
    }
}
