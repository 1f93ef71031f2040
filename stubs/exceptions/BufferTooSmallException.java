package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the frame does not fit the caller's buffer.
 */
public class BufferTooSmallException extends Exception {
    public BufferTooSmallException(String message) {
        super(message);
    }
}
