package sdk;

import exceptions.InvalidSessionException;
import exceptions.SdkCallException;
import exceptions.SdkResponseException;
import exceptions.SdkStateException;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): the property calls the app makes
 * through the event control, on the same properties as PropertyControl.
 */
public class EventControl {
    private final PropertyControl properties;

    EventControl(CoreSession session) {
        properties = new PropertyControl(session);
    }

    public String getStringProperty(int code) throws InvalidSessionException, SdkCallException, SdkResponseException, SdkStateException {
        return properties.getStringProperty(code);
    }

    public boolean setStringProperty(int code, String value) throws InvalidSessionException, SdkCallException, SdkResponseException, SdkStateException {
        return properties.setStringProperty(code, value);
    }

    public boolean setPropertyValue(int code, int value) throws InvalidSessionException, SdkCallException, SdkResponseException, SdkStateException {
        return properties.setIntProperty(code, value);
    }
}
