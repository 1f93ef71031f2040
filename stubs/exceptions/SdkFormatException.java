package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when formatting the SD card failed.
 */
public class SdkFormatException extends Exception {
    public SdkFormatException(String message) {
        super(message);
    }
}
