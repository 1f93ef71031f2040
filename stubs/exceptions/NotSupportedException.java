package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the camera does not support the request.
 */
public class NotSupportedException extends Exception {
    public NotSupportedException(String message) {
        super(message);
    }
}
