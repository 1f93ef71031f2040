package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when no frame is ready yet.
 */
public class TryAgainException extends Exception {
    public TryAgainException(String message) {
        super(message);
    }
}
