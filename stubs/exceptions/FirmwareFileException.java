package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the firmware file was refused.
 */
public class FirmwareFileException extends Exception {
    public FirmwareFileException(String message) {
        super(message);
    }
}
