package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when a video frame could not be decoded.
 */
public class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }
}
