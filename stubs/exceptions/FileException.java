package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when the file to play is not open.
 */
public class FileException extends Exception {
    public FileException(String message) {
        super(message);
    }
}
