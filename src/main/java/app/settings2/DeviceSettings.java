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

    private static final String LOG_TAG = "t2.a";

    // Device types reported by BlackboxManager.getModelId()
    private static final int TYPE_SDK = 1279412529;
    /**
     * Both constants are compared with BlackboxManager.getModelId(). A type matching neither leaves
     * getters at their initial value and makes the else-if setters return false.
     */
    private static final int TYPE_API = 1094863412;

    private static DeviceSettings instance;
    private Context context;

    private DeviceSettings(Context context) {
        this.context = context;
    }

    public static DeviceSettings getInstance(Context context) {
        // This is a lazy, unsynchronised singleton. The first caller's Context is kept in the
        // static field, and later calls ignore their argument.
        if (instance == null) {
            instance = new DeviceSettings(context);
        }
        return instance;
    }

    public int getMode() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55081, 2);
            } catch (NullPointerException | InvalidSessionException |
                    SdkCallException | SdkResponseException | SdkStateException e) {
                // Unlike the other getters, a failed SDK read gives -1 here, so callers can tell
                // it from a real 0. NullPointerException is caught together with the SDK errors.
                a = -1;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_op_mode", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "getMode : " + a);

        return a;
    }

    /**
     * Reads the store whatever getType() reports, and only 1 counts as station mode.
     */
    public boolean isStationMode() {
        int a = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_op_mode", 0);

        AppLogger.debugWithTag(LOG_TAG, "getStationMode : " + a);

        return (a == 1) ? true : false;
    }

    public int getModeParking() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55042, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // Device value 0 is shown as 3, device value 3 is shown as 4
            int mode = 1;

            // The default value depends on the country of use
            String countryOfUse = SettingsManager.getInstance(context).getCountryOfUse();

            // The country only picks the fallback passed to getInt. Once rec_parking_mode has a
            // stored value, the country no longer matters.
            if ("zh_HK".equals(countryOfUse)) {
                mode = 2;
            } else if ("es".equals(countryOfUse)) {
                mode = 3;
            }

            mode = ApiClient.getInstance(context).getSettingsStore().getInt("rec_parking_mode", mode);

            // Worked example: with nothing stored and country "es", the fallback 3 reads back as
            // 4. With "zh_HK" it reads as 2, and anywhere else as 1. A stored 0 becomes 3, so this
            // branch never returns 0, and a stored 4 also reads as 4.
            if (mode == 0) {
                a = 3;
            } else if (mode == 3) {
                a = 4;
            } else {
                a = mode;
            }
        }

        AppLogger.debugWithTag(LOG_TAG, "getModeParking : " + a);

        return a;
    }

    public int getModeDriving() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55041, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("rec_driving_mode", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "getModeDriving : " + a);

        return a;
    }

    /**
     * Goes to the SDK session whatever getType() reports; the setters for rear and front solution
     * and for live front or rear do the same.
     */
    public boolean setModeDrivingFrameRate(int value) {
        boolean a = false;

        try {
            a = SdkSession.getInstance().getPropertyControl().setIntProperty(55046, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            a = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeDrivingFrameRate : " + value + ", result : " + a);

        return a;
    }

    public boolean setModeParking(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                AppLogger.debug("setModeParking 1.0 " + value);
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55042, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // This is the inverse of the read mapping in getModeParking: 3 is stored as 0 and 4 as
            // 3, so setting 3 and reading it back gives 3 again. Other values are stored
            // unchanged. The log line below prints the converted value, not the caller's.
            if (value == 3)
                value = 0;
            else if (value == 4)
                value = 3;
            ApiClient.getInstance(context).getSettingsStore().put("rec_parking_mode", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeParking : " + value + ", result : " + a);

        return a;
    }

    public boolean setModeDriving(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55041, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getSettingsStore().put("rec_driving_mode", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeDriving : " + value + ", result : " + a);

        return a;
    }

    public int getModeParkingGsensor() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55050, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("rec_gsensor_lv_parking", 3);
        }

        AppLogger.debugWithTag(LOG_TAG, "getModeParkingGsensor : " + a);

        return a;
    }

    public boolean setModeParkingGsensor(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55050, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getSettingsStore().put("rec_gsensor_lv_parking", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeParkingGsensor : " + value + ", result : " + a);

        return a;
    }

    public int getModeDrivingGsensor() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55048, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("rec_gsensor_lv_driving", 2);
        }

        AppLogger.debugWithTag(LOG_TAG, "getModeDrivingGsensor : " + a);

        return a;
    }

    public boolean setModeDrivingGsensor(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55048, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getSettingsStore().put("rec_gsensor_lv_driving", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeDrivingGsensor : " + value + ", result : " + a);

        return a;
    }

    public int getModeRadar() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55051, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("rec_radar_lv", 3);
        }

        AppLogger.debugWithTag(LOG_TAG, "getModeRadar : " + a);

        return a;
    }

    public boolean setModeRadar(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55051, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getSettingsStore().put("rec_radar_lv", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeRadar : " + value + ", result : " + a);

        return a;
    }

    public int getModeRearRotate() {
        int a = 1;

        if (BlackboxManager.getModelId() == TYPE_API) {
            int rotate = ApiClient.getInstance(context).getSettingsStore().getInt("rec_cam_rotate_rear", 0);

            // A stored 3 is not passed on: it gives the initial 1, as do non-API types. The
            // fallback 0 passes through as 0.
            if (rotate != 3) {
                a = rotate;
            }
        }

        AppLogger.debugWithTag(LOG_TAG, "modeRearRotate : " + a);

        return a;
    }

    public boolean setModeRearRotate(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_API) {
            ApiClient.getInstance(context).getSettingsStore().put("rec_cam_rotate_rear", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeRearRotate : " + value + ", result : " + a);

        return a;
    }

    public boolean setMode(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55081, value);
            } catch (NullPointerException | InvalidSessionException | SdkCallException |
                    SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }

        } else {
            // This is a plain else, so any type other than TYPE_SDK, including an unrecognised
            // one, writes to the store and reports true. The other setters that end in a plain
            // else behave the same way.
            ApiClient.getInstance(context).getSettingsStore().put("wifi_op_mode", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setMode : " + value + " // " + a);

        return a;
    }

    public boolean setModeDrivingRearSolution(int value) {
        boolean a = false;

        try {
            a = SdkSession.getInstance().getPropertyControl().setIntProperty(55047, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            a = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeDrivingRearSolution : " + value + ", result : " + a);

        return a;
    }

    public boolean setModeDrivingFrontSolution(int value) {
        boolean a = false;

        try {
            a = SdkSession.getInstance().getPropertyControl().setIntProperty(55045, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            a = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeDrivingFrontSolution : " + value + ", result : " + a);

        return a;
    }

    public boolean setLiveFrontOrRear(int value) {
        boolean a = false;

        try {
            a = SdkSession.getInstance().getPropertyControl().setIntProperty(55093, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            a = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setLiveFrontOrRear : " + value + ", result : " + a);

        return a;
    }

    public int getLiveFrontOrRear() {
        int a = 0;

        try {
            a = SdkSession.getInstance().getPropertyControl().getIntProperty(55093, 2);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            a = 0;
        }

        AppLogger.debugWithTag(LOG_TAG, "getLiveFrontOrRear : " + a);

        return a;
    }

    public int getModeChannel() {
        int a = 1;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55094, 2);

                // busy becomes true exactly when the channel value is 0, and it is updated only
                // after a successful read. This path returns at once and skips the shared log line
                // below. If the read throws, a keeps its initial 1.
                CarFinderService.busy = (a == 0) ? true : false;

                // The device value is returned as it is, without logging
                return a;
            } catch (NullPointerException e) {
                // A NullPointerException is only logged, without a stack trace, and the method
                // falls through to return 1.
                AppLogger.debugWithTag(LOG_TAG, "getModeChannel : " + "NullPointerException");
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("rec_cam_channel", 0);

            // The store and the caller use 0 and 1 the other way round. A stored 0, which is also
            // the fallback, reads as 1, a stored 1 reads as 0, and any other value passes through.
            if (a == 0) {
                a = 1;
            } else if (a == 1) {
                a = 0;
            }
        }

        AppLogger.debugWithTag(LOG_TAG, "getModeChannel : " + a);

        return a;
    }

    public boolean setModeChannel(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55094, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // The value is written as given; the 0/1 swap exists only on the read side in
            // getModeChannel.
            ApiClient.getInstance(context).getSettingsStore().put("rec_cam_channel", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setModeChannel : " + value + ", result : " + a);

        return a;
    }

    public int getOverlaySpeed() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            // Unless the connection type is 1, the SDK branch returns the app's own speed-unit
            // display setting instead of asking the device.
            if (BlackboxManager.getInstance().getConnectionState() != 1) {
                a = SettingsManager.getInstance(context).getOverlayData().getSpeed();
            } else {
                try {
                    a = SdkSession.getInstance().getPropertyControl().getIntProperty(55061, 2);
                } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                        SdkStateException e) {
                    e.printStackTrace();
                    a = 0;
                }
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("ovl_speed_unit", 1);

            // A stored 1, the fallback, reads as 0 and a stored 0 as 1. setOverlaySpeedUnit writes
            // its value without this swap.
            if (a == 1) {
                a = 0;
            } else if (a == 0) {
                a = 1;
            }
        }

        AppLogger.debugWithTag(LOG_TAG, "getOverlaySpeed : " + a);

        return a;
    }

    public boolean setOverlaySpeedUnit(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55061, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("ovl_speed_unit", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setOverlaySpeed : " + value + ", result : " + a);

        return a;
    }

    public int getOverlayDate() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55057, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            int dateTime = ApiClient.getInstance(context).getSettingsStore().getInt("ovl_date_time", 1);

            // ovl_date_time holds both overlays in one value. Date reads as on (0) only for 1 or
            // 2, while getOverlayTimeMode treats 1 or 3 as on. So a stored 2 gives date 0 and time
            // 1, and the fallback 1 gives 0 for both.
            if (dateTime != 1 && dateTime != 2) {
                a = 1;
            } else {
                a = 0;
            }

            // Only the API branch logs here; the SDK result is returned without a log line.
            AppLogger.debugWithTag(LOG_TAG, dateTime + " getOverlayDate : " + a);
        }
        return a;
    }

    public boolean setOverlayDate(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55057, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else {
            // The caller's value goes straight into the shared ovl_date_time key, so it also
            // changes what getOverlayTimeMode reads.
            ApiClient.getInstance(context).getSettingsStore().put("ovl_date_time", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setOverlayDate : " + value + ", result : " + a);

        return a;
    }

    public int getOverlayTimeMode() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55058, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            int dateTime = ApiClient.getInstance(context).getSettingsStore().getInt("ovl_date_time", 1);

            // This reads the same key as getOverlayDate. A stored 3 gives time 0 and date 1.
            if (dateTime != 1 && dateTime != 3) {
                a = 1;
            } else {
                a = 0;
            }

            AppLogger.debugWithTag(LOG_TAG, dateTime + "getOverlayTime : " + a);
        }
        return a;
    }

    /**
     * Goes to the SDK session whatever getType() reports; there is no store branch for the time
     * overlay.
     */
    public boolean setOverlayTime(int value) {
        boolean a = false;

        try {
            a = SdkSession.getInstance().getPropertyControl().setIntProperty(55058, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            a = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setOverlayTime : " + value + ", result : " + a);

        return a;
    }

    public int getOverlayLocation() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55059, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // A stored true, which is also the fallback, reads as 0; false reads as 1.
            boolean isOn = ApiClient.getInstance(context).getSettingsStore().getBoolean("ovl_position", true);

            // on : 0 (true)
            // off : 1 (false)
            a = (isOn) ? 0 : 1;
        }

        AppLogger.debugWithTag(LOG_TAG, "getOverlayLocation : " + a);

        return a;
    }

    public boolean setOverlayLocation(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55059, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException |
                    SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else {
            // Stores true only for value 1, while getOverlayLocation reports true as 0, so a write
            // of 1 reads back as 0.
            ApiClient.getInstance(context).getSettingsStore().put("ovl_position", (value == 1));
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setOverlaySpeed : " + value + ", result : " + a);

        return a;
    }

    public int getSystemSpeaker() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55054, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("speaker_volume", 3);
        }

        AppLogger.debugWithTag(LOG_TAG, "getSystemSpeaker : " + a);

        return a;
    }

    public boolean setSystemSpeaker(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55054, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("speaker_volume", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSystemSpeaker : " + value + ", result : " + a);

        return a;
    }

    public int getSystemMIC() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55053, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            String countryOfUse = SettingsManager.getInstance(context).getCountryOfUse();
            a = 0;

            // de, ja는 기본값이 false
            if ("de".equals(countryOfUse) || "ja".equals(countryOfUse)) {

            } else {
                a = 1;
            }

            // The fallback is true everywhere except "de" and "ja". The variable a is used first
            // as that fallback flag and then as the result.
            boolean isOn = ApiClient.getInstance(context).getSettingsStore().getBoolean("dp_audio_rec", (a == 1));

            a = 0;

            // On reads as 0 and off as 1. For example, country "de" with nothing stored gives
            // false, so the method returns 1.
            if (!isOn) {
                a = 1;
            }
        }

        AppLogger.debugWithTag(LOG_TAG, "getSystemMIC : " + a);

        return a;
    }

    public boolean setSystemMIC(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55053, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else {
            // Stores true only for value 1, while the getter maps true to 0.
            ApiClient.getInstance(context).getSettingsStore().put("dp_audio_rec", (value == 1));
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSystemMIC : " + value + ", result : " + a);

        return a;
    }


    public int getSystemLED() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55064, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            boolean isOn = ApiClient.getInstance(context).getSettingsStore().getBoolean("security_led", true);

            // true, which is also the fallback, reads as 0, and false reads as 1.
            a = !isOn ? 1 : 0;
        }

        AppLogger.debugWithTag(LOG_TAG, "getSystemLED : " + a);

        return a;
    }

    public boolean setSystemLED(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55064, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else {
            // Stores true only for value 1.
            ApiClient.getInstance(context).getSettingsStore().put("security_led", (value == 1));
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSystemLED : " + value + ", result : " + a);

        return a;
    }

    public int getSystemGPS() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55052, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // A position_system value of 1, the fallback, reads as 0, and every other stored value
            // reads as 1. setSystemGPS stores the raw value.
            a = ApiClient.getInstance(context).getSettingsStore().getInt("position_system", 1) != 1 ? 1 : 0;
        }

        AppLogger.debugWithTag(LOG_TAG, "getSystemGPS : " + a);

        return a;
    }

    public boolean setSystemGPS(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55052, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("position_system", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSystemGPS : " + value + ", result : " + a);

        return a;
    }

    /**
     * Uses the SDK file controller for every type; a format error is caught like the other SDK
     * errors and gives false.
     */
    public boolean startFormatSDCard() {
        boolean a = false;

        try {
            a = SdkSession.getInstance().getFileControl().formatSdCard();
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkFormatException e) {
            e.printStackTrace();
            a = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "startFormatSDCard : " + a);

        return a;
    }

    public boolean startSettingSession() {
        boolean a = false;

        try {
            a = SdkSession.getInstance().getPropertyControl().setIntProperty(55088, 0);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            // Returns false without writing the log line below.
            return false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSetSettingStart : " + a);

        return a;
    }

    public boolean setPathForUserdata(String path) {
        boolean a = false;

        try {
            a = SdkSession.getInstance().getPropertyControl().setStringProperty(55308, path);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            a = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setPathForUserdata : " + path + ", result : " + a);

        return a;
    }

    public String getLiveUserData() {

        String a = "";

        try {
            // Reads index 1 of the indexed string property. A failure gives an empty string.
            a = SdkSession.getInstance().getPropertyControl().getIndexedStringProperty(55309, 1);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            a = "";
        }

        AppLogger.debugWithTag(LOG_TAG, "getLiveUserData : " + a);

        return a;
    }

    public int getSTSecurity() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55083, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_sta_sec_mode", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "getSTSecurity : " + a);

        return a;
    }

    public boolean setSTSecurity(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55083, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_sta_sec_mode", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSTSecurity : " + value + ", result : " + a);

        return a;
    }

    public String getSTSSID() {
        String a = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getStringProperty(55303);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getString("wifi_sta_ssid");

            // This one fixed stored SSID is returned as the same text that getSTSSIDDefault falls
            // back to.
            if (a.equals("CARCAM2_STA")) {
                a = "Carcam HotSpot";
            }
        }

        AppLogger.debugWithTag(LOG_TAG, "getSTSSID : " + a);

        return a;
    }

    public boolean setSTSSID(String value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setStringProperty(55303, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }

            // Only an SSID accepted by the device is remembered as the last connected one
            if (a) {
                ApiClient.getInstance(context).getSettingsStore().put("last_connected_ssid", value);
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_sta_ssid", value);

            ApiClient.getInstance(context).getSettingsStore().put("last_connected_ssid", value);

            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSTSecurity : " + value + ", result : " + a);

        return a;
    }

    public String getSTPassword() {
        String a = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getStringProperty(55304);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getString("wifi_sta_password");
        }

        // Password values are logged only as a mask, here and in every setter and getter that
        // handles one.
        AppLogger.debugWithTag(LOG_TAG, "getSTPassword : ****");

        return a;
    }

    public boolean setSTPassword(String value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setStringProperty(55304, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }

            // As with the SSID, the password is remembered only after the device accepted it.
            if (a) {
                ApiClient.getInstance(context).getSettingsStore().put("last_connected_pass", value);
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_sta_password", value);

            ApiClient.getInstance(context).getSettingsStore().put("last_connected_pass", value);

            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setSTPassword : ****, result : " + a);

        return a;
    }

    public int getSTBandSpeed() {
        int a = 0;

        // Only the API type has a stored band; other types get 0, while getAPBandSpeed uses a
        // fallback of 1.
        if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_sta_band", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "getSTBandSpeed : " + a);

        return a;
    }

    public String getSTSSIDDefault() {
        String a = "Carcam HotSpot";

        if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getStringOrDefault("def_wifi_sta_ssid", "Carcam HotSpot");
        }

        AppLogger.debugWithTag(LOG_TAG, "getSTSSIDDefault : " + a);

        return a;
    }

    public int getSystemGpsState() {
        int a = 1;

        // Reads the store whatever getType() reports, with the same mapping as the API branch of
        // getSystemGPS: 1 gives 0 and anything else gives 1. The log text is the same as
        // getSystemGPS.
        a = ApiClient.getInstance(context).getSettingsStore().getInt("position_system", 1);

        if (a == 1) a = 0;
        else a = 1;

        AppLogger.debugWithTag(LOG_TAG, "getSystemGPS : " + a);

        return a;
    }

    public List getStreamingUserData() {
        List a = new ArrayList<>();

        try {
            // On failure the empty list created above is returned; otherwise the controller's list
            // is handed back.
            a = SdkSession.getInstance().getPropertyControl().getListProperty(55096);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
        }

        AppLogger.debugWithTag(LOG_TAG, "getStreamingUserData : ");

        return a;
    }

    public int getFactorySet() {
        int a = 0;

        try {
            a = SdkSession.getInstance().getPropertyControl().getIntProperty(55073, 2);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            a = 0;
        }

        AppLogger.debugWithTag(LOG_TAG, "getFactorySet : " + a);

        return a;
    }

    public String getMicomVersion() {
        String a = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getStringProperty(55310);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getString("micom_version");
        }

        AppLogger.debugWithTag(LOG_TAG, "getMicomVersion : " + a);

        return a;
    }

    public String getBootLoaderVersion() {
        // Reads the store whatever getType() reports; getRearRadarVersion does the same.
        String a = ApiClient.getInstance(context).getSettingsStore().getString("bootloader_version");

        AppLogger.debugWithTag(LOG_TAG, "getBootLoaderVersion : " + a);

        return a;
    }

    /**
     * Any exception, not only the SDK ones, gives "Error". The API branch returns whatever
     * fw_version holds, which setFwVersion writes.
     */
    public String getUTRVersion() {
        String a = "Error";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getSdkVersion();
            } catch (Exception e) {
                e.printStackTrace();
                a = "Error";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getString("fw_version");
        }

        AppLogger.debugWithTag(LOG_TAG, "getUTRVersion : " + a);

        return a;
    }

    public String getRadarVersion() {
        String a = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getStringProperty(55311);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getString("radar_front_version");
        }

        AppLogger.debugWithTag(LOG_TAG, "getRadarVersion : " + a);

        return a;
    }

    public String getRearRadarVersion() {
        String a = "";

        a = ApiClient.getInstance(context).getSettingsStore().getString("radar_rear_version");
        AppLogger.debugWithTag(LOG_TAG, "getRearRadarVersion : " + a);

        return a;
    }

    public String getAPSSID() {
        String a = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getStringProperty(55301);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getString("wifi_ap_ssid");
        }

        AppLogger.debugWithTag(LOG_TAG, "getAPSSID : " + a);

        return a;
    }

    public boolean setAPSSID(String value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setStringProperty(55301, value);

                if (a) {
                    // The station and AP setters all write the same last_connected_ssid key, so
                    // the newest successful write wins.
                    ApiClient.getInstance(context).getSettingsStore().put("last_connected_ssid", value);
                }
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_ap_ssid", value);

            // The API branch records last_connected_ssid without any device result to check.
            ApiClient.getInstance(context).getSettingsStore().put("last_connected_ssid", value);

            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setAPSSID : " + value + ", result : " + a);

        return a;
    }

    public boolean isDefaultSSID() {
        String ssid = getLastConnectedSSID();

        // Null or empty counts as default, since TextUtils.isEmpty accepts null. The comparison
        // uses the literal rather than getAPSSIDDefault(), so a different def_wifi_ap_ssid in the
        // store is not treated as default.
        boolean a = TextUtils.isEmpty(ssid) || "Carcam".equals(ssid);

        AppLogger.debugWithTag(LOG_TAG, "isDefaultSSID : " + a);

        return a;
    }

    public String getAPSSIDDefault() {
        String a = "Carcam";

        if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getStringOrDefault("def_wifi_ap_ssid", "Carcam");
        }

        AppLogger.debugWithTag(LOG_TAG, "getAPSSIDDefault : " + a);

        return a;
    }

    public String getAPPassword() {
        String a = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getStringProperty(55302);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getString("wifi_ap_password");
        }

        AppLogger.debugWithTag(LOG_TAG, "getAPPassword : ****");

        return a;
    }

    public boolean setAPPassword(String value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setStringProperty(55302, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }

            if (a) {
                ApiClient.getInstance(context).getSettingsStore().put("last_connected_pass", value);
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_ap_password", value);
            ApiClient.getInstance(context).getSettingsStore().put("last_connected_pass", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setAPPassword : ****, result : " + a);

        return a;
    }

    public void registerEventListener(HttpRequester.ResponseListener listener) {
        ApiClient.getInstance(context).getApi().setRecording(false, listener);
    }

    public int getAPBandSpeed() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_ap_band", 1);
        }

        AppLogger.debugWithTag(LOG_TAG, "getAPBandSpeed : " + a);

        return a;
    }

    public int getAPSecurity() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55082, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("wifi_ap_sec_mode", 2);
        }

        AppLogger.debugWithTag(LOG_TAG, "getAPSecurity : " + a);

        return a;
    }

    public boolean setAPSecurity(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55082, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("wifi_ap_sec_mode", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setAPSecurity : " + value + ", result : " + a);

        return a;
    }

    public boolean setCarFinderStatus(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55091, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else {
            ApiClient.getInstance(context).getSettingsStore().put("carfind", value);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setCarFinderStatus : " + value + " //  result : " + a);

        return a;
    }

    public int getCarFinderStatus() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55091, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // A carfind value of 1 reads as 0. Any other value, including the fallback 0, reads as
            // 1. setCarFinderStatus stores its value as given.
            a = ApiClient.getInstance(context).getSettingsStore().getInt("carfind", 0) != 1 ? 1 : 0;
        }

        AppLogger.debugWithTag(LOG_TAG, "getCarFinderStatus : " + a);

        return a;
    }

    public boolean setCarfinderTransferComplete() {
        // a starts true, so non-SDK types return true without any call or log line.
        boolean a = true;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55092, 1);
            } catch (NullPointerException | InvalidSessionException | SdkCallException |
                    SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }

            AppLogger.debugWithTag(LOG_TAG, "setCarfinderTransferComplete : " + a);
        }

        return a;
    }

    public boolean setLanguage(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55085, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // The request is sent with no listener, and true is returned without waiting for a
            // reply.
            ApiClient.getInstance(context).getApi().setLanguage(value, null);
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setLanguage : " + value + ", result : " + a);

        return a;
    }

    public int getCountryCode() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55099, 2);
            } catch (Exception e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("country", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "Country code : " + a);

        return a;
    }

    public boolean setCountrySet(int value) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().setIntProperty(55099, value);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // The request is sent with no listener. The local country value is then updated and
            // true returned without waiting for a reply.
            ApiClient.getInstance(context).getApi().setCountry(value, null);

            ApiClient.getInstance(context).getSettingsStore().put("country", value);

            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "setCountrySet : " + value + " // " + a);

        return a;
    }

    public String getDateTime() {
        String a = "";

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getStringProperty(20497);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = "";
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // The API branch returns the phone's clock, not a value read from the device.
            a = DeviceUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd'T'HHmmss.S");
        }

        AppLogger.debugWithTag(LOG_TAG, "getDateTime : " + a);

        return a;
    }

    public boolean setDateTime() {
        boolean b = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                String a = DeviceUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd'T'HHmmss.S");
                b = SdkSession.getInstance().getPropertyControl().setStringProperty(20497, a);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                b = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // The API branch sends a different pattern from the SDK branch above: separated
            // fields, three-digit milliseconds, and a quoted Z followed by the zone offset.
            String a = DeviceUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'Z");
            ApiClient.getInstance(context).getApi().setDateTime(a, null);
            b = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "result : " + b);

        return b;
    }

    public boolean setFWUpdateStart() {
        boolean a = false;

        try {
            a = SdkSession.getInstance().getPropertyControl().setIntProperty(55090, 0);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
        }

        AppLogger.debugWithTag(LOG_TAG, "setFWUpdateStart result : " + a);

        return a;
    }

    /**
     * This is the value that the API branch of getUTRVersion returns.
     */
    public void setFwVersion(String value) {
        ApiClient.getInstance(context).getSettingsStore().put("fw_version", value);
    }

    public void setDaylightSaving(int value) {
        ApiClient.getInstance(context).getSettingsStore().put("daylight_saving", value);
    }

    public void setSpeedAlert(int value) {
        ApiClient.getInstance(context).getSettingsStore().put("speed_alert", value);
    }

    public void setCameraAlert(int value) {
        ApiClient.getInstance(context).getSettingsStore().put("camera_alert", value);
    }

    public String getLastConnectedSSID() {
        String a = ApiClient.getInstance(context).getSettingsStore().getString("last_connected_ssid");

        AppLogger.debugWithTag(LOG_TAG, "getLastConnectedSSID : " + a);

        return a;
    }

    public String getLastConnectedPASS() {
        String a = ApiClient.getInstance(context).getSettingsStore().getString("last_connected_pass");

        AppLogger.debugWithTag(LOG_TAG, "getLastConnectedPASS : ****");
        return a;
    }

    public boolean isOpenMode() {
        // Reads the store whatever getType() reports.
        boolean a = ApiClient.getInstance(context).getSettingsStore().getBoolean("open_code", false);
        AppLogger.debugWithTag(LOG_TAG, "isOpenMode : " + a);

        return a;
    }

    public boolean isGpsFixedCountry() {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getBoolean("gps_fixed_country", false);
        }

        AppLogger.debugWithTag(LOG_TAG, "getGpsFixedCountry : " + a);

        return a;
    }

    public int getDefaultRecCamChannel() {
        // Returns 9 when the store has no value.
        int a = ApiClient.getInstance(context).getSettingsStore().getInt("default_rec_cam_channel", 9);

        return a;
    }

    /********************
     * Gallery Section
     *********************/
    public void queryFileInfo(HttpRequester.ResponseListener listener) {
        ApiClient.getInstance(context).getApi().notifyAppTerminated(listener);
    }

    public void queryFileList(HttpRequester.ResponseListener listener) {
        ApiClient.getInstance(context).getApi().saveReport(listener);
    }

    public int getEventGshockCount() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55075, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // Returns -1 when the store has no value, whereas a failed SDK read gives 0.
            a = ApiClient.getInstance(context).getSettingsStore().getInt("gsensor_evt_count", -1);
        }

        AppLogger.debugWithTag(LOG_TAG, "getEventGshockCount : " + a);

        return a;
    }

    public int getEventRadarCount() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55074, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // Same fallback rule as the g-sensor count: -1 from the store, 0 on a failed SDK read.
            a = ApiClient.getInstance(context).getSettingsStore().getInt("radar_evt_count", -1);
        }

        AppLogger.debugWithTag(LOG_TAG, "getEventRadarCount : " + a);

        return a;
    }

    public boolean setGalleryEventStop() {
        boolean a = false;

        try {
            a = SdkSession.getInstance().getPropertyControl().setIntProperty(55086, 0);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
        }

        AppLogger.debugWithTag(LOG_TAG, "setGalleryEventStop : " + a);

        return a;
    }

    public boolean setGalleryEventStartDone(CameraEventListener listener) {
        boolean a = false;

        try {
            // Only the two listed exceptions are caught; anything else propagates to the caller.
            a = SdkSession.getInstance().getFileControl().registerEvent(61445, listener);
        } catch (InvalidSessionException e) {
            e.printStackTrace();
            a = false;
        } catch (SdkNotAvailableException e) {
            e.printStackTrace();
            a = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setGalleryEventStartDone : " + a);

        return a;
    }

    /**
     * Writes any integer property code through the SDK session, whatever getType() reports.
     */
    public boolean setPropertyToSet(int code, int value) {
        boolean a = false;

        try {
            a = SdkSession.getInstance().getPropertyControl().setIntProperty(code, value);
        } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
            e.printStackTrace();
            a = false;
        }

        AppLogger.debugWithTag(LOG_TAG, "setPropertyToSet : " + a);

        return a;
    }

    public int getSDcardStoragePercent() {
        int a = 0;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().getPropertyControl().getIntProperty(55097, 2);
            } catch (InvalidSessionException | SdkCallException | SdkResponseException | SdkStateException e) {
                e.printStackTrace();
                a = 0;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            a = ApiClient.getInstance(context).getSettingsStore().getInt("sdcard_storage", 0);
        }

        AppLogger.debugWithTag(LOG_TAG, "getSDcardStoragePercent : " + a);

        return a;
    }

    public boolean checkWifiConnection(String ip) {
        boolean a = false;

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            try {
                a = SdkSession.getInstance().checkWifiConnection();
            } catch (Exception e) {
                a = false;
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {
            // The ip argument is not used, and the API type always reports connected.
            a = true;
        }

        AppLogger.debugWithTag(LOG_TAG, "checkWifiConnection " + a);

        return a;
    }

    public boolean prepareSession(String ip) {
        boolean a = true;

        AppLogger.debugWithTag(LOG_TAG, "ipipipipi : " + ip);

        if (BlackboxManager.getModelId() == TYPE_SDK) {
            // The session is prepared only when checkWifiConnection reports no connection. An
            // existing connection, and any non-SDK type, return true. Any exception gives false.
            if (!checkWifiConnection(ip)) {

                try {
                    a = SdkSession.getInstance().prepareSession2(ip);
                } catch (Exception e) {
                    a = false;
                }
            }
        } else if (BlackboxManager.getModelId() == TYPE_API) {

        }

        AppLogger.debugWithTag(LOG_TAG, "ip : " + ip + " prepareSession : " + a);

        return a;
    }

    public void listDirectory(String path, HttpRequester.ResponseListener listener) {
        ApiClient.getInstance(context).getApi().requestFileList(path, listener);
    }

    public void listAllFiles(HttpRequester.ResponseListener listener) {
        ApiClient.getInstance(context).getApi().requestFileList("ListAll", listener);
    }

    public void loadDirectory(String path, HttpRequester.ResponseListener listener) {
        ApiClient.getInstance(context).getApi().requestFileList(path, listener);
    }

    /**
     * Failures are only printed, and the API type has nothing to release.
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
