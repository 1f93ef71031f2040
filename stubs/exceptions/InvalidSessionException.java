package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the camera session is not open.
 */
public class InvalidSessionException extends Exception {
    public InvalidSessionException(String message) {
        super(message);
    }
}
