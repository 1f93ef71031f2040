package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when playback is not running.
 */
public class PlaybackException extends Exception {
    public PlaybackException(String message) {
        super(message);
    }
}
