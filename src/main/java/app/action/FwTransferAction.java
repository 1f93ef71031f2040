package app.action;

import exceptions.CameraSocketException;
import exceptions.DeviceException;
import exceptions.InvalidSessionException;
import exceptions.NotSupportedException;
import exceptions.SdkResponseException;
import exceptions.SdkStateException;
import exceptions.SdkTimeoutException;

import sdk.CoreSession;

/**
 * Sends a firmware file to the camera over an open SDK session; the camera then starts its update.
 */
public class FwTransferAction {
    private static FwTransferAction instance;

    public static synchronized FwTransferAction getInstance() {
        if (instance == null) {
            instance = new FwTransferAction();
        }
        return instance;
    }

    public boolean transferFirmware(CoreSession session, String path) throws InvalidSessionException, CameraSocketException,
            SdkStateException, DeviceException, NotSupportedException, SdkTimeoutException, SdkResponseException {
        if (session == null) {
            throw new InvalidSessionException("no session");
        }
        return session.getCameraControl().updateFirmware(path);
    }
}
