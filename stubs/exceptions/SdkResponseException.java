package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the camera rejected a property or answered it with an error.
 */
public class SdkResponseException extends Exception {
    public SdkResponseException(String message) {
        super(message);
    }
}
