package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the connection to the camera failed.
 */
public class CameraSocketException extends Exception {
    public CameraSocketException(String message) {
        super(message);
    }
}
