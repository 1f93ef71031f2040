package sdk;

import exceptions.InvalidSessionException;
import exceptions.SessionException;
import exceptions.SessionStateException;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): a session with the camera at an
 * address, which opens on prepareSession when a camera was started there (CameraDevice.start) and
 * closes on destroySession; the controls work only while it is open and the camera is on.
 */
public class CoreSession {
    private volatile boolean open;
    private String address;
    private CameraDevice device;

    public boolean prepareSession(String address, String user, String password) throws SessionException, SessionStateException {
        if (open) {
            throw new SessionStateException("session already prepared");
        }
        device = CameraDevice.at(address);
        if (device == null) {
            throw new SessionException("no camera answers at " + address);
        }
        this.address = address;
        open = true;
        return true;
    }

    public void destroySession() throws InvalidSessionException {
        if (!open) {
            throw new InvalidSessionException("session to " + address + " is not open");
        }
        open = false;
        device.endSession();
    }

    public boolean checkWifiConnection() {
        return open && device.isOn();
    }

    /**
     * The camera of the open session; a session that is closed, or whose camera was closed, has
     * none.
     */
    CameraDevice device() throws InvalidSessionException {
        if (!open || !device.isOn()) {
            throw new InvalidSessionException("session to " + address + " is not open");
        }
        return device;
    }

    public FileControl getFileControl() throws InvalidSessionException {
        device();
        return new FileControl(this);
    }

    public CameraControl getCameraControl() throws InvalidSessionException {
        device();
        return new CameraControl(this);
    }

    public PreviewControl getPreviewControl() throws InvalidSessionException {
        device();
        return new PreviewControl(this);
    }

    public MediaControl getMediaControl() throws InvalidSessionException {
        device();
        return new MediaControl(this);
    }

    public EventControl getEventControl() throws InvalidSessionException {
        device();
        return new EventControl(this);
    }

    public PropertyControl getPropertyControl() throws InvalidSessionException {
        device();
        return new PropertyControl(this);
    }
}
