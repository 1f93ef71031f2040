package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the playback stream ended.
 */
public class StreamException extends Exception {
    public StreamException(String message) {
        super(message);
    }
}
