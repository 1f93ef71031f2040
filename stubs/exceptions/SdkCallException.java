package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when a command to the camera failed.
 */
public class SdkCallException extends Exception {
    public SdkCallException(String message) {
        super(message);
    }
}
