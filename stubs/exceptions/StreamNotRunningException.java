package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when no preview stream is running.
 */
public class StreamNotRunningException extends Exception {
    public StreamNotRunningException(String message) {
        super(message);
    }
}
