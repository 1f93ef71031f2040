package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when an argument was refused.
 */
public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
