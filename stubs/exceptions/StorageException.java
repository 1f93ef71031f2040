package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the camera's storage could not be read.
 */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}
