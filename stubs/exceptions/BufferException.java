package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when no playback frame is ready yet.
 */
public class BufferException extends Exception {
    public BufferException(String message) {
        super(message);
    }
}
