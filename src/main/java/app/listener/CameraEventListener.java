package app.listener;

import com.lannotix.wificam.customer.type.ICatchEvent;

/**
 * Receives one event of the camera SDK, as registered for its event id.
 */
public interface CameraEventListener {
    void eventNotify(ICatchEvent event);
}
