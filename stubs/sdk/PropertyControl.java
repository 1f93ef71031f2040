package sdk;

import exceptions.InvalidSessionException;
import exceptions.SdkCallException;
import exceptions.SdkResponseException;
import exceptions.SdkStateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): reads and writes the camera's
 * properties. A property never set reads as 0 or as an empty string; the unit tag is not used.
 */
public class PropertyControl {
    private final CoreSession session;

    PropertyControl(CoreSession session) {
        this.session = session;
    }

    public int getIntProperty(int code, int unitTag) throws InvalidSessionException, SdkCallException, SdkResponseException, SdkStateException {
        return session.device().getInt(code);
    }

    public boolean setIntProperty(int code, int value) throws InvalidSessionException, SdkCallException, SdkResponseException, SdkStateException {
        session.device().setInt(code, value);
        return true;
    }

    public String getStringProperty(int code) throws InvalidSessionException, SdkCallException, SdkResponseException, SdkStateException {
        return session.device().getString(code);
    }

    public String getIndexedStringProperty(int code, int unitTag) throws InvalidSessionException, SdkCallException, SdkResponseException, SdkStateException {
        return getStringProperty(code);
    }

    public boolean setStringProperty(int code, String value) throws InvalidSessionException, SdkCallException, SdkResponseException, SdkStateException {
        CameraDevice camera = session.device();
        if (value == null) {
            throw new SdkResponseException("no value for property " + code);
        }
        camera.setString(code, value);
        return true;
    }

    /**
     * The logged-data property answers the next block of the file selected before; any other
     * answers the comma-separated items of its value.
     */
    public List getListProperty(int code) throws InvalidSessionException, SdkCallException, SdkResponseException, SdkStateException {
        CameraDevice camera = session.device();
        if (code == CameraDevice.PROPERTY_USERDATA_BLOCK) {
            return camera.nextUserdataBlock();
        }
        String value = camera.getString(code);
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    public String getSdkVersion() throws InvalidSessionException {
        return session.device().getFirmware();
    }
}
