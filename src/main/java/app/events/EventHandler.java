/*
 * Callbacks that CameraEventManager's listeners call for mode, state and session events.
 */
package app.events;

public interface EventHandler {

    void onModeChanged();

    void onStateChanged();

    void onSessionClosed();
}
