package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the video stream was closed.
 */
public class VideoStreamClosedException extends Exception {
    public VideoStreamClosedException(String message) {
        super(message);
    }
}
