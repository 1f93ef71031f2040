package sdk;

import app.listener.CameraEventListener;

import exceptions.CameraSocketException;
import exceptions.DeviceException;
import exceptions.InvalidSessionException;
import exceptions.NotSupportedException;
import exceptions.SdkNotAvailableException;
import exceptions.SdkResponseException;
import exceptions.SdkStateException;
import exceptions.SdkTimeoutException;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): the camera's event listeners, on
 * its regular and its UTR channel, and the firmware upload.
 */
public class CameraControl {
    private final CoreSession session;

    CameraControl(CoreSession session) {
        this.session = session;
    }

    public boolean addEventListener(int eventId, CameraEventListener listener) throws SdkNotAvailableException, InvalidSessionException {
        session.device().addListener(false, eventId, listener);
        return true;
    }

    public boolean removeEventListener(int eventId, CameraEventListener listener) throws InvalidSessionException, SdkTimeoutException {
        return session.device().removeListener(false, eventId, listener);
    }

    public boolean addUtrListener(int eventId, CameraEventListener listener) throws SdkNotAvailableException, InvalidSessionException {
        session.device().addListener(true, eventId, listener);
        return true;
    }

    public boolean removeUtrListener(int eventId, CameraEventListener listener) throws InvalidSessionException, SdkTimeoutException {
        return session.device().removeListener(true, eventId, listener);
    }

    /**
     * Sends a firmware file to the camera, which then starts its update and says so by its
     * firmware-update event.
     */
    public boolean updateFirmware(String path) throws InvalidSessionException, CameraSocketException, SdkStateException,
            DeviceException, NotSupportedException, SdkTimeoutException, SdkResponseException {
        session.device().installFirmware(path);
        return true;
    }
}
