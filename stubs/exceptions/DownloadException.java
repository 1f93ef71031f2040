package exceptions;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): thrown when a file download failed.
 */
public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
