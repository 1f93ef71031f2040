package sdk;

import exceptions.InvalidSessionException;
import exceptions.SessionException;
import exceptions.SessionStateException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): a session with the camera, which
 * opens on prepareSession and closes on destroySession; the controls work only while it is open.
 */
public class CoreSession {
    private volatile boolean open;
    private String address;

    public boolean prepareSession(String address, String user, String password) throws SessionException, SessionStateException {
        if (open) {
            throw new SessionStateException("session already prepared");
        }
        if (address == null || address.isEmpty() || !isThisMachine(address)) {
            throw new SessionException("no camera answers at " + address);
        }
        this.address = address;
        open = true;
        return true;
    }

    /**
     * The stand-in camera runs in this process, so it answers at this machine's addresses only.
     */
    private static boolean isThisMachine(String address) {
        try {
            InetAddress inet = InetAddress.getByName(address);
            return inet.isLoopbackAddress() || NetworkInterface.getByInetAddress(inet) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public void destroySession() throws InvalidSessionException {
        checkOpen();
        open = false;
        CameraDevice.get().endSession();
    }

    public boolean checkWifiConnection() {
        return open;
    }

    void checkOpen() throws InvalidSessionException {
        if (!open) {
            throw new InvalidSessionException("session to " + address + " is not open");
        }
    }

    public FileControl getFileControl() throws InvalidSessionException {
        checkOpen();
        return new FileControl(this);
    }

    public CameraControl getCameraControl() throws InvalidSessionException {
        checkOpen();
        return new CameraControl(this);
    }

    public PreviewControl getPreviewControl() throws InvalidSessionException {
        checkOpen();
        return new PreviewControl(this);
    }

    public MediaControl getMediaControl() throws InvalidSessionException {
        checkOpen();
        return new MediaControl(this);
    }

    public EventControl getEventControl() throws InvalidSessionException {
        checkOpen();
        return new EventControl(this);
    }

    public PropertyControl getPropertyControl() throws InvalidSessionException {
        checkOpen();
        return new PropertyControl(this);
    }
}
