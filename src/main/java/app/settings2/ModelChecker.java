/*
 * Reads the device's model-name property through the SDK session and, when it equals the expected
 * name, writes an app identifier to the same property. The callback gets true only when that write
 * reports success. The work runs on the calling thread, and any of the four caught SDK exceptions
 * leaves the result false.
 */
package app.settings2;

import exceptions.SdkCallException;
import exceptions.InvalidSessionException;
import exceptions.SdkStateException;
import exceptions.SdkResponseException;

import app.preview.SdkSession;
import app.log.AppLogger;

public class ModelChecker {
    private static ModelChecker instance;
    private ModelChecker() {
    }
    public static ModelChecker getInstance() {
        if (instance == null) {
            instance = new ModelChecker();
        }
        return instance;
    }
    public interface ModelCheckCallback {
        void onResult(boolean isValidModel);
    }
    public void checkModel(ModelCheckCallback callback) {
        boolean isValidModel = false;
        String model = null;
        try {
            // A null or different name leaves the result false and writes nothing.
            model = SdkSession.getInstance().getEventControl().getStringProperty(0xD823); //55331
            if (model != null && model.equals("Lamborghini Eye")) {
                isValidModel = SdkSession.getInstance().getEventControl().setStringProperty(0xD823, "LamborghiniEye_APP");//55331
                AppLogger.error("Check Model Name : " + isValidModel);
            }
        } catch (InvalidSessionException e) {
            e.printStackTrace();
        } catch (SdkCallException e) {
            e.printStackTrace();
        } catch (SdkStateException e) {
            e.printStackTrace();
        } catch (SdkResponseException e) {
            e.printStackTrace();
        }
        // Reached after success and after any of the caught SDK exceptions; a null callback skips
        // the report.
        if (callback != null) {
            callback.onResult(isValidModel);
        }
    }
}
