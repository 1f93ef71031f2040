package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the firmware update failed.
 */
public class FirmwareUpdateException extends Exception {
    public FirmwareUpdateException(String message) {
        super(message);
    }
}
