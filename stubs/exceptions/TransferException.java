package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when a file transfer failed.
 */
public class TransferException extends Exception {
    public TransferException(String message) {
        super(message);
    }
}
