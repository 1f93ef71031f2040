package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when a session to the camera could not be opened.
 */
public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }
}
