package wifi.setup;

/**
 * Told when a dialog shown with a timeout is dismissed.
 */
public interface DismissListener {
    void onDismiss();
}
