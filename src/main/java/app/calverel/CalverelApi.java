/*
 * Turns app requests into query strings for a device's HTTP interface, and in loadSettings copies
 * the device's reported state into the shared SettingsStore. getInstance creates a single instance
 * that owns one HttpRequester and one SettingsStore. Most URLs read the host from the store on
 * every call, so when loadSettings writes a new bb_ip_address, later calls go to that host. Most
 * setters post to the set endpoint, actions go to the command endpoint and queries to the get
 * endpoint, while setDateTime and disconnectSocket send GET requests to their own ports. The
 * recording flag follows the last setRecording call.
 */
package app.calverel;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;

import app.blackbox.BlackboxManager;
import app.settings.SettingsStore;
import app.log.AppLogger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the calverel's HTTP interface. Each call builds a query string and sends it to one of
 * three CGI endpoints (command, get, set) on the host stored under bb_ip_address. The answer is
 * passed to the caller's listener unchanged.
 */
public class CalverelApi {
    /**
     * Tag passed to AppLogger by the format, reset, firmware and recording calls.
     */
    private static final String TAG = "a";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CalverelApi instance = null;

    /**
     * Every request in this class goes through this sender; it uses the static Volley queue
     * prepared in the constructor.
     */
    private HttpRequester mSender;
    /**
     * Holds both the target host (bb_ip_address) and every value that loadSettings copies from the
     * device.
     */
    private SettingsStore mSettingsStore;

    /**
     * Starts true and is changed only by setRecording, which sets it after queuing the request, so
     * it does not wait for the device's answer. stopRecording leaves it untouched.
     */
    private boolean recording = true;

    /**
     * The Volley queue is static and shared by all HttpRequester instances, so only the first
     * construction creates it. It is built from the application context, which outlives any
     * Activity passed in.
     */
    private CalverelApi(Context context) {
        if (HttpRequester.requestQueue == null) {
            HttpRequester.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        mSender = new HttpRequester();
        mSettingsStore = new SettingsStore(context);
    }

    public String getBaseUrl() {
        String ip = mSettingsStore.getString("bb_ip_address");
        return String.format("http://%1$s/", TextUtils.isEmpty(ip) ? "192.168.1.1" : ip);
    }

    /**
     * The endpoint getters append a CGI name to getBaseUrl, so each request re-reads the stored
     * host.
     */
    private String getCommandUrl() {
        return getBaseUrl() + "req-cmd.cgi";
    }

    private String getGetUrl() {
        return getBaseUrl() + "req-get.cgi";
    }

    private String getSetUrl() {
        return getBaseUrl() + "req-set.cgi";
    }

    /**
     * Only the first caller's context is used; once the instance exists, later contexts are
     * ignored.
     */
    public static CalverelApi getInstance(Context context) {
        if (instance == null) {
            instance = new CalverelApi(context);
        }
        return instance;
    }

    /**
     * Fixed-command calls carry no value: the query is just ? followed by the command name, posted
     * to the command endpoint.
     */
    public void saveReport(HttpRequester.ResponseListener responseListener) {
        mSender.post(getCommandUrl(), "?save_report", responseListener);
    }

    public void requestWifiSettingReady(HttpRequester.ResponseListener responseListener) {
        mSender.post(getCommandUrl(), "?request_wifisetting_ready", responseListener);
    }

    public void formatSdCard(HttpRequester.ResponseListener responseListener) {
        AppLogger.debugWithTagIf(TAG, "call sdFormat", true);
        mSender.post(getCommandUrl(), "?sdcard_format", responseListener);
    }

    public void notifyAppTerminated(HttpRequester.ResponseListener responseListener) {
        mSender.post(getCommandUrl(), "?app_terminated", responseListener);
    }

    /**
     * A negative state leaves the parameter out, so the device receives a bare ?. For example,
     * state 2 gives ?app_conn_state=2.
     */
    public void setAppConnectionState(int state, HttpRequester.ResponseListener responseListener) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("?");
        if (state >= 0) {
            queryBuilder.append("app_conn_state=");
            queryBuilder.append(state);
        }
        mSender.post(getSetUrl(), queryBuilder.toString(), responseListener);
    }

    public void notifyCarfindCompleted(HttpRequester.ResponseListener responseListener) {
        mSender.post(getCommandUrl(), "?carfind_completed", responseListener);
    }

    /**
     * %s formats the int as its decimal text, e.g. state 1 gives ?carfind=1.
     */
    public void setCarfind(int state, HttpRequester.ResponseListener responseListener) {
        String query = String.format("?carfind=%s", state);
        mSender.post(getSetUrl(), query, responseListener);
    }

    /**
     * Each negative argument is left out, and isFirst makes sure & goes only between included
     * pairs. For example, (1, -1, 0) gives ?position_system=1&ovl_speed_unit=0, and three
     * negatives give a bare ?.
     */
    public void setOverlayPosition(int driving, int ovlPosition, int speedUnit, HttpRequester.ResponseListener responseListener) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("?");
        boolean isFirst = true;
        if (driving >= 0) {
            isFirst = false;
            queryBuilder.append("position_system=");
            queryBuilder.append(driving);
        }
        if (ovlPosition >= 0) {
            if (!isFirst) {
                queryBuilder.append("&");
            }
            isFirst = false;
            queryBuilder.append("ovl_position=");
            queryBuilder.append(ovlPosition);
        }
        if (speedUnit >= 0) {
            if (!isFirst) {
                queryBuilder.append("&");
            }
            queryBuilder.append("ovl_speed_unit=");
            queryBuilder.append(speedUnit);
        }
        mSender.post(getSetUrl(), queryBuilder.toString(), responseListener);
    }

    public void setCountry(int country, HttpRequester.ResponseListener responseListener) {
        String query = String.format(Locale.US, "?%s=%s", "country", country);
        mSender.post(getSetUrl(), query, responseListener);
    }

    /**
     * The language value is lowered by one before sending, e.g. language 3 is sent as language=2.
     */
    public void setLanguage(int language, HttpRequester.ResponseListener responseListener) {
        String query = String.format(Locale.US, "?%s=%s", "language", language - 1);
        mSender.post(getSetUrl(), query, responseListener);
    }

    /**
     * Follows the same omission rule as setOverlayPosition: negative arguments are skipped and
     * isFirst places the & separators. Several values are translated into device codes before they
     * are appended.
     */
    public void setRecordingOptions(int drivingMode, int parkingMode, int channel, int rotate,
                                    int sensorLvDriving, int sensorLvParking, int radarLv,
                                    HttpRequester.ResponseListener responseListener) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("?");
        boolean isFirst = true;
        if (drivingMode >= 0) {
            isFirst = false;
            queryBuilder.append("rec_driving_mode");
            queryBuilder.append("=");
            queryBuilder.append(drivingMode);
        }
        if (parkingMode >= 0) {
            if (!isFirst) {
                queryBuilder.append("&");
            }
            isFirst = false;

            int newParkingMode;

            // the device expects different codes for parking modes 3 and 4
            switch (parkingMode) {
                // For example, parkingMode 4 is sent as rec_parking_mode=3, 3 is sent as 0, and 2
                // passes through as 2.
                case 3:
                    newParkingMode = 0;
                    break;
                case 4:
                    newParkingMode = 3;
                    break;
                default:
                    newParkingMode = parkingMode;
                    break;
            }
            AppLogger.debug("v : " + parkingMode + " // " + newParkingMode);
            // Overwrites the parameter so the translated code, not the app value, is the one
            // appended below.
            parkingMode = newParkingMode;

            queryBuilder.append("rec_parking_mode");
            queryBuilder.append("=");
            queryBuilder.append(parkingMode);
        }
        if (channel >= 0) {
            if (!isFirst) {
                queryBuilder.append("&");
            }
            isFirst = false;
            // channel values 0 and 1 are swapped for the device
            if (channel == 0) {
                channel = 1;
            } else if (channel == 1) {
                channel = 0;
            }
            // Values other than 0 and 1 pass through unchanged, e.g. channel 2 is sent as
            // rec_cam_channel=2.
            queryBuilder.append("rec_cam_channel");
            queryBuilder.append("=");
            queryBuilder.append(channel);
        }
        if (rotate >= 0) {
            if (!isFirst) {
                queryBuilder.append("&");
            }
            isFirst = false;
            // Any non-negative rotate first sends rec_cam_select=1. The & before rec_cam_rotate is
            // written unconditionally because the select pair always comes before it.
            queryBuilder.append("rec_cam_select");
            queryBuilder.append("=");
            queryBuilder.append(1);
            queryBuilder.append("&");
            queryBuilder.append("rec_cam_rotate");
            queryBuilder.append("=");
            // Rotation 1 is sent as 3 and other values are unchanged, e.g. rotate=1 yields
            // rec_cam_select=1&rec_cam_rotate=3.
            if (rotate == 1) {
                rotate = 3;
            }
            queryBuilder.append(rotate);
        }
        if (sensorLvDriving >= 0) {
            if (!isFirst) {
                queryBuilder.append("&");
            }
            isFirst = false;
            queryBuilder.append("rec_gsensor_lv_driving");
            queryBuilder.append("=");
            queryBuilder.append(sensorLvDriving);
        }
        if (sensorLvParking >= 0) {
            if (!isFirst) {
                queryBuilder.append("&");
            }
            isFirst = false;
            queryBuilder.append("rec_gsensor_lv_parking");
            queryBuilder.append("=");
            queryBuilder.append(sensorLvParking);
        }
        if (radarLv >= 0) {
            if (!isFirst) {
                queryBuilder.append("&");
            }
            // This is the last pair, so isFirst is not updated here.
            queryBuilder.append("rec_radar_lv");
            queryBuilder.append("=");
            queryBuilder.append(radarLv);
        }
        mSender.post(getSetUrl(), queryBuilder.toString(), responseListener);
    }

    public void saveSettingParam(HttpRequester.ResponseListener responseListener) {
        String query = String.format(Locale.US, "?%s", "save_setting_param");
        mSender.post(getCommandUrl(), query, responseListener);
    }

    /**
     * Unlike the optional-pair builders, all four pairs are always sent. Only driving is clamped,
     * with negatives becoming 0, e.g. (-1, 1, 0, 3) gives
     * ?position_system=0&security_led=1&dp_audio_rec=0&speaker_volume=3.
     */
    public void setSystemParams(int driving, int ledOff, int audioGuide, int volume,
                                HttpRequester.ResponseListener responseListener) {
        String query = String.format(Locale.US, "?%s=%s&%s=%s&%s=%s&%s=%s",
                "position_system", (driving < 0 ? 0 : driving),
                "security_led", ledOff,
                "dp_audio_rec", audioGuide,
                "speaker_volume", volume);
        mSender.post(getSetUrl(), query, responseListener);
    }

    public void setDateTime(String datetime, HttpRequester.ResponseListener responseListener) {
        // datetime is inserted verbatim, with no encoding.
        String query = String.format(Locale.US, "?lang=%s&datetime=%s&userAgent=android", "", datetime);
        // Skips getBaseUrl: it reads the host with an explicit default, then sends a GET with the
        // query on the URL to port 8082 instead of posting.
        String ip = mSettingsStore.getStringOrDefault("bb_ip_address", "192.168.1.1");
        mSender.get("http://" + ip + ":8082/req-set.cgi" + query, responseListener);
    }

    public void setDpAudioRec(int state, HttpRequester.ResponseListener responseListener) {
        // Concatenation gives the int's decimal text, e.g. state 1 gives ?dp_audio_rec=1.
        String query = "?dp_audio_rec=" + state;
        mSender.post(getSetUrl(), query, responseListener);
    }

    /**
     * Uses the same optional-pair pattern as setOverlayPosition but starts with ovl_date_time. For
     * example, (-1, 1, 2) gives ?ovl_position=1&ovl_speed_unit=2.
     */
    public void setOverlayOptions(int ovlDateTime, int ovlPosition, int speedUnit,
                                  HttpRequester.ResponseListener responseListener) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("?");
        boolean isFirst = true;
        if (ovlDateTime >= 0) {
            isFirst = false;
            queryBuilder.append("ovl_date_time");
            queryBuilder.append("=");
            queryBuilder.append(ovlDateTime);
        }
        if (ovlPosition >= 0) {
            if (!isFirst) {
                queryBuilder.append("&");
            }
            isFirst = false;
            queryBuilder.append("ovl_position");
            queryBuilder.append("=");
            queryBuilder.append(ovlPosition);
        }
        if (speedUnit >= 0) {
            if (!isFirst) {
                queryBuilder.append("&");
            }
            queryBuilder.append("ovl_speed_unit");
            queryBuilder.append("=");
            queryBuilder.append(speedUnit);
        }
        mSender.post(getSetUrl(), queryBuilder.toString(), responseListener);
    }

    public void applyWifiParam(HttpRequester.ResponseListener responseListener) {
        String query = String.format(Locale.US, "?%s", "apply_wifi_param");
        mSender.post(getCommandUrl(), query, responseListener);
    }

    public void resetWifi(HttpRequester.ResponseListener responseListener) {
        mSender.post(getCommandUrl(), "?reset_wifi", responseListener);
    }

    /**
     * opMode 0 selects the wifi_ap_* keys and any other value selects the wifi_sta_* keys, and
     * wifi_op_mode is always added. For example, opMode 1 with band 2 sends wifi_sta_ssid,
     * wifi_sta_password, wifi_sta_band=2, wifi_sta_sec_mode and wifi_op_mode=1. ssid and password
     * are inserted verbatim.
     */
    public void setWifiSettings(String ssid, String password, int band, int opMode, int secMode,
                                HttpRequester.ResponseListener responseListener) {
        String query = String.format(Locale.US, "?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
                opMode == 0 ? "wifi_ap_ssid" : "wifi_sta_ssid", ssid,
                opMode == 0 ? "wifi_ap_password" : "wifi_sta_password", password,
                opMode == 0 ? "wifi_ap_band" : "wifi_sta_band", band,
                opMode == 0 ? "wifi_ap_sec_mode" : "wifi_sta_sec_mode", secMode,
                "wifi_op_mode", opMode);
        mSender.post(getSetUrl(), query, responseListener);
    }

    public void requestCarfindAck(HttpRequester.ResponseListener responseListener) {
        mSender.post(getCommandUrl(), "?carfind_ack_notify", responseListener);
    }

    public void sendKeepAlive(HttpRequester.ResponseListener responseListener) {
        mSender.post(getCommandUrl(), "?station-keep-alive", responseListener);
    }

    public void deleteFile(String fileName, HttpRequester.ResponseListener responseListener) {
        // fileName is inserted verbatim after delete_file=, with no encoding.
        String query = String.format("?delete_file=%s", fileName);
        mSender.post(getCommandUrl(), query, responseListener);
    }

    public void updateDeleteFile(String fileName, HttpRequester.ResponseListener responseListener) {
        String query = String.format("?update_delete_file=%s", fileName);
        mSender.post(getCommandUrl(), query, responseListener);
    }

    /**
     * Like setDateTime, builds its own URL from the stored host on port 8081 and uses GET, with
     * the command in the query string.
     */
    public void disconnectSocket(HttpRequester.ResponseListener responseListener) {
        String ip = mSettingsStore.getStringOrDefault("bb_ip_address", "192.168.1.1");
        mSender.get("http://" + ip + ":8081?cmd=cmd_disconnect_socket", responseListener);
    }

    public void factoryReset(HttpRequester.ResponseListener responseListener) {
        AppLogger.debugWithTagIf(TAG, "call factory reset", true);
        mSender.post(getCommandUrl(), "?factory_setting", responseListener);
    }

    /**
     * The firmware calls post ready_fw_update, fw_update_start and ready_stop_fw_update as
     * separate commands. Nothing in this class tracks or enforces their order.
     */
    public void firmwareUpdateReady(HttpRequester.ResponseListener responseListener) {
        AppLogger.debugWithTagIf(TAG, "call firmwareUpdateReady", true);
        mSender.post(getCommandUrl(), "?ready_fw_update", responseListener);
    }

    public void firmwareUpdateStart(HttpRequester.ResponseListener responseListener) {
        AppLogger.debugWithTagIf(TAG, "call firmwareUpdateStart", true);
        mSender.post(getCommandUrl(), "?fw_update_start", responseListener);
    }

    public void firmwareUpdateStop(HttpRequester.ResponseListener responseListener) {
        AppLogger.debugWithTagIf(TAG, "call firmwareUpdateStop", true);
        mSender.post(getCommandUrl(), "?ready_stop_fw_update", responseListener);
    }

    /**
     * Sends the same query as setRecording(false), but does not change the recording flag.
     */
    public void stopRecording(HttpRequester.ResponseListener responseListener) {
        mSender.post(getCommandUrl(), "?stop_recording=0", responseListener);
    }

    public void requestCarfinderUserdata(HttpRequester.ResponseListener responseListener) {
        mSender.post(getGetUrl(), "?carfinder_userdata", responseListener);
    }

    /**
     * Returns the value loadSettings stores under def_wifi_ap_password, which both its settings
     * and default-settings paths write.
     */
    public String getDefaultWifiPassword() {
        return mSettingsStore.getString("def_wifi_ap_password");
    }

    /**
     * The get-endpoint queries pass the device's reply to the listener unparsed; only loadSettings
     * interprets a response.
     */
    public void getFirmwareUpdateState(HttpRequester.ResponseListener responseListener) {
        AppLogger.debugWithTagIf(TAG, "call getFirmWareUpdateState", true);
        mSender.post(getGetUrl(), "?fw_update_info", responseListener);
    }

    public void requestUserdata(HttpRequester.ResponseListener responseListener) {
        mSender.post(getGetUrl(), "?userdata", responseListener);
    }

    public void requestRtspState(HttpRequester.ResponseListener responseListener) {
        mSender.post(getGetUrl(), "?rtsp_state", responseListener);
    }

    public void requestFileList(String folder, HttpRequester.ResponseListener responseListener) {
        // folder is inserted verbatim after filelist=.
        String query = String.format("?filelist=%s", folder);
        mSender.post(getGetUrl(), query, responseListener);
    }

    public SettingsStore getSettingsStore() {
        return mSettingsStore;
    }

    /**
     * Asks the get endpoint for either settings or default_settings and writes the parsed values
     * to the store. With useSettings true, values go under their plain keys plus a block of keys
     * written only on this path; with false, most go under default_-prefixed keys. The listener
     * may be null; it gets onSuccess after all writes, or onFailure on a transport error or a bad
     * reply.
     */
    public void loadSettings(final boolean useSettings, final ResultListener listener) {
        String url = getGetUrl();
        String query = "?" + (useSettings ? "settings" : "default_settings");
        AppLogger.debugIf("url : " + url, false);
        mSender.post(url, query, new HttpRequester.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                AppLogger.debugIf("response " + useSettings + " received", false);
                // Every required field is read before the first write, so a non-JSON reply or a
                // missing or non-numeric required field throws JSONException before anything is
                // stored. The catch below then reports onFailure.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String mode = jsonObject.getString("mode");
                    boolean existPincode = jsonObject.getInt("exist_pincode") == 1;
                    boolean activateUser = jsonObject.getInt("activate_user") == 1;
                    int country = jsonObject.getInt("country");
                    int language = jsonObject.getInt("language");
                    String ssidAp = jsonObject.getString("wifi_ap_ssid");
                    String passwordAp = jsonObject.getString("wifi_ap_password");
                    String defPasswordAp = jsonObject.getString("def_wifi_ap_password");
                    String defSsidAp = jsonObject.getString("def_wifi_ap_ssid");
                    int bandAp = jsonObject.getInt("wifi_ap_band");
                    int opMode = jsonObject.getInt("wifi_op_mode");
                    int secMode = jsonObject.getInt("wifi_ap_sec_mode");
                    int radarEvtCount = jsonObject.getInt("radar_evt_count");
                    int gsensorEvtCount = jsonObject.getInt("gsensor_evt_count");
                    String ssidSta = jsonObject.getString("wifi_sta_ssid");
                    String passwordSta = jsonObject.getString("wifi_sta_password");
                    int bandSta = jsonObject.getInt("wifi_sta_band");
                    int secModeSta = jsonObject.getInt("wifi_sta_sec_mode");
                    int drivingMode = jsonObject.getInt("rec_driving_mode");
                    int parkingMode = jsonObject.getInt("rec_parking_mode");
                    int channelMode = jsonObject.getInt("rec_cam_channel");
                    int rotateFront = 0;
                    int rotateRear = 0;
                    int rotate3 = 0;
                    int rotate4 = 0;
                    // The rotation fields are optional and read in order. A missing one ends the
                    // block, so it and the ones after it stay 0 while earlier ones keep the values
                    // already read.
                    try {
                        rotateFront = jsonObject.getInt("rec_cam_rotate_front");
                        rotateRear = jsonObject.getInt("rec_cam_rotate_rear");
                        rotate3 = jsonObject.getInt("rec_cam_rotate_3");
                        rotate4 = jsonObject.getInt("rec_cam_rotate_4");
                    } catch (JSONException ignore) {
                    }
                    int sensorDrivingLv = jsonObject.getInt("rec_gsensor_lv_driving");
                    int sensorParkingLv = jsonObject.getInt("rec_gsensor_lv_parking");
                    int radarLv = jsonObject.getInt("rec_radar_lv");
                    boolean dpAudioRec = jsonObject.getInt("dp_audio_rec") == 1;
                    boolean dpDataRec = jsonObject.getInt("dp_data_rec") == 1;
                    int positionSystem = jsonObject.getInt("position_system");
                    boolean securityLed = jsonObject.getInt("security_led") == 1;
                    int btnLedDimming = jsonObject.getInt("btn_led_dimming");
                    int speakerVolume = jsonObject.getInt("speaker_volume");
                    int ovlDateTime = jsonObject.getInt("ovl_date_time");
                    boolean ovlPosition = jsonObject.getInt("ovl_position") == 1;
                    int ovlSpeedUnit = jsonObject.getInt("ovl_speed_unit");
                    String verHw = jsonObject.getString("hw_version");
                    String verFw = jsonObject.getString("fw_version");
                    String verMicom = jsonObject.getString("micom_version");
                    String verFrontRadar = jsonObject.getString("radar_front_version");
                    String verRearRadar = jsonObject.getString("radar_rear_version");
                    String verBootloader = jsonObject.getString("bootloader_version");
                    boolean openCode = jsonObject.getInt("open_code") == 1;
                    int carfind = jsonObject.getInt("carfind");
                    String bbIpAddress = jsonObject.getString("bb_ip_address");
                    String systemId = jsonObject.getString("system_id");

                    // These defaults are stored when the optional DSM fields below are absent.
                    String dsmFwVersion = "";
                    String dsmMicomVersion = "";
                    boolean dsmEnable = false;
                    int dsmDrowsinessLevel = 0;
                    int dsmDistractionLeftAngleStep = 1;
                    int dsmDistractionRightAngleStep = 1;
                    int dsmDistractionDownAngleStep = 1;
                    int dsmDistractionUpAngleStep = 1;
                    boolean dsmNoDriverEnable = false;
                    boolean dsmDistractionLevel = false;

                    // brand falls back to 99 and readyForParingState to -1 when the device omits
                    // them. Each has its own try, so one missing field does not affect the others.
                    int brand = 99;
                    boolean gpsFixedCountry = false;
                    int readyForParingState = -1;

                    // optional fields; the remaining ones keep their defaults once one is missing
                    try {
                        dsmEnable = jsonObject.getInt("dsm_enable") == 1;
                        dsmDrowsinessLevel = jsonObject.getInt("dsm_drowsiness_level");
                        dsmNoDriverEnable = jsonObject.getInt("dsm_nodriver_enable") == 1;
                        dsmDistractionLevel = jsonObject.getInt("dsm_distraction_level") == 1;
                        dsmDistractionLeftAngleStep = jsonObject.getInt("dsm_distraction_left_angle_step");
                        dsmDistractionRightAngleStep = jsonObject.getInt("dsm_distraction_right_angle_step");
                        dsmDistractionDownAngleStep = jsonObject.getInt("dsm_distraction_down_angle_step");
                        dsmDistractionUpAngleStep = jsonObject.getInt("dsm_distraction_up_angle_step");
                        dsmFwVersion = jsonObject.getString("dsm_fw_version");
                        dsmMicomVersion = jsonObject.getString("dsm_micom_version");
                    } catch (JSONException ignore) {
                    }
                    try {
                        brand = jsonObject.getInt("brand");
                    } catch (JSONException ignore) {
                    }
                    try {
                        gpsFixedCountry = jsonObject.getInt("gps_fixed_country") == 1;
                    } catch (JSONException ignore) {
                    }

                    try {
                        readyForParingState = jsonObject.getInt("ready_for_paring_state");
                    } catch (JSONException ignore) {
                    }

                    AppLogger.debugIf("[COUNTRY] country : " + country +
                            ", language : " + language, false);
                    AppLogger.debugIf("[WI-FI] ssid : " + ssidAp + ", password : ****" +
                            ", band : " + bandAp + "[WI-FI] mode : " + mode + "[WI-FI] sec : " +
                            secMode, false);
                    AppLogger.debugIf("[REC] drivingMode : " + drivingMode + ", parkingMode : " +
                            parkingMode + ", channel : " + channelMode +
                            ", rotateFront : " + rotateFront +
                            ", rotateRear : " + rotateRear +
                            ", rotateCam3 : " + rotate3 +
                            ", rotateCam4 : " + rotate4 +
                            ", gSensorLvDriving : " + sensorDrivingLv +
                            ", gSensorLvParking : " + sensorParkingLv +
                            ", radarLv : " + radarLv, false);
                    AppLogger.debugIf("[DP] dpAudioRec : " + dpAudioRec + ", dpDataRec : " + dpDataRec, false);
                    AppLogger.debugIf("[SS] posSystem : " + positionSystem +
                            ", securityLed : " + securityLed +
                            ", ledDimming : " + btnLedDimming +
                            ", volume : " + speakerVolume, false);
                    AppLogger.debugIf("[OVL] dateTime : " + ovlDateTime +
                            ", position : " + ovlPosition +
                            ", speedUnit : " + ovlSpeedUnit, false);
                    AppLogger.debugIf("[VER] verHw : " + verHw + ", verFw : " + verFw +
                            ", verMicom : " + verMicom +
                            ", verFrontRadar : " + verFrontRadar +
                            ", verRearRadar : " + verRearRadar +
                            ", verBootloader : " + verBootloader, false);
                    AppLogger.debugIf("brand : " + brand + ", gps_fixed_country : " + gpsFixedCountry, false);
                    // The keys in this block are written only on the current-settings path; the
                    // defaults path leaves them as they were.
                    if (useSettings) {
                        BlackboxManager.setModelId(1094863412);
                        mSettingsStore.putBoolean("exist_pincode", existPincode);
                        mSettingsStore.putBoolean("activate_user", activateUser);
                        mSettingsStore.putString("mode", mode);
                        mSettingsStore.putString("wifi_sta_ssid", ssidSta);
                        mSettingsStore.putString("wifi_sta_password", passwordSta);
                        mSettingsStore.putInt("wifi_sta_band", bandSta);
                        mSettingsStore.putInt("wifi_sta_sec_mode", secModeSta);
                        mSettingsStore.putInt("carfind", carfind);
                        mSettingsStore.putString("bb_ip_address", bbIpAddress);
                        mSettingsStore.putString("system_id", systemId);
                        mSettingsStore.putInt("rec_cam_rotate_front", rotateFront);
                        mSettingsStore.putInt("rec_cam_rotate_rear", rotateRear);
                        mSettingsStore.putInt("rec_cam_rotate_3", rotate3);
                        mSettingsStore.putInt("rec_cam_rotate_4", rotate4);
                        // Reads again the field already parsed into gsensorEvtCount. That read
                        // succeeded, so this one cannot throw, and the same value is written again
                        // to the same key below.
                        mSettingsStore.putInt("gsensor_evt_count", jsonObject.getInt("gsensor_evt_count"));
                        mSettingsStore.putInt("brand", brand);
                        mSettingsStore.putBoolean("gps_fixed_country", gpsFixedCountry);

                        mSettingsStore.putBoolean("dsm_enable", dsmEnable);
                        mSettingsStore.putBoolean("dsm_nodriver_enable", dsmNoDriverEnable);
                        mSettingsStore.putInt("dsm_drowsiness_level", dsmDrowsinessLevel);
                        mSettingsStore.putBoolean("dsm_distraction_level", dsmDistractionLevel);
                        mSettingsStore.putInt("dsm_distraction_left_angle_step", dsmDistractionLeftAngleStep);
                        mSettingsStore.putInt("dsm_distraction_right_angle_step", dsmDistractionRightAngleStep);
                        mSettingsStore.putInt("dsm_distraction_down_angle_step", dsmDistractionDownAngleStep);
                        mSettingsStore.putInt("dsm_distraction_up_angle_step", dsmDistractionUpAngleStep);
                        mSettingsStore.putString("dsm_fw_version", dsmFwVersion);
                        mSettingsStore.putString("dsm_micom_version", dsmMicomVersion);

                        mSettingsStore.putInt("ready_for_paring_state", readyForParingState);

                        // open_code 1 clears the last-connected credentials. Otherwise
                        // wifi_op_mode 1 picks the station pair and any other mode picks the
                        // access-point pair, e.g. opMode 0 stores wifi_ap_ssid and
                        // wifi_ap_password.
                        if (openCode) {
                            mSettingsStore.putString("last_connected_ssid", "");
                            mSettingsStore.putString("last_connected_pass", "");
                        } else {
                            boolean region = opMode == 1;
                            mSettingsStore.putString("last_connected_ssid", region ?
                                    ssidSta : ssidAp);
                            mSettingsStore.putString("last_connected_pass", region ?
                                    passwordSta : passwordAp);
                        }
                    }
                    // From here each value goes to its plain key on the settings path or to a
                    // default_-prefixed key on the defaults path, e.g. country 5 is stored as
                    // country or as default_country.
                    mSettingsStore.putInt(useSettings ? "country" :
                            "default_country", country);
                    mSettingsStore.putInt(useSettings ? "language" :
                            "default_language", language);
                    mSettingsStore.putString(useSettings ? "wifi_ap_ssid" :
                            "default_wifi_ap_ssid", ssidAp);
                    // def_wifi_ap_ssid and def_wifi_ap_password use the same key on both paths, so
                    // whichever load finishes later overwrites them.
                    mSettingsStore.putString("def_wifi_ap_ssid", defSsidAp);
                    mSettingsStore.putString(useSettings ? "wifi_ap_password" :
                            "default_wifi_ap_password", passwordAp);
                    mSettingsStore.putString("def_wifi_ap_password", defPasswordAp);
                    mSettingsStore.putInt(useSettings ? "wifi_ap_band" :
                            "default_wifi_ap_band", bandAp);
                    mSettingsStore.putInt(useSettings ? "wifi_op_mode" :
                            "default_wifi_op_mode", opMode);
                    mSettingsStore.putInt(useSettings ? "wifi_ap_sec_mode" :
                            "default_wifi_ap_sec_mode", secMode);
                    mSettingsStore.putInt(useSettings ? "radar_evt_count" :
                            "default_radar_evt_count", radarEvtCount);
                    mSettingsStore.putInt(useSettings ? "gsensor_evt_count" :
                            "default_gsensor_evt_count", gsensorEvtCount);
                    mSettingsStore.putInt(useSettings ? "rec_driving_mode" :
                            "default_rec_driving_mode", drivingMode);
                    mSettingsStore.putInt(useSettings ? "rec_parking_mode" :
                            "default_rec_parking_mode", parkingMode);
                    mSettingsStore.putInt(useSettings ? "rec_cam_channel" :
                            "default_rec_cam_channel", channelMode);
                    mSettingsStore.putInt(useSettings ? "rec_gsensor_lv_driving" :
                            "default_rec_gsensor_lv_driving", sensorDrivingLv);
                    mSettingsStore.putInt(useSettings ? "rec_gsensor_lv_parking" :
                            "default_rec_gsensor_lv_parking", sensorParkingLv);
                    mSettingsStore.putInt(useSettings ? "rec_radar_lv" :
                            "default_rec_radar_lv", radarLv);
                    mSettingsStore.putBoolean(useSettings ? "dp_audio_rec" :
                            "default_dp_audio_rec", dpAudioRec);
                    mSettingsStore.putBoolean(useSettings ? "dp_data_rec" :
                            "default_dp_data_rec", dpDataRec);
                    mSettingsStore.putInt(useSettings ? "position_system" :
                            "default_position_system", positionSystem);
                    mSettingsStore.putBoolean(useSettings ? "security_led" :
                            "default_security_led", securityLed);
                    mSettingsStore.putInt(useSettings ? "btn_led_dimming" :
                            "default_btn_led_dimming", btnLedDimming);
                    mSettingsStore.putInt(useSettings ? "speaker_volume" :
                            "default_speaker_volume", speakerVolume);
                    mSettingsStore.putInt(useSettings ? "ovl_date_time" :
                            "default_ovl_date_time", ovlDateTime);
                    mSettingsStore.putBoolean(useSettings ? "ovl_position" :
                            "default_ovl_position", ovlPosition);
                    mSettingsStore.putInt(useSettings ? "ovl_speed_unit" :
                            "default_ovl_speed_unit", ovlSpeedUnit);
                    mSettingsStore.putString(useSettings ? "hw_version" :
                            "default_hw_version", verHw);
                    mSettingsStore.putString(useSettings ? "fw_version" :
                            "default_fw_version", verFw);
                    mSettingsStore.putString(useSettings ? "micom_version" :
                            "default_micom_version", verMicom);
                    mSettingsStore.putString(useSettings ? "radar_front_version" :
                            "default_radar_front_version", verFrontRadar);
                    mSettingsStore.putString(useSettings ? "radar_rear_version" :
                            "default_radar_rear_version", verRearRadar);
                    mSettingsStore.putString(useSettings ? "bootloader_version" :
                            "default_bootloader_version", verBootloader);
                    // open_code is also written without a prefix on both paths.
                    mSettingsStore.putBoolean("open_code", openCode);
                    // Reached only after every write above.
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (JSONException e) {
                    AppLogger.errorIf("JSONException e : " + e.toString(), true);
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }

            // A transport failure skips all writes and reports onFailure without details; the
            // error text is only logged.
            @Override
            public void onError(String error) {
                AppLogger.errorIf("onError : " + error, true);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Posts ?speed to the get endpoint and passes the reply through unchanged.
     */
    public void speed(HttpRequester.ResponseListener responseListener) {
        mSender.post(getGetUrl(), "?speed", responseListener);
    }

    /**
     * The channel is fixed at 0, so the query is ?start_recording=0 or ?stop_recording=0. The flag
     * is set right after the request is queued, before and regardless of the device's reply.
     */
    public void setRecording(boolean recording, HttpRequester.ResponseListener responseListener) {
        AppLogger.debugWithTagIf(TAG, "call recording state : " + recording, true);
        String channel = "0";
        String query = "?" + (recording ? "start_recording=" + channel :
                "stop_recording=" + channel);
        mSender.post(getCommandUrl(), query, responseListener);
        this.recording = recording;
    }

    /**
     * Returns the last setRecording argument, or true if setRecording was never called.
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Outcome callback for loadSettings. It carries no data because the results are written to the
     * SettingsStore.
     */
    public interface ResultListener {
        void onSuccess();
        void onFailure();
    }
}
