package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when an audio frame could not be read.
 */
public class FrameException extends Exception {
    public FrameException(String message) {
        super(message);
    }
}
