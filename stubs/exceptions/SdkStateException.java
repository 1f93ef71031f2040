package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the camera is in a mode or state that refuses the request.
 */
public class SdkStateException extends Exception {
    public SdkStateException(String message) {
        super(message);
    }
}
