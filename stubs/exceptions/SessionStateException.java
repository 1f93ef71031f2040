package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the session is in a state that refuses the request.
 */
public class SessionStateException extends Exception {
    public SessionStateException(String message) {
        super(message);
    }
}
