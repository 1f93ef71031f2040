package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the camera's file list could not be read.
 */
public class FileListException extends Exception {
    public FileListException(String message) {
        super(message);
    }
}
