package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the camera reported an internal error.
 */
public class DeviceException extends Exception {
    public DeviceException(String message) {
        super(message);
    }
}
