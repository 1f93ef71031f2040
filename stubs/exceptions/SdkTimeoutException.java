package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the camera did not answer in time.
 */
public class SdkTimeoutException extends Exception {
    public SdkTimeoutException(String message) {
        super(message);
    }
}
