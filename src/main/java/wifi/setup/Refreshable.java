package wifi.setup;

/**
 * A screen that reloads its data when asked.
 */
public interface Refreshable {
    void refresh();
}
