package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the media has no track of the requested kind.
 */
public class MediaException extends Exception {
    public MediaException(String message) {
        super(message);
    }
}
