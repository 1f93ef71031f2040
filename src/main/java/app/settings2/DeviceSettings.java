/*
 * Routes each device setting either to a numbered property on the SDK session's property
 * controller or to a named key in the ApiClient settings store. The choice is made on every call
 * from BlackboxManager.getModelId(). A typical accessor re-reads the model id, does one read or
 * write, logs the outcome under LOG_TAG and returns it. Several store getters convert stored
 * values into another numbering, and only some setters convert back. Some methods call the SDK
 * without checking the model, others only forward a listener to an ApiClient request, and
 * getModeChannel also writes the shared CarFinderService.busy flag. The session helpers at the end
 * check, prepare and tear down the SDK connection.
 */
package app.settings2;

import app.device.DeviceUtils;

import app.calverel.HttpRequester;

import app.log.AppLogger;

import app.api.ApiClient;

import app.blackbox.BlackboxManager;

import app.preview.SdkSession;

import exceptions.InvalidSessionException;
import exceptions.SdkCallException;
import exceptions.SdkFormatException;
import exceptions.SdkNotAvailableException;
import exceptions.SdkResponseException;
import exceptions.SdkStateException;

import android.content.Context;
import android.text.TextUtils;

import app.listener.CameraEventListener;
import com.dorrabex.lamborghinieye.service.CarFinderService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes device settings through one of two back ends chosen by
 * BlackboxManager.getModelId(): the SDK session's property controller for TYPE_SDK, and the ApiClient
 * settings store for TYPE_API. Getters return their initial value when an SDK read fails. Setters
 * return false on an SDK failure, while store writes report true.
 */
public class DeviceSettings {

    /**
     * Tag passed to every AppLogger.debugWithTag call in this class, so all of its log lines can
     * be filtered together.
     */
    private static final String LOG_TAG = "t2.a";

    // Device types reported by BlackboxManager.getModelId()
    private static final int TYPE_SDK = 1279412529;
    /**
     * Both constants are compared with BlackboxManager.getModelId(). A type matching neither leaves
     * getters at their initial value and makes the else-if setters return false.
     */
    private static final int TYPE_API = 1094863412;

    /**
     * Lazily created by getInstance and then kept for the life of the process, together with the
     * context it captured.
     */
    private static DeviceSettings instance;
    /**
     * Used only to reach the ApiClient and SettingsManager singletons; the SDK paths never read
     * it.
     */
    private Context context;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private DeviceSettings(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is stored. A later call with a different context gets
     * the existing instance and its argument is ignored.
     */
    public static DeviceSettings getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSettings(context);
        }
        return instance;
    }

    /**
     * For TYPE_SDK this reads property 55081 and also catches NullPointerException, so a missing
     * session or property controller counts as a failed read. For TYPE_API it reads wifi_op_mode
     * with fallback 0. Any other model returns the initial 0.
     */
    public int getMode() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55081, 2);
            } catch (NullPointerException | InvalidSessionException |
                    SdkCallException | SdkResponseException | SdkStateException e) {
                // Unlike most getters here, a failed read gives -1 rather than 0, so a failure
                // cannot be mistaken for a stored mode of 0.
                result = -1;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_op_mode", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "getMode : " + result);

        return result;
    }

    /**
     * Reads the store without checking the model id, so it answers from wifi_op_mode even on
     * TYPE_SDK. Only a stored 1 gives true; 0, 2 or a missing key (fallback 0) give false.
     */
    public boolean isStationMode() {
        int result = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_op_mode", 0);

        AppLogger.debugWithTag(LOG_TAG, "getStationMode : " + result);

        // Equivalent to result == 1; the ternary adds nothing.
        return (result == 1) ? true : false;
    }

    /**
     * On the SDK path a failed read leaves result at its initial 0, because the catch block only
     * prints the stack trace. On the API path the stored value is remapped after a
     * country-dependent fallback has been chosen.
     */
    public int getModeParking() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55042, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // Device value 0 is shown as 3, device value 3 is shown as 4
            int mode = 1;

            // The default value depends on the country of use
            String countryOfUse = SettingsManager.getInstance(context).getCountryOfUse();

            // The country checks run before the store read because their outcome is only the
            // fallback passed to getInt. A stored value always wins over it.
            if ("zh_HK".equals(countryOfUse)) {
                mode = 2;
            } else if ("es".equals(countryOfUse)) {
                mode = 3;
            }

            // Example: with country "zh_HK" and no stored key, mode becomes 2 and passes through
            // unchanged. With country "es" and no key it becomes 3, which the branch below turns
            // into 4.
            mode = ApiClient.getInstance(context).getSettingsStore().getInt("rec_parking_mode", mode);

            // The remap is the inverse of the one in setModeParking (3 to 0, 4 to 3), so a value
            // written and read back through this class returns unchanged. Stored 1 and 2, and any
            // other value, pass through as they are.
            if (mode == 0) {
                result = 3;
            } else if (mode == 3) {
                result = 4;
            } else {
                result = mode;
            }
        }

        // On the API path the logged value is the remapped one, not the raw stored number.
        AppLogger.debugWithTag(LOG_TAG, "getModeParking : " + result);

        return result;
    }

    /**
     * Same two-way pattern as getModeParking but with no remapping. The SDK reads property 55041
     * and the store reads rec_driving_mode with fallback 0. A failed SDK read keeps the initial 0.
     */
    public int getModeDriving() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55041, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("rec_driving_mode", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "getModeDriving : " + result);

        return result;
    }

    /**
     * Writes property 55046 without checking the model id, so it always goes through the SDK
     * session, whatever the model. Any of the four caught exceptions gives false.
     */
    public boolean setModeDrivingFrameRate(int value) {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getPropertyControl().setIntProperty(55046, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            result = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeDrivingFrameRate : " + value + ", result : " + result);

        return result;
    }

    /**
     * On TYPE_SDK the value goes to property 55042 unchanged. On TYPE_API 3 is stored as 0 and 4
     * as 3, the inverse of getModeParking; other values are stored as given.
     */
    public boolean setModeParking(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                // This untagged line is written before the SDK call, so it appears even when the
                // write then throws.
                AppLogger.debug("setModeParking 1.0 " + value);
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55042, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // Reassigning the parameter means the final log line reports the stored value.
            // Example: setModeParking(4) on TYPE_API stores 3 and logs "setModeParking : 3".
            if (value == 3)
                value = 0;
            else if (value == 4)
                value = 3;
            ApiClient.getInstance(context).getSettingsStore().put("rec_parking_mode", value);
            // Store writes are reported as successful without any check, so true here only means
            // the put was issued.
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeParking : " + value + ", result : " + result);

        return result;
    }

    /**
     * TYPE_SDK writes property 55041, the same one getModeDriving reads. TYPE_API stores
     * rec_driving_mode as given. Any other model returns false without writing.
     */
    public boolean setModeDriving(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55041, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getSettingsStore().put("rec_driving_mode", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeDriving : " + value + ", result : " + result);

        return result;
    }

    /**
     * Property 55050 on the SDK path, and rec_gsensor_lv_parking with fallback 3 on the store
     * path. A failed SDK read is reset to 0, and an unknown model also gives 0.
     */
    public int getModeParkingGsensor() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55050, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("rec_gsensor_lv_parking", 3);
        }

        AppLogger.debugWithTag(LOG_TAG, "getModeParkingGsensor : " + result);

        return result;
    }

    /**
     * Counterpart of getModeParkingGsensor on the same property and key, with no conversion in
     * either direction.
     */
    public boolean setModeParkingGsensor(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55050, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getSettingsStore().put("rec_gsensor_lv_parking", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeParkingGsensor : " + value + ", result : " + result);

        return result;
    }

    /**
     * Property 55048 on the SDK path, and rec_gsensor_lv_driving with fallback 2 on the store
     * path, so the driving and parking sensitivity levels have different fallbacks.
     */
    public int getModeDrivingGsensor() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55048, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("rec_gsensor_lv_driving", 2);
        }

        AppLogger.debugWithTag(LOG_TAG, "getModeDrivingGsensor : " + result);

        return result;
    }

    /**
     * Counterpart of getModeDrivingGsensor on property 55048 and key rec_gsensor_lv_driving, with
     * the value passed through unchanged.
     */
    public boolean setModeDrivingGsensor(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55048, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getSettingsStore().put("rec_gsensor_lv_driving", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeDrivingGsensor : " + value + ", result : " + result);

        return result;
    }

    /**
     * Property 55051 on the SDK path, and rec_radar_lv with fallback 3 on the store path. A failed
     * SDK read gives 0.
     */
    public int getModeRadar() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55051, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("rec_radar_lv", 3);
        }

        AppLogger.debugWithTag(LOG_TAG, "getModeRadar : " + result);

        return result;
    }

    /**
     * Counterpart of getModeRadar. TYPE_SDK reports the SDK result, TYPE_API reports true after
     * the put, and any other model reports false.
     */
    public boolean setModeRadar(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55051, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getSettingsStore().put("rec_radar_lv", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeRadar : " + value + ", result : " + result);

        return result;
    }

    /**
     * Only TYPE_API reads anything; TYPE_SDK and unknown models return the initial 1. A missing
     * key gives the fallback 0.
     */
    public int getModeRearRotate() {
        int result = 1;

        if (BlackboxManager.getModelId() == TYPE_API) {
            int rotate = ApiClient.getInstance(context).getSettingsStore().getInt("rec_cam_rotate_rear", 0);

            // A stored 3 is not passed on, so the result stays at 1. Example: stored 0 returns 0,
            // stored 2 returns 2, stored 3 returns 1.
            if (rotate != 3) {
                result = rotate;
            }
        }

        AppLogger.debugWithTag(LOG_TAG, "modeRearRotate : " + result);

        return result;
    }

    /**
     * Store only: on any model other than TYPE_API nothing is written and false is returned.
     */
    public boolean setModeRearRotate(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getSettingsStore().put("rec_cam_rotate_rear", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeRearRotate : " + value + ", result : " + result);

        return result;
    }

    /**
     * Unlike the else-if setters, the else branch takes every model that is not TYPE_SDK, so an
     * unknown model also writes wifi_op_mode and reports true. NullPointerException is caught
     * along with the SDK exceptions, as in getMode.
     */
    public boolean setMode(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55081, value);
            } catch (NullPointerException | InvalidSessionException | SdkCallException |
                    SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }

        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_op_mode", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setMode : " + value + " // " + result);

        return result;
    }

    /**
     * SDK-only write of property 55047, with no model check. A failure prints the stack trace and
     * returns false.
     */
    public boolean setModeDrivingRearSolution(int value) {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getPropertyControl().setIntProperty(55047, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            result = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeDrivingRearSolution : " + value + ", result : " + result);

        return result;
    }

    /**
     * SDK-only write of property 55045, with no model check. Property 55047 is the neighbouring
     * write in setModeDrivingRearSolution.
     */
    public boolean setModeDrivingFrontSolution(int value) {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getPropertyControl().setIntProperty(55045, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            result = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeDrivingFrontSolution : " + value + ", result : " + result);

        return result;
    }

    /**
     * SDK-only write of property 55093, which getLiveFrontOrRear reads back.
     */
    public boolean setLiveFrontOrRear(int value) {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getPropertyControl().setIntProperty(55093, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            result = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setLiveFrontOrRear : " + value + ", result : " + result);

        return result;
    }

    /**
     * SDK-only read of property 55093. A failure gives 0, so a failed read looks the same as a
     * device value of 0.
     */
    public int getLiveFrontOrRear() {
        int result = 0;

        try {
            result = SdkSession.getInstance().getPropertyControl().getIntProperty(55093, 2);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            result = 0;
        }

        AppLogger.debugWithTag(LOG_TAG, "getLiveFrontOrRear : " + result);

        return result;
    }

    /**
     * Starts at 1, which is returned unchanged for an unknown model and after any SDK failure.
     */
    public int getModeChannel() {
        int result = 1;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55094, 2);

                // busy becomes true exactly when the channel value is 0, and it is updated only
                // after a successful read. This path returns at once and skips the shared log line
                // below. If the read throws, result keeps its initial 1.
                CarFinderService.busy = (result == 0) ? true : false;

                // The device value is returned as it is, without logging
                return result;
            } catch (NullPointerException e) {
                // A missing session or controller is logged here, and result keeps its initial 1.
                // Control then falls through to the shared log line and returns 1.
                AppLogger.debugWithTag(LOG_TAG, "getModeChannel : " + "NullPointerException");
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // The store path swaps 0 and 1 after reading. Example: a missing key gives fallback 0,
            // which is returned as 1; a stored 1 returns 0; a stored 2 returns 2.
            result = ApiClient.getInstance(context).getSettingsStore().getInt("rec_cam_channel", 0);

            if (result == 0) {
                result = 1;
            } else if (result == 1) {
                result = 0;
            }
        }

        AppLogger.debugWithTag(LOG_TAG, "getModeChannel : " + result);

        return result;
    }

    /**
     * Writes the value as given in both branches; the 0/1 swap happens only when getModeChannel
     * reads the store.
     */
    public boolean setModeChannel(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55094, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getSettingsStore().put("rec_cam_channel", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeChannel : " + value + ", result : " + result);

        return result;
    }

    /**
     * For TYPE_SDK the device is queried only when BlackboxManager's connection state is 1. In any
     * other state the speed comes from SettingsManager's overlay data instead of the device.
     */
    public int getOverlaySpeed() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            if (BlackboxManager.getInstance().getConnectionState() != 1) {
                result = SettingsManager.getInstance(context).getOverlayData().getSpeed();
            } else {
                try {
                    result = SdkSession.getInstance().getPropertyControl().getIntProperty(55061, 2);
                } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                        SdkStateException e) {
                    // Only the connected SDK path can fail; the catch resets the result to 0.
                    e.printStackTrace();
                    result = 0;
                }
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("ovl_speed_unit", 1);

            // The store path swaps 0 and 1. Example: a missing key gives fallback 1, which is
            // returned as 0; a stored 0 returns 1; other values pass through.
            if (result == 1) {
                result = 0;
            } else if (result == 0) {
                result = 1;
            }
        }

        AppLogger.debugWithTag(LOG_TAG, "getOverlaySpeed : " + result);

        return result;
    }

    /**
     * Every model other than TYPE_SDK writes ovl_speed_unit and returns true. The value is stored
     * unswapped, while getOverlaySpeed swaps 0 and 1 when reading it.
     */
    public boolean setOverlaySpeedUnit(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55061, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("ovl_speed_unit", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setOverlaySpeed : " + value + ", result : " + result);

        return result;
    }

    /**
     * The SDK path reads property 55057, and a failure gives 0. The store path derives the date
     * flag from ovl_date_time, one key that getOverlayTimeMode also reads.
     */
    public int getOverlayDate() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55057, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            int dateTime = ApiClient.getInstance(context).getSettingsStore().getInt("ovl_date_time", 1);

            // Stored 1 or 2 gives 0 and anything else gives 1. Example: a missing key gives
            // fallback 1 and returns 0, while a stored 3 returns 1.
            if (dateTime != 1 && dateTime != 2) {
                result = 1;
            } else {
                result = 0;
            }

            // This log line is inside the API branch, so the SDK and unknown-model paths return
            // without logging.
            AppLogger.debugWithTag(LOG_TAG, dateTime + " getOverlayDate : " + result);
        }
        return result;
    }

    /**
     * Non-SDK models write the value straight into ovl_date_time. That key is also the input to
     * getOverlayTimeMode, so this call changes what both getters report.
     */
    public boolean setOverlayDate(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55057, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("ovl_date_time", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setOverlayDate : " + value + ", result : " + result);

        return result;
    }

    /**
     * The SDK path reads property 55058. The store path uses the same ovl_date_time key as
     * getOverlayDate, but 1 and 3 give 0 here. Combined example: stored 1 gives date 0 and time 0;
     * 2 gives date 0 and time 1; 3 gives date 1 and time 0; 0 gives 1 for both.
     */
    public int getOverlayTimeMode() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55058, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            int dateTime = ApiClient.getInstance(context).getSettingsStore().getInt("ovl_date_time", 1);

            if (dateTime != 1 && dateTime != 3) {
                result = 1;
            } else {
                result = 0;
            }

            // As in getOverlayDate, only the API branch logs.
            AppLogger.debugWithTag(LOG_TAG, dateTime + "getOverlayTime : " + result);
        }
        return result;
    }

    /**
     * SDK-only write of property 55058, with no model check and no store branch, so a store-based
     * model cannot change the time flag through this method.
     */
    public boolean setOverlayTime(int value) {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getPropertyControl().setIntProperty(55058, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            result = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setOverlayTime : " + value + ", result : " + result);

        return result;
    }

    /**
     * Property 55059 on the SDK path. On the store path the boolean ovl_position with fallback
     * true is turned into an int, so a missing key gives 0.
     */
    public int getOverlayLocation() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55059, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            boolean isOn = ApiClient.getInstance(context).getSettingsStore().getBoolean("ovl_position", true);

            // on : 0 (true)
            // off : 1 (false)
            result = (isOn) ? 0 : 1;
        }

        AppLogger.debugWithTag(LOG_TAG, "getOverlayLocation : " + result);

        return result;
    }

    /**
     * On non-SDK models the int is turned into a boolean: only 1 stores true, and any other value
     * stores false.
     */
    public boolean setOverlayLocation(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55059, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("ovl_position", (value == 1));
            result = true;
        }

        // This log line carries the label setOverlaySpeed, so trace this method by that text.
        AppLogger.debugWithTag(LOG_TAG, "setOverlaySpeed : " + value + ", result : " + result);

        return result;
    }

    /**
     * Property 55054 on the SDK path, and speaker_volume with fallback 3 on the store path; the
     * value is not converted.
     */
    public int getSystemSpeaker() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55054, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("speaker_volume", 3);
        }

        AppLogger.debugWithTag(LOG_TAG, "getSystemSpeaker : " + result);

        return result;
    }

    /**
     * Non-SDK models, including unknown ones, store speaker_volume as given and report true.
     */
    public boolean setSystemSpeaker(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55054, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("speaker_volume", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSystemSpeaker : " + value + ", result : " + result);

        return result;
    }

    /**
     * Property 55053 on the SDK path. The store path builds a country-dependent fallback and then
     * inverts the stored boolean.
     */
    public int getSystemMIC() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55053, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            String countryOfUse = SettingsManager.getInstance(context).getCountryOfUse();
            // Start from 0 so that the empty branch for "de" and "ja" leaves the fallback flag
            // off.
            result = 0;

            // de, ja는 기본값이 false
            if ("de".equals(countryOfUse) || "ja".equals(countryOfUse)) {

            } else {
                result = 1;
            }

            // The fallback is true everywhere except "de" and "ja". The variable result is used first
            // as that fallback flag and then as the result.
            boolean isOn = ApiClient.getInstance(context).getSettingsStore().getBoolean("dp_audio_rec", (result == 1));

            // Inversion: recording on gives 0 and off gives 1. Example: country "de" with no
            // stored key gives fallback false and returns 1, while any other country with no key
            // returns 0.
            result = 0;

            if (!isOn) {
                result = 1;
            }
        }

        AppLogger.debugWithTag(LOG_TAG, "getSystemMIC : " + result);

        return result;
    }

    /**
     * Non-SDK models store dp_audio_rec as true only for value 1; any other value stores false.
     */
    public boolean setSystemMIC(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55053, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("dp_audio_rec", (value == 1));
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSystemMIC : " + value + ", result : " + result);

        return result;
    }


    /**
     * Property 55064 on the SDK path. On the store path security_led (fallback true) is inverted:
     * true or a missing key gives 0, and false gives 1.
     */
    public int getSystemLED() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55064, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            boolean isOn = ApiClient.getInstance(context).getSettingsStore().getBoolean("security_led", true);

            result = !isOn ? 1 : 0;
        }

        AppLogger.debugWithTag(LOG_TAG, "getSystemLED : " + result);

        return result;
    }

    /**
     * Non-SDK models store security_led as value == 1, so only 1 turns it on.
     */
    public boolean setSystemLED(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55064, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("security_led", (value == 1));
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSystemLED : " + value + ", result : " + result);

        return result;
    }

    /**
     * Property 55052 on the SDK path. On the store path, position_system equal to 1 (also the
     * fallback) gives 0, and any other stored number gives 1.
     */
    public int getSystemGPS() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55052, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("position_system", 1) != 1 ? 1 : 0;
        }

        AppLogger.debugWithTag(LOG_TAG, "getSystemGPS : " + result);

        return result;
    }

    /**
     * Non-SDK models store the raw value in position_system, and the getters apply the 1-to-0
     * mapping when reading it.
     */
    public boolean setSystemGPS(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55052, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("position_system", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSystemGPS : " + value + ", result : " + result);

        return result;
    }

    /**
     * Uses the SDK file controller rather than the property controller and runs on any model.
     * SdkFormatException is caught in place of SdkStateException, and every failure returns false.
     */
    public boolean startFormatSDCard() {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getFileControl().formatSdCard();
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkFormatException e) {
            e.printStackTrace();
            result = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "startFormatSDCard : " + result);

        return result;
    }

    /**
     * Writes 0 to property 55088. On failure it returns false at once, so the log line below runs
     * only when the call completes.
     */
    public boolean startSettingSession() {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getPropertyControl().setIntProperty(55088, 0);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            return false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSetSettingStart : " + result);

        return result;
    }

    /**
     * SDK-only write of string property 55308; the path is also echoed to the log.
     */
    public boolean setPathForUserdata(String path) {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getPropertyControl().setStringProperty(55308, path);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            result = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setPathForUserdata : " + path + ", result : " + result);

        return result;
    }

    /**
     * Reads element 1 of indexed string property 55309. Failure gives an empty string, which
     * callers cannot tell apart from an empty value.
     */
    public String getLiveUserData() {

        String result = "";

        try {
            result = SdkSession.getInstance().getPropertyControl().getIndexedStringProperty(55309, 1);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            result = "";
        }

        AppLogger.debugWithTag(LOG_TAG, "getLiveUserData : " + result);

        return result;
    }

    /**
     * Property 55083 on the SDK path. The else branch reads wifi_sta_sec_mode for every other
     * model, unknown ones included.
     */
    public int getSTSecurity() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55083, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_sta_sec_mode", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "getSTSecurity : " + result);

        return result;
    }

    /**
     * Counterpart of getSTSecurity; every model that is not TYPE_SDK stores wifi_sta_sec_mode and
     * reports true.
     */
    public boolean setSTSecurity(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55083, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_sta_sec_mode", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSTSecurity : " + value + ", result : " + result);

        return result;
    }

    /**
     * String property 55303 on the SDK path, and wifi_sta_ssid on the store path. A stored value
     * equal to the literal compared below is replaced by a fixed display name before it is
     * returned.
     */
    public String getSTSSID() {
        String result = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getStringProperty(55303);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getString("wifi_sta_ssid");

            if (result.equals("CARCAM2_STA")) {
                result = "Carcam HotSpot";
            }
        }

        AppLogger.debugWithTag(LOG_TAG, "getSTSSID : " + result);

        return result;
    }

    /**
     * Non-SDK models write both wifi_sta_ssid and last_connected_ssid, so getLastConnectedSSID
     * reflects the new value at once.
     */
    public boolean setSTSSID(String value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setStringProperty(55303, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }

            // Only an SSID accepted by the device is remembered as the last connected one
            if (result) {
                ApiClient.getInstance(context).getSettingsStore().put("last_connected_ssid", value);
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_sta_ssid", value);

            ApiClient.getInstance(context).getSettingsStore().put("last_connected_ssid", value);

            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSTSecurity : " + value + ", result : " + result);

        return result;
    }

    /**
     * Property 55304 on the SDK path and wifi_sta_password on the store path. The log line masks
     * the value.
     */
    public String getSTPassword() {
        String result = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getStringProperty(55304);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getString("wifi_sta_password");
        }

        AppLogger.debugWithTag(LOG_TAG, "getSTPassword : ****");

        return result;
    }

    /**
     * Same two-step pattern as setSTSSID: on TYPE_SDK, last_connected_pass is updated only after
     * the device accepts the password; other models write both keys and report true.
     */
    public boolean setSTPassword(String value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setStringProperty(55304, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }

            if (result) {
                ApiClient.getInstance(context).getSettingsStore().put("last_connected_pass", value);
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_sta_password", value);

            ApiClient.getInstance(context).getSettingsStore().put("last_connected_pass", value);

            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSTPassword : ****, result : " + result);

        return result;
    }

    /**
     * Store only, with key wifi_sta_band and fallback 0. TYPE_SDK and unknown models return 0
     * without reading.
     */
    public int getSTBandSpeed() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_sta_band", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "getSTBandSpeed : " + result);

        return result;
    }

    /**
     * The fixed fallback applies both to non-API models and to a missing def_wifi_sta_ssid key, so
     * a non-empty name is returned whenever the store yields none.
     */
    public String getSTSSIDDefault() {
        String result = "Carcam HotSpot";

        if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getStringOrDefault("def_wifi_sta_ssid", "Carcam HotSpot");
        }

        AppLogger.debugWithTag(LOG_TAG, "getSTSSIDDefault : " + result);

        return result;
    }

    /**
     * Reads position_system without checking the model id and applies the same mapping as the
     * store path of getSystemGPS: 1 gives 0 and anything else gives 1. The initial 1 is always
     * overwritten.
     */
    public int getSystemGpsState() {
        int result = 1;

        result = ApiClient.getInstance(context).getSettingsStore().getInt("position_system", 1);

        if (result == 1) result = 0;
        else result = 1;

        AppLogger.debugWithTag(LOG_TAG, "getSystemGPS : " + result);

        return result;
    }

    /**
     * Raw List from list property 55096. On failure the empty list created here is returned, so
     * callers need not check for null on that path. The log omits the contents.
     */
    public List getStreamingUserData() {
        List result = new ArrayList<>();

        try {
            result = SdkSession.getInstance().getPropertyControl().getListProperty(55096);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
        }

        AppLogger.debugWithTag(LOG_TAG, "getStreamingUserData : ");

        return result;
    }

    /**
     * SDK-only read of property 55073 with no model check. A failure gives 0.
     */
    public int getFactorySet() {
        int result = 0;

        try {
            result = SdkSession.getInstance().getPropertyControl().getIntProperty(55073, 2);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            result = 0;
        }

        AppLogger.debugWithTag(LOG_TAG, "getFactorySet : " + result);

        return result;
    }

    /**
     * String property 55310 on the SDK path and micom_version on the store path. Unknown models
     * return an empty string.
     */
    public String getMicomVersion() {
        String result = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getStringProperty(55310);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getString("micom_version");
        }

        AppLogger.debugWithTag(LOG_TAG, "getMicomVersion : " + result);

        return result;
    }

    /**
     * Store only and read on every model, so on TYPE_SDK it returns whatever the store last held.
     */
    public String getBootLoaderVersion() {
        String result = ApiClient.getInstance(context).getSettingsStore().getString("bootloader_version");

        AppLogger.debugWithTag(LOG_TAG, "getBootLoaderVersion : " + result);

        return result;
    }

    /**
     * Starts as the string "Error", which stays for unknown models. It also replaces the result
     * when any exception, not only the SDK ones, escapes getSdkVersion.
     */
    public String getUTRVersion() {
        String result = "Error";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getSdkVersion();
            } catch (Exception e) {
                e.printStackTrace();
                result = "Error";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getString("fw_version");
        }

        AppLogger.debugWithTag(LOG_TAG, "getUTRVersion : " + result);

        return result;
    }

    /**
     * String property 55311 on the SDK path and radar_front_version on the store path.
     */
    public String getRadarVersion() {
        String result = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getStringProperty(55311);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getString("radar_front_version");
        }

        AppLogger.debugWithTag(LOG_TAG, "getRadarVersion : " + result);

        return result;
    }

    /**
     * Store only, with no model check; the initial empty string is always overwritten by
     * getString.
     */
    public String getRearRadarVersion() {
        String result = "";

        result = ApiClient.getInstance(context).getSettingsStore().getString("radar_rear_version");
        AppLogger.debugWithTag(LOG_TAG, "getRearRadarVersion : " + result);

        return result;
    }

    /**
     * String property 55301 on the SDK path and wifi_ap_ssid on the store path. A failure or an
     * unknown model gives an empty string.
     */
    public String getAPSSID() {
        String result = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getStringProperty(55301);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getString("wifi_ap_ssid");
        }

        AppLogger.debugWithTag(LOG_TAG, "getAPSSID : " + result);

        return result;
    }

    /**
     * On TYPE_SDK the last_connected_ssid update sits inside the try, so it happens only when the
     * device returns true. A thrown exception leaves result false.
     */
    public boolean setAPSSID(String value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setStringProperty(55301, value);

                if (result) {
                    ApiClient.getInstance(context).getSettingsStore().put("last_connected_ssid", value);
                }
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_ap_ssid", value);

            ApiClient.getInstance(context).getSettingsStore().put("last_connected_ssid", value);

            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setAPSSID : " + value + ", result : " + result);

        return result;
    }

    /**
     * Judges by last_connected_ssid, which setAPSSID and setSTSSID both write, not by the device's
     * current AP name. Empty or null gives true, as does the literal compared below. Example:
     * after setAPSSID("Home") succeeds, this returns false.
     */
    public boolean isDefaultSSID() {
        String ssid = getLastConnectedSSID();

        boolean result = TextUtils.isEmpty(ssid) || "Carcam".equals(ssid);

        AppLogger.debugWithTag(LOG_TAG, "isDefaultSSID : " + result);

        return result;
    }

    /**
     * Fixed fallback for non-API models and for a missing def_wifi_ap_ssid key. The same literal
     * is what isDefaultSSID compares against.
     */
    public String getAPSSIDDefault() {
        String result = "Carcam";

        if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getStringOrDefault("def_wifi_ap_ssid", "Carcam");
        }

        AppLogger.debugWithTag(LOG_TAG, "getAPSSIDDefault : " + result);

        return result;
    }

    /**
     * Property 55302 on the SDK path and wifi_ap_password on the store path. The log line masks
     * the value.
     */
    public String getAPPassword() {
        String result = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getStringProperty(55302);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getString("wifi_ap_password");
        }

        AppLogger.debugWithTag(LOG_TAG, "getAPPassword : ****");

        return result;
    }

    /**
     * Same two-step pattern as setSTPassword, sharing the last_connected_pass key, so the most
     * recent successful password write from either method wins.
     */
    public boolean setAPPassword(String value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setStringProperty(55302, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }

            if (result) {
                ApiClient.getInstance(context).getSettingsStore().put("last_connected_pass", value);
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_ap_password", value);
            ApiClient.getInstance(context).getSettingsStore().put("last_connected_pass", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setAPPassword : ****, result : " + result);

        return result;
    }

    /**
     * Sends a setRecording request with false through the ApiClient API on any model; the listener
     * receives that request's response. Nothing is stored in this class.
     */
    public void registerEventListener(HttpRequester.ResponseListener listener) {
        ApiClient.getInstance(context).getApi().setRecording(false, listener);
    }

    /**
     * Store only, with key wifi_ap_band and fallback 1. Non-API models return 0 without reading.
     */
    public int getAPBandSpeed() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_ap_band", 1);
        }

        AppLogger.debugWithTag(LOG_TAG, "getAPBandSpeed : " + result);

        return result;
    }

    /**
     * Property 55082 on the SDK path, and wifi_ap_sec_mode with fallback 2 on the store path.
     */
    public int getAPSecurity() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55082, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_ap_sec_mode", 2);
        }

        AppLogger.debugWithTag(LOG_TAG, "getAPSecurity : " + result);

        return result;
    }

    /**
     * Non-SDK models, unknown ones included, store wifi_ap_sec_mode and report true.
     */
    public boolean setAPSecurity(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55082, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_ap_sec_mode", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setAPSecurity : " + value + ", result : " + result);

        return result;
    }

    /**
     * Property 55091 on TYPE_SDK. Every other model stores the raw value under carfind and reports
     * true.
     */
    public boolean setCarFinderStatus(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55091, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("carfind", value);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setCarFinderStatus : " + value + " //  result : " + result);

        return result;
    }

    /**
     * On the store path a stored 1 gives 0 and anything else gives 1. Example: a missing key gives
     * fallback 0, which is returned as 1.
     */
    public int getCarFinderStatus() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55091, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("carfind", 0) != 1 ? 1 : 0;
        }

        AppLogger.debugWithTag(LOG_TAG, "getCarFinderStatus : " + result);

        return result;
    }

    /**
     * Starts at true, so any model other than TYPE_SDK returns true without doing anything or
     * logging. TYPE_SDK writes 1 to property 55092, and NullPointerException is caught too.
     */
    public boolean setCarfinderTransferComplete() {
        boolean result = true;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55092, 1);
            } catch (NullPointerException | InvalidSessionException | SdkCallException |
                    SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }

            AppLogger.debugWithTag(LOG_TAG, "setCarfinderTransferComplete : " + result);
        }

        return result;
    }

    /**
     * Property 55085 on TYPE_SDK. Unknown models return false without sending anything.
     */
    public boolean setLanguage(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55085, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // The request is sent with no listener, and true is returned without waiting for a
            // reply.
            ApiClient.getInstance(context).getApi().setLanguage(value, null);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setLanguage : " + value + ", result : " + result);

        return result;
    }

    /**
     * The SDK path catches every Exception, not just the SDK ones, so any failure gives 0. The
     * store path reads country with fallback 0.
     */
    public int getCountryCode() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55099, 2);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("country", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "Country code : " + result);

        return result;
    }

    /**
     * On TYPE_API the request is sent with no listener and the value is then cached under country,
     * which is where getCountryCode reads it. The method reports true without waiting for the
     * device.
     */
    public boolean setCountrySet(int value) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().setIntProperty(55099, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getApi().setCountry(value, null);

            ApiClient.getInstance(context).getSettingsStore().put("country", value);

            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setCountrySet : " + value + " // " + result);

        return result;
    }

    /**
     * The SDK path reads string property 20497 from the device. The API path never contacts the
     * device and returns the phone's current time in the same pattern that setDateTime sends to
     * the SDK.
     */
    public String getDateTime() {
        String result = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getStringProperty(20497);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = DeviceUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd'T'HHmmss.S");
        }

        AppLogger.debugWithTag(LOG_TAG, "getDateTime : " + result);

        return result;
    }

    /**
     * Sends the phone's current time, formatted with a different pattern for each back end. The
     * API request has no listener, so true only means it was issued.
     */
    public boolean setDateTime() {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                String dateTime = DeviceUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd'T'HHmmss.S");
                result = SdkSession.getInstance().getPropertyControl().setStringProperty(20497, dateTime);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // The pattern ends in a quoted literal Z followed by the zone pattern letter, so the
            // API string carries both.
            String dateTime = DeviceUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'Z");
            ApiClient.getInstance(context).getApi().setDateTime(dateTime, null);
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "result : " + result);

        return result;
    }

    /**
     * SDK-only write of 0 to property 55090. The catch only prints, so a failure returns the
     * initial false.
     */
    public boolean setFWUpdateStart() {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getPropertyControl().setIntProperty(55090, 0);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
        }

        AppLogger.debugWithTag(LOG_TAG, "setFWUpdateStart result : " + result);

        return result;
    }

    /**
     * Store-only write on every model, with no result. getUTRVersion reads this key back on
     * TYPE_API.
     */
    public void setFwVersion(String value) {
        ApiClient.getInstance(context).getSettingsStore().put("fw_version", value);
    }

    /**
     * Store-only write on every model; none of the getters here read daylight_saving.
     */
    public void setDaylightSaving(int value) {
        ApiClient.getInstance(context).getSettingsStore().put("daylight_saving", value);
    }

    /**
     * Store-only write of speed_alert on every model.
     */
    public void setSpeedAlert(int value) {
        ApiClient.getInstance(context).getSettingsStore().put("speed_alert", value);
    }

    /**
     * Store-only write of camera_alert on every model.
     */
    public void setCameraAlert(int value) {
        ApiClient.getInstance(context).getSettingsStore().put("camera_alert", value);
    }

    /**
     * Filled by setSTSSID and setAPSSID, and by the SDK paths only after the device accepted the
     * name. isDefaultSSID relies on it.
     */
    public String getLastConnectedSSID() {
        String result = ApiClient.getInstance(context).getSettingsStore().getString("last_connected_ssid");

        AppLogger.debugWithTag(LOG_TAG, "getLastConnectedSSID : " + result);

        return result;
    }

    /**
     * Filled by setSTPassword and setAPPassword under the same rules as last_connected_ssid. The
     * log masks the value.
     */
    public String getLastConnectedPASS() {
        String result = ApiClient.getInstance(context).getSettingsStore().getString("last_connected_pass");

        AppLogger.debugWithTag(LOG_TAG, "getLastConnectedPASS : ****");
        return result;
    }

    /**
     * Store-only read of open_code with fallback false, on every model.
     */
    public boolean isOpenMode() {
        boolean result = ApiClient.getInstance(context).getSettingsStore().getBoolean("open_code", false);
        AppLogger.debugWithTag(LOG_TAG, "isOpenMode : " + result);

        return result;
    }

    /**
     * Only TYPE_API reads gps_fixed_country; every other model gets false.
     */
    public boolean isGpsFixedCountry() {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getBoolean("gps_fixed_country", false);
        }

        AppLogger.debugWithTag(LOG_TAG, "getGpsFixedCountry : " + result);

        return result;
    }

    /**
     * Store-only read with fallback 9 and no log line, unlike the other getters.
     */
    public int getDefaultRecCamChannel() {
        int result = ApiClient.getInstance(context).getSettingsStore().getInt("default_rec_cam_channel", 9);

        return result;
    }

    /********************
     * Gallery Section
     *********************/
    public void queryFileInfo(HttpRequester.ResponseListener listener) {
        // Despite its name, this forwards the listener to the API's notifyAppTerminated request.
        ApiClient.getInstance(context).getApi().notifyAppTerminated(listener);
    }

    /**
     * Forwards the listener to the API's saveReport request.
     */
    public void queryFileList(HttpRequester.ResponseListener listener) {
        ApiClient.getInstance(context).getApi().saveReport(listener);
    }

    /**
     * Property 55075 on the SDK path. The store fallback is -1, so a missing gsensor_evt_count key
     * can be told apart from a count of 0, while an SDK failure gives 0.
     */
    public int getEventGshockCount() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55075, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("gsensor_evt_count", -1);
        }

        AppLogger.debugWithTag(LOG_TAG, "getEventGshockCount : " + result);

        return result;
    }

    /**
     * Property 55074 on the SDK path, and radar_evt_count with the same -1 fallback on the store
     * path.
     */
    public int getEventRadarCount() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55074, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("radar_evt_count", -1);
        }

        AppLogger.debugWithTag(LOG_TAG, "getEventRadarCount : " + result);

        return result;
    }

    /**
     * SDK-only write of 0 to property 55086; a failure leaves the initial false.
     */
    public boolean setGalleryEventStop() {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getPropertyControl().setIntProperty(55086, 0);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
        }

        AppLogger.debugWithTag(LOG_TAG, "setGalleryEventStop : " + result);

        return result;
    }

    /**
     * Registers the listener for event code 61445 with the SDK file controller. Either caught
     * exception gives false, and the listener may then not be registered.
     */
    public boolean setGalleryEventStartDone(CameraEventListener listener) {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getFileControl().registerEvent(61445, listener);
        } catch (InvalidSessionException e) {
            e.printStackTrace();
            result = false;
        } catch (SdkNotAvailableException e) {
            e.printStackTrace();
            result = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setGalleryEventStartDone : " + result);

        return result;
    }

    /**
     * Writes any integer property code through the SDK without checking the model. The log records
     * only the outcome, not the code or value.
     */
    public boolean setPropertyToSet(int code, int value) {
        boolean result = false;

        try {
            result = SdkSession.getInstance().getPropertyControl().setIntProperty(code, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            result = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setPropertyToSet : " + result);

        return result;
    }

    /**
     * Property 55097 on the SDK path and sdcard_storage with fallback 0 on the store path. A
     * failure or an unknown model gives 0.
     */
    public int getSDcardStoragePercent() {
        int result = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                result = SdkSession.getInstance().getPropertyControl().getIntProperty(55097, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                result = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = ApiClient.getInstance(context).getSettingsStore().getInt("sdcard_storage", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "getSDcardStoragePercent : " + result);

        return result;
    }

    /**
     * TYPE_SDK asks the session, and any exception counts as not connected. TYPE_API always
     * reports true, and unknown models report false.
     */
    public boolean checkWifiConnection(String ip) {
        boolean result = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                // The ip argument is not passed here; the session checks its own connection.
                result = SdkSession.getInstance().checkWifiConnection();
            } catch (Exception e) {
                result = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            result = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "checkWifiConnection " + result);

        return result;
    }

    /**
     * Starts at true, which TYPE_API and unknown models keep.
     */
    public boolean prepareSession(String ip) {
        boolean result = true;

        // Logs the requested address before any branch, so every call is traceable even when
        // nothing is prepared.
        AppLogger.debugWithTag(LOG_TAG, "ipipipipi : " + ip);

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            // checkWifiConnection re-checks the model and logs its own line. When it reports a
            // live connection, prepareSession2 is skipped and true is returned.
            if (!checkWifiConnection(ip)) {

                try {
                    // Any exception from preparing the session is turned into false.
                    result = SdkSession.getInstance().prepareSession2(ip);
                } catch (Exception e) {
                    result = false;
                }
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {

        }

        AppLogger.debugWithTag(LOG_TAG, "ip : " + ip + " prepareSession : " + result);

        return result;
    }

    /**
     * Asks the ApiClient API for the file list of the given path. The listener receives the
     * response, and nothing is returned here.
     */
    public void listDirectory(String path, HttpRequester.ResponseListener listener) {
        ApiClient.getInstance(context).getApi().requestFileList(path, listener);
    }

    /**
     * Passes the fixed path "ListAll" to the same request as listDirectory.
     */
    public void listAllFiles(HttpRequester.ResponseListener listener) {
        ApiClient.getInstance(context).getApi().requestFileList("ListAll", listener);
    }

    /**
     * Issues the same request as listDirectory with the same arguments.
     */
    public void loadDirectory(String path, HttpRequester.ResponseListener listener) {
        ApiClient.getInstance(context).getApi().requestFileList(path, listener);
    }

    /**
     * Only TYPE_SDK tears anything down, and every exception is caught and printed. The log line
     * runs for every model.
     */
    public void destroySession() {
        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                SdkSession.getInstance().destroySession();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
        }

        AppLogger.debugWithTag(LOG_TAG, "destroySession : ");
    }
}
