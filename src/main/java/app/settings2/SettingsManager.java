/*
 * Stores the app's settings through one shared instance, built on the first getInstance call and
 * keeping that call's Context. Plain flags and values go to named PreferencesHelper files: service
 * state, onboarding info, firmware version, permissions, Wi-Fi extras and car-finder data. Wi-Fi,
 * overlay, system, mode and car-finder settings go either to SettingsStore tables or to
 * DeviceSettings, chosen on each call from BlackboxManager.getModelId(). Every database method
 * opens the store, reads or updates columns, then closes it, and initDatabase seeds any table that
 * is still empty. On the DeviceSettings path several values are translated between the app's
 * numbers and the device's, often by swapping 0 and 1.
 */
package app.settings2;

import app.api.ApiClient;
import app.device.PreferencesHelper;
import app.blackbox.BlackboxManager;
import app.log.AppLogger;
import app.settings.SettingsStore;

import android.content.Context;
import android.text.TextUtils;

public class SettingsManager {
    private final String tag = getClass().getSimpleName();

    /**
     * Kept for the life of the singleton and passed on to WifiConnector and ApiClient in
     * setWifiIp.
     */
    private Context context;

    /**
     * Holds onboarding, disclaimer, audio, manual-version and last-model entries; its
     * COUNTRY_OF_USE entry also picks the parking default that initDatabase seeds.
     */
    private PreferencesHelper infoPrefs;
    private PreferencesHelper wifiPrefs;
    private PreferencesHelper servicePrefs;
    private PreferencesHelper firmwarePrefs;
    /**
     * Most keys in this file go through withModelSuffix, so each last-connected model keeps its
     * own copy; PARKING_MODE is the exception.
     */
    private PreferencesHelper carFinderPrefs;
    /**
     * Keyed directly by the permission string passed to setPermission and hasPermission.
     */
    private PreferencesHelper permissionPrefs;

    private DeviceSettings deviceSettings;
    private SettingsStore database;
    /**
     * Set by the first getInstance call and never replaced afterwards.
     */
    private static SettingsManager  instance;

    /**
     * Lives only in memory on the singleton, so it starts as false each time the process starts
     * and is not saved to preferences.
     */
    private boolean countryChanged = false;

    private SettingsManager(Context context) {
        this.context = context;

        infoPrefs = new PreferencesHelper(context, "INFO_PREFERENCES");
        wifiPrefs = new PreferencesHelper(this.context, "WIFI_PREFERENCES");
        servicePrefs = new PreferencesHelper(this.context, "SERVICE_PREFERENCES");
        firmwarePrefs = new PreferencesHelper(this.context, "FIRMWARE");
        carFinderPrefs = new PreferencesHelper(this.context, "CAR_FINDER_PREFERENCES");
        permissionPrefs = new PreferencesHelper(this.context, "PERMISSION_PREFERENCES");

        // Every model-dependent method chooses between this device settings object and the local
        // database on each call, using BlackboxManager.getModelId().
        deviceSettings = DeviceSettings.getInstance(this.context);
        // Created but not opened here; each database method opens and closes it around its own
        // reads or updates.
        database = new SettingsStore(context);
    }

    /**
     * Only the Context from the first call is used; the Context passed on later calls is ignored
     * once the instance exists.
     */
    public static SettingsManager getInstance(Context context) {
        if (instance == null)
            instance = new SettingsManager(context);
        return instance;
    }

    public void setAppRunning(boolean isRunning) {
        servicePrefs.putValue("APP_RUNNING", isRunning);
    }

    public boolean isAppRunning() {
        return servicePrefs.getBoolean("APP_RUNNING");
    }

    public void setAppOperate(boolean isOperated) {
        servicePrefs.putValue("APP_OPERATE", isOperated);
    }

    public boolean isAppOperated() {
        return servicePrefs.getBoolean("APP_OPERATE");
    }

    public void setFirstTimeConfig(boolean isFirstTime) {
        servicePrefs.putValue("APP_CONFIG_FIRST_TIME", isFirstTime);
    }

    public boolean isFirstTimeConfig() {
        return servicePrefs.getBoolean("APP_CONFIG_FIRST_TIME");
    }

    public void setLatestConnectTime(long lastConnectTime) {
        servicePrefs.putValue("LATEST_CONNECT_TIME", lastConnectTime);
    }

    public long getLatestConnectTime() {
        return servicePrefs.getLong("LATEST_CONNECT_TIME");
    }

    public void setGShockEvent(int event) {
        servicePrefs.putValue("G_SHOCK_EVENT", event);
    }

    public int getGShockEvent() {
        return servicePrefs.getInt("G_SHOCK_EVENT");
    }

    public void setRadarEvent(int event) {
        servicePrefs.putValue("RADAR_EVENT", event);
    }

    public int getRadarEvent() {
        return servicePrefs.getInt("RADAR_EVENT");
    }

    /**
     * The utr value picks the field group: 0 writes the access-point fields, any other value
     * writes the station fields, and the other group keeps its stored values. For example, utr 1
     * with SSID "home" updates WIFI_UTR and WIFI_ST_SSID and leaves WIFI_AP_SSID as it was. The
     * band speed carried in extra is not written on either path.
     */
    public void setWifiData(WifiSettings data) {
        // the model 1279412529 keeps its settings in the local database, others in the device settings
        if (BlackboxManager.getModelId() == 1279412529) {
            database.open();

            database.update("WIFI", "WIFI_UTR", data.getUtr());
            if (data.getUtr() == 0) {
                database.update("WIFI", "WIFI_AP_SECURITY", data.getSecurity());
                database.update("WIFI", "WIFI_AP_SSID", data.getSsid());
                database.update("WIFI", "WIFI_AP_PASS", data.getPassword());
            } else {
                database.update("WIFI", "WIFI_ST_SECURITY", data.getSecurity());
                database.update("WIFI", "WIFI_ST_SSID", data.getSsid());
                database.update("WIFI", "WIFI_ST_PASS", data.getPassword());
            }

            database.close();
        } else {
            // The device path uses the same split, with setMode taking the utr value.
            deviceSettings.setMode(data.getUtr());
            if (data.getUtr() == 0) {
                deviceSettings.setAPSecurity(data.getSecurity());
                deviceSettings.setAPSSID(data.getSsid());
                deviceSettings.setAPPassword(data.getPassword());
            } else {
                deviceSettings.setSTSecurity(data.getSecurity());
                deviceSettings.setSTSSID(data.getSsid());
                deviceSettings.setSTPassword(data.getPassword());
            }
        }
    }

    /**
     * Reads the database for every model except 1094863412, which reads DeviceSettings instead.
     * The utr value read first decides whether the access-point or station fields are returned.
     */
    public WifiSettings getWifiData() {
        int utr;
        int security;
        String ssid;
        String password;
        // Only the DeviceSettings path supplies a band speed, so a result built from the database
        // always carries 0 here.
        int bandSpeed = 0;

        if (BlackboxManager.getModelId() != 1094863412){
            database.open();

            utr = database.readInt("WIFI", "WIFI_UTR");
            if (utr == 0) {
                security = database.readInt("WIFI", "WIFI_AP_SECURITY");
                ssid     = database.readString("WIFI", "WIFI_AP_SSID");
                password = database.readString("WIFI", "WIFI_AP_PASS");
            } else {
                security = database.readInt("WIFI", "WIFI_ST_SECURITY");
                ssid     = database.readString("WIFI", "WIFI_ST_SSID");
                password = database.readString("WIFI", "WIFI_ST_PASS");
            }

            database.close();
        } else {
            utr = deviceSettings.getMode();
            if (utr == 0) {
                security = deviceSettings.getAPSecurity();
                ssid     = deviceSettings.getAPSSID();
                password = deviceSettings.getAPPassword();
                bandSpeed = deviceSettings.getAPBandSpeed();
            } else {
                security = deviceSettings.getSTSecurity();
                ssid     = deviceSettings.getSTSSID();
                password = deviceSettings.getSTPassword();
                bandSpeed = deviceSettings.getSTBandSpeed();
            }
        }


        return new WifiSettings(utr, security, ssid, password, bandSpeed);
    }

    /**
     * Immutable holder returned by getWifiData and accepted by setWifiData; extra receives the
     * band speed, and no getter exposes it.
     */
    public class WifiSettings {
        private int utr;
        private int security;
        private String ssid;
        private String password;
        private int extra;

        public WifiSettings(int utr, int security, String ssid, String password, int extra) {
            this.utr = utr;
            this.security = security;
            this.ssid = ssid;
            this.password = password;
            this.extra = extra;
        }

        public int getUtr() {
            return utr;
        }

        public int getSecurity() {
            return security;
        }

        public String getSsid() {
            return ssid;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * The database path stores the four values unchanged. The device path converts them into the
     * device's encoding.
     */
    public void setOverlayData(OverlaySettings data) {
        if (BlackboxManager.getModelId() == 1279412529) {
            database.open();

            database.update("OVERLAY", "OVERLAY_DATE", data.getDate());
            database.update("OVERLAY", "OVERLAY_TIME", data.getTime());
            database.update("OVERLAY", "OVERLAY_SPEED", data.getSpeed());
            database.update("OVERLAY", "OVERLAY_LOCATION", data.getLocation());

            database.close();
        } else {
            boolean isShowDate   = false;
            boolean isShowTime   = false;
            int dateAndTimeStatus  = 0;

            // In the app encoding a 0 means the field is shown. The two flags merge into one
            // status: 1 means both shown, 2 means date only, 3 means time only, and 0 means
            // neither. For example, date 0 and time 1 give status 2.
            if (data.getDate() == 0) {
                isShowDate = true;
            }
            if (data.getTime() == 0) {
                isShowTime = true;
            }
            if (isShowDate && isShowTime)  {
                dateAndTimeStatus = 1;
            } else if (isShowDate && !isShowTime) {
                dateAndTimeStatus = 2;
            } else if (!isShowDate && isShowTime) {
                dateAndTimeStatus = 3;
            }

            deviceSettings.setOverlayDate(dateAndTimeStatus);

            // Values 0 and 1 swap and any other value passes through: 0 becomes 1, 1 becomes 0,
            // and 2 stays 2.
            int tmp = data.getSpeed();
            if (tmp == 0) {
                tmp  = 1;
            } else if (tmp == 1) {
                tmp = 0;
            }
            deviceSettings.setOverlaySpeedUnit(tmp);

            // Location 0 becomes 1, and any other value becomes 0.
            int tmp2 = data.getLocation() == 0 ? 1 : 0;
            deviceSettings.setOverlayLocation(tmp2);


        }

        AppLogger.debugWithTag(tag, "setOverLayDefaultData");
    }

    /**
     * Reads the database for every model except 1094863412. The DeviceSettings values are returned
     * as DeviceSettings reports them, with none of the mapping setOverlayData applies. Time comes
     * from getOverlayTimeMode, not from the combined date status.
     */
    public OverlaySettings getOverlayData() {
        int date;
        int time;
        int speed;
        int location;

        if (BlackboxManager.getModelId() != 1094863412) {
            database.open();

            date = database.readInt("OVERLAY", "OVERLAY_DATE");
            time = database.readInt("OVERLAY", "OVERLAY_TIME");
            speed = database.readInt("OVERLAY", "OVERLAY_SPEED");
            location = database.readInt("OVERLAY", "OVERLAY_LOCATION");

            database.close();
        } else {
            date = deviceSettings.getOverlayDate();
            time = deviceSettings.getOverlayTimeMode();
            speed = deviceSettings.getOverlaySpeed();
            location = deviceSettings.getOverlayLocation();
        }

        return new OverlaySettings(date, time, speed, location);
    }

    /**
     * Its constructor writes four debug log lines, so each getOverlayData call logs the values it
     * returns.
     */
    public class OverlaySettings {
        private int date;
        private int time;
        private int speed;
        private int location;

        public OverlaySettings(int date, int time, int speed, int location) {
            this.date = date;
            this.time = time;
            this.speed = speed;
            this.location = location;

            AppLogger.debug("date : " + date);
            AppLogger.debug("time : " + time);
            AppLogger.debug("sped : " + speed);
            AppLogger.debug("location : " + location);
        }

        public int getDate() {
            return date;
        }

        public int getTime() {
            return time;
        }

        public int getSpeed() {
            return speed;
        }

        public int getLocation() {
            return location;
        }
    }

    /**
     * The device path inverts GPS, mic and LED: 0 becomes 1 and any non-zero value becomes 0. For
     * example, gps 0 becomes setSystemGPS(1) and gps 2 becomes 0. Speaker passes through
     * unchanged. The database path stores all four values as given.
     */
    public void setSystemData(SystemSettings data) {
        if (BlackboxManager.getModelId() == 1279412529) {
            database.open();

            database.update("SYSTEM", "SYSTEM_GPS", data.getGps());
            database.update("SYSTEM", "SYSTEM_MIC", data.getMic());
            database.update("SYSTEM", "SYSTEM_SPEAKER", data.getSpeaker());
            database.update("SYSTEM", "SYSTEM_SECURITY_LED", data.getSecurityLed());

            database.close();
        } else {
            deviceSettings.setSystemGPS(data.getGps() == 0 ? 1 : 0);
            deviceSettings.setSystemMIC(data.getMic() == 0 ? 1 : 0);
            deviceSettings.setSystemSpeaker(data.getSpeaker());
            deviceSettings.setSystemLED(data.getSecurityLed() == 0 ? 1 : 0);
        }

        AppLogger.debugWithTag(tag, "Update setSystemDefaultData success");
    }

    /**
     * Uses the same model test as setSystemData. Device values come back without the inversion
     * applied on write.
     */
    public SystemSettings getSystemData() {
        int securityLed;
        int gps;
        int mic;
        int speaker;

        if (BlackboxManager.getModelId() == 1279412529) {
            database.open();

            securityLed = database.readInt("SYSTEM", "SYSTEM_SECURITY_LED");
            gps = database.readInt("SYSTEM", "SYSTEM_GPS");
            mic = database.readInt("SYSTEM", "SYSTEM_MIC");
            speaker = database.readInt("SYSTEM", "SYSTEM_SPEAKER");

            database.close();
        } else {
            securityLed = deviceSettings.getSystemLED();
            gps = deviceSettings.getSystemGpsState();
            mic = deviceSettings.getSystemMIC();
            speaker = deviceSettings.getSystemSpeaker();
        }

        // The locals are read in the order LED, GPS, MIC, speaker, but the constructor takes gps,
        // mic, speaker, securityLed, so securityLed goes last. Keep this order if either list
        // changes.
        return new SystemSettings(gps, mic, speaker, securityLed);
    }

    public class SystemSettings {
        private int gps;
        private int mic;
        private int speaker;
        private int securityLed;

        public SystemSettings(int gps, int mic, int speaker, int securityLed) {
            this.gps = gps;
            this.mic = mic;
            this.speaker = speaker;
            this.securityLed = securityLed;
        }

        public int getGps() {
            return gps;
        }

        public int getMic() {
            return mic;
        }

        public int getSpeaker() {
            return speaker;
        }

        public int getSecurityLed() {
            return securityLed;
        }
    }

    /**
     * The database path stores six columns and does not store rearRotate. The device path
     * translates two values: channel 0 and 1 swap, and rearRotate 1 becomes 3.
     */
    public void setModeData(ModeSettings data) {
        if (BlackboxManager.getModelId() == 1279412529) {
            database.open();

            database.update("MODE", "MODE_RADAR", data.getRadar());
            database.update("MODE", "MODE_PARKING_G_SENSOR", data.getParkingSensor());
            database.update("MODE", "MODE_PARKING", data.getParking());
            database.update("MODE", "MODE_DRIVING_G_SENSOR", data.getDrivingSensor());
            database.update("MODE", "MODE_CHANNEL", data.getChannel());
            database.update("MODE", "MODE_DRIVING", data.getDriving());

            database.close();
        } else {
            deviceSettings.setModeDriving(data.getDriving());
            deviceSettings.setModeParking(data.getParking());
            deviceSettings.setModeDrivingGsensor(data.getDrivingSensor());
            deviceSettings.setModeParkingGsensor(data.getParkingSensor());
            // Channel mapping: 0 becomes 1, 1 becomes 0, and any other value such as 2 passes
            // through.
            deviceSettings.setModeChannel(data.getChannel() == 0 ? 1 : data.getChannel() == 1 ? 0 : data.getChannel());
            // A rear rotation of 1 is sent as 3; other values pass through, so 0 stays 0 and 2
            // stays 2.
            int tmp2 = data.getRearRotate() == 1 ? 3 : data.getRearRotate();
            deviceSettings.setModeRearRotate(tmp2);
            deviceSettings.setModeRadar(data.getRadar());
        }

        AppLogger.debugWithTag(tag, "Update data mode success");
    }

    /**
     * Uses the same model test as setModeData. Because the database has no rear-rotation column,
     * rearRotate stays 0 on that path.
     */
    public ModeSettings getModeData() {
        int driving;
        int parking;
        int channel;
        int rearRotate = 0;
        int drivingSensor;
        int parkingSensor;
        int radar;

        if (BlackboxManager.getModelId() == 1279412529){
            database.open();

            driving = database.readInt("MODE", "MODE_DRIVING");
            parking = database.readInt("MODE", "MODE_PARKING");
            channel = database.readInt("MODE", "MODE_CHANNEL");
            drivingSensor = database.readInt("MODE", "MODE_DRIVING_G_SENSOR");
            parkingSensor = database.readInt("MODE", "MODE_PARKING_G_SENSOR");
            radar = database.readInt("MODE", "MODE_RADAR");

            database.close();
        } else {
            driving = deviceSettings.getModeDriving();
            parking = deviceSettings.getModeParking();
            channel = deviceSettings.getModeChannel();
            rearRotate = deviceSettings.getModeRearRotate();
            drivingSensor = deviceSettings.getModeDrivingGsensor();
            parkingSensor = deviceSettings.getModeParkingGsensor();
            radar = deviceSettings.getModeRadar();
        }

        AppLogger.debug("saved Mode Data modeDriving : " + driving
                + ", modeParking : " + parking
                + ", modeChannel : " + channel
                + ", modeRearRotate : " + rearRotate
                + ", modeDrivingSensor : " + drivingSensor
                + ", modeParkingSensor : " + parkingSensor
                + ", modeRadar : " + radar);

        return new ModeSettings(driving, parking, channel, rearRotate, drivingSensor, parkingSensor, radar);
    }

    /**
     * The constructor order is driving, parking, channel, rearRotate, drivingSensor,
     * parkingSensor, radar. Keep getModeData's argument list in that order if fields change.
     */
    public class ModeSettings {
        private int driving;
        private int parking;
        private int channel;
        private int rearRotate;
        private int drivingSensor;
        private int parkingSensor;
        private int radar;

        public ModeSettings(int driving, int parking, int channel, int rearRotate, int drivingSensor, int parkingSensor, int radar) {
            this.driving = driving;
            this.parking = parking;
            this.channel = channel;
            this.rearRotate = rearRotate;
            this.drivingSensor = drivingSensor;
            this.parkingSensor = parkingSensor;
            this.radar = radar;
        }

        public int getDriving() {
            return driving;
        }

        public int getParking() {
            return parking;
        }

        public int getChannel() {
            return channel;
        }

        public int getDrivingSensor() {
            return drivingSensor;
        }

        public int getParkingSensor() {
            return parkingSensor;
        }

        public int getRearRotate() {
            return rearRotate;
        }

        public int getRadar() {
            return radar;
        }
    }

    /**
     * Writes defaults in each branch's own encoding, so the device numbers are the translated
     * forms of the database numbers. Examples are channel 1 against 0, GPS and mic inverted, and
     * overlay date 0 with time 0 against status 1. Neither branch touches the station Wi-Fi
     * fields. countryCode must not be null: the equals checks are null-safe, but the switch throws
     * NullPointerException on a null String.
     */
    public void resetToFactoryData(String countryCode) {
        if (BlackboxManager.getModelId() == 1279412529) {
            database.open();

            database.update("WIFI", "WIFI_UTR", 0);
            database.update("WIFI", "WIFI_AP_SECURITY", 2);
            database.update("WIFI", "WIFI_AP_SSID", "Example Calverel");
            database.update("WIFI", "WIFI_AP_PASS", "1234567890");

            database.update("MODE", "MODE_RADAR", 3);
            database.update("MODE", "MODE_PARKING_G_SENSOR", 3);
            // "zh_HK" gets parking default 2 and every other code gets 1; the device branch and
            // initDatabase use the same choice.
            if ("zh_HK".equals(countryCode)) {
                database.update("MODE", "MODE_PARKING", 2);
            } else {
                database.update("MODE", "MODE_PARKING", 1);
            }
            database.update("MODE", "MODE_DRIVING_G_SENSOR", 2);
            database.update("MODE", "MODE_CHANNEL", 1);
            database.update("MODE", "MODE_DRIVING", 0);

            // "#Hans" stores GPS 1 and, further down, overlay speed 1; every other code stores 0
            // for both.
            database.update("SYSTEM", "SYSTEM_GPS", "#Hans".equals(countryCode) ? 1 : 0);
            database.update("SYSTEM", "SYSTEM_MIC", 1);
            database.update("SYSTEM", "SYSTEM_SPEAKER", 3);
            // "de" stores LED 1 and every other code stores 0.
            switch (countryCode) {
                case "de":
                    database.update("SYSTEM", "SYSTEM_SECURITY_LED", 1);
                    break;
                default:
                    database.update("SYSTEM", "SYSTEM_SECURITY_LED", 0);
                    break;
            }

            database.update("OVERLAY", "OVERLAY_DATE", 0);
            database.update("OVERLAY", "OVERLAY_TIME", 0);
            database.update("OVERLAY", "OVERLAY_SPEED", "#Hans".equals(countryCode) ? 1 : 0);
            database.update("OVERLAY", "OVERLAY_LOCATION", 0);

            database.update("CARFINDER", "CARFINDER_STATUS", 0);

            database.close();
        } else {
            deviceSettings.setMode(0);
            deviceSettings.setAPSecurity(2);
            deviceSettings.setAPSSID("Example Calverel");
            deviceSettings.setAPPassword("1234567890");

            deviceSettings.setModeRadar(3);
            deviceSettings.setModeParkingGsensor(3);

            if ("zh_HK".equals(countryCode) ) {
                deviceSettings.setModeParking(2);
            } else {
                deviceSettings.setModeParking(1);
            }

            deviceSettings.setModeDriving(0);
            deviceSettings.setModeDrivingGsensor(2);
            // 0 here matches the database default of 1 through the channel swap in setModeData.
            deviceSettings.setModeChannel(0);

            // Inverted relative to the database branch: "#Hans" sends GPS 0 and other codes send
            // 1.
            if ("#Hans".equals(countryCode)) {
                deviceSettings.setSystemGPS(0);
            } else {
                deviceSettings.setSystemGPS(1);
            }

            deviceSettings.setSystemMIC(0);
            deviceSettings.setSystemSpeaker(3);

            // Inverted relative to the database branch: "de" sends LED 0 and other codes send 1.
            switch (countryCode) {
                case "de":
                    deviceSettings.setSystemLED(0);
                    break;
                default:
                    deviceSettings.setSystemLED(1);
                    break;
            }

            // Status 1 means date and time both shown, which is what setOverlayData sends for
            // database defaults of date 0 and time 0.
            deviceSettings.setOverlayDate(1);

            // Inverted relative to the database branch: "#Hans" sends speed unit 0 and other codes
            // send 1.
            if ("#Hans".equals(countryCode)) {
                deviceSettings.setOverlaySpeedUnit(0);
            } else {
                deviceSettings.setOverlaySpeedUnit(1);
            }

            deviceSettings.setCarFinderStatus(0);
        }

        AppLogger.debugWithTag(tag, "Update data factory success");
    }

    /**
     * Does not open or close the store itself; initDatabase calls it between its own open and
     * close.
     */
    public void insertSetting(String tableName, String columnName, Object object) {
        database.putValue(tableName, columnName, object);
    }

    /**
     * Seeds a table only when countRows returns 0, so values already stored survive later calls.
     * The station Wi-Fi fields are seeded here, unlike in resetToFactoryData. The parking default
     * depends on the COUNTRY_OF_USE value stored when this runs.
     */
    public void initDatabase() {

        database.open();
        AppLogger.debugWithTag(tag, "Open Database");


        if (database.countRows("WIFI") == 0) {
            insertSetting("WIFI", "WIFI_UTR", 0);
            insertSetting("WIFI", "WIFI_AP_SECURITY", 2);
            insertSetting("WIFI", "WIFI_AP_SSID", "Example Calverel");
            insertSetting("WIFI", "WIFI_AP_PASS", "1234567890");
            insertSetting("WIFI", "WIFI_ST_SECURITY", 0);
            insertSetting("WIFI", "WIFI_ST_SSID", "Example Calverel HotSpot");
            insertSetting("WIFI", "WIFI_ST_PASS", "1234567890");
            AppLogger.debugWithTag(tag, "Insert first Wi-Fi setting success");
        } else {
            AppLogger.debugWithTag(tag, "Table Wi-Fi are exist");
        }

        if (database.countRows("MODE") == 0) {
            insertSetting("MODE", "MODE_CHANNEL", 1);
            insertSetting("MODE", "MODE_DRIVING", 0);
            insertSetting("MODE", "MODE_DRIVING_G_SENSOR", 2);
            // Calling equals on the literal is null-safe, so an unset country falls to the else
            // branch and stores parking 1.
            if ("zh_HK".equals(infoPrefs.getString("COUNTRY_OF_USE"))) {
                insertSetting("MODE", "MODE_PARKING", 2);
            } else {
                insertSetting("MODE", "MODE_PARKING", 1);
            }
            insertSetting("MODE", "MODE_RADAR", 3);
            insertSetting("MODE", "MODE_PARKING_G_SENSOR", 3);
            AppLogger.debugWithTag(tag, "Insert first Mode setting success");
        } else {
            AppLogger.debugWithTag(tag, "Table Mode are exist");
        }

        if (database.countRows("SYSTEM") == 0) {
            insertSetting("SYSTEM", "SYSTEM_GPS", 0);
            insertSetting("SYSTEM", "SYSTEM_MIC", 1);
            insertSetting("SYSTEM", "SYSTEM_SECURITY_LED", 0);
            insertSetting("SYSTEM", "SYSTEM_SPEAKER", 3);
            AppLogger.debugWithTag(tag, "Insert first System setting success");
        } else {
            AppLogger.debugWithTag(tag, "Table System are exist");
        }

        if (database.countRows("OVERLAY") == 0) {
            insertSetting("OVERLAY", "OVERLAY_DATE", 0);
            insertSetting("OVERLAY", "OVERLAY_TIME", 0);
            insertSetting("OVERLAY", "OVERLAY_SPEED", 0);
            insertSetting("OVERLAY", "OVERLAY_LOCATION", 0);
            AppLogger.debugWithTag(tag, "Insert first Overlay setting success");
        } else {
            AppLogger.debugWithTag(tag, "Table Overlay are exist");
        }

        if (database.countRows("CARFINDER") == 0) {
            insertSetting("CARFINDER", "CARFINDER_STATUS", 0);
            AppLogger.debugWithTag(tag, "Insert first Car finder setting success");
        } else {
            AppLogger.debugWithTag(tag, "Table Car finder are exist");
        }

        database.close();
        AppLogger.debugWithTag(tag, "Close Database");
    }


    public void setWifiIp(String ip) {
        // The camera's own access point address, unless WifiConnector's address setting overrides it
        ip = "192.168.1.1".equals(ip) ? WifiConnector.getInstance(context).getIp(false) : ip;
        // Model 1279412529 stores the address in wifiPrefs; every other model stores it in
        // ApiClient's settings store under "bb_ip_address".
        if(BlackboxManager.getModelId() == 1279412529) {
            wifiPrefs.putValue("WIFI_PREFERENCES_IP", ip);
        } else {
            ApiClient.getInstance(context).getSettingsStore().putString("bb_ip_address", ip);
        }
    }

    /**
     * The preference is written for every model, and DeviceSettings mode (1 for station, 0 for
     * access point) is set only for 1094863412. isStationMode reads only the preference.
     */
    public void setIsStationMode(boolean isStation) {
        if (BlackboxManager.getModelId() == 1094863412)
            deviceSettings.setMode(isStation ? 1 : 0);
        wifiPrefs.putValue("IS_STATION_MODE", isStation);
    }

    public String getStationSsid() {
        // Model 1094863412 reads the station SSID from DeviceSettings; other models read the
        // wifiPrefs entry that setStationSsid writes.
        return BlackboxManager.getModelId() == 1094863412 ? deviceSettings.getSTSSID() : wifiPrefs.getString("WIFI_PREFERENCES_STATION_SSID");
    }

    public String getStationPassword() {
        return BlackboxManager.getModelId() == 1094863412 ? deviceSettings.getSTPassword() : wifiPrefs.getString("WIFI_PREFERENCES_STATION_PASSWORD");
    }

    public String getApSsid() {
        return BlackboxManager.getModelId() == 1094863412 ? deviceSettings.getAPSSID() : wifiPrefs.getString("WIFI_PREFERENCES_AP_SSID");
    }

    public boolean isStationMode() {
        // Returns false when the flag has never been stored.
        return wifiPrefs.getBooleanOrDefault("IS_STATION_MODE", false);
    }

    /**
     * Writes to the same store that getStationSsid reads for the current model, so a value set
     * under one model is not visible after switching to the other store.
     */
    public void setStationSsid(String ssid) {
        if (BlackboxManager.getModelId() == 1094863412)
            deviceSettings.setSTSSID(ssid);
        else
            wifiPrefs.putValue("WIFI_PREFERENCES_STATION_SSID", ssid);
    }

    public void setStationPassword(String password) {
        if (BlackboxManager.getModelId() == 1094863412)
            deviceSettings.setSTPassword(password);
        else
            wifiPrefs.putValue("WIFI_PREFERENCES_STATION_PASSWORD", password);
    }

    public void setApPassword(String password) {
        if (BlackboxManager.getModelId() == 1094863412)
            deviceSettings.setAPPassword(password);
        else
            wifiPrefs.putValue("WIFI_PREFERENCES_AP_PASSWORD", password);
    }

    public void setApSsid(String ssid) {
        if (BlackboxManager.getModelId() == 1094863412)
            deviceSettings.setAPSSID(ssid);
        else
            wifiPrefs.putValue("WIFI_PREFERENCES_AP_SSID", ssid);
    }

    /**
     * The device path inverts the status: 0 becomes 1 and any other value becomes 0.
     * getCarFinderStatus returns the device value without inverting it back.
     */
    public void setCarFinderStatus(int status) {
        if (BlackboxManager.getModelId() == 1279412529) {
            database.open();

            database.update("CARFINDER", "CARFINDER_STATUS" ,status);

            database.close();
        } else {
            deviceSettings.setCarFinderStatus(status == 0 ? 1 : 0);
        }

        AppLogger.debugWithTag(tag, "Update data car finder success");
    }

    public int getCarFinderStatus() {
        if (BlackboxManager.getModelId() == 1279412529) {
            database.open();

            int status = database.readInt("CARFINDER", "CARFINDER_STATUS");

            database.close();

            return status;
        } else {
            return deviceSettings.getCarFinderStatus();
        }
    }

    /**
     * The JSON text is stored as given, without parsing or checking.
     */
    public void setSsidListJson(String SSIDListJson) {
        wifiPrefs.putValue("SSID_LIST_JSON", SSIDListJson);
    }

    public String getSsidListJson() {
        return wifiPrefs.getString("SSID_LIST_JSON");
    }

    // geo map

    public String getCarFinderLat() {
        // Space characters are stripped before returning, so " 37.56 " comes back as "37.56". Null
        // or empty values are returned unchanged because TextUtils.isEmpty guards the replace.
        String latStr = carFinderPrefs.getString(withModelSuffix("CAR_FINDER_PREFERENCES_LAT"));
        if (!TextUtils.isEmpty(latStr)) {
            latStr = latStr.replaceAll(" ", "");
        }
        return latStr;
    }

    public void setCarFinderLat(String lat) {
        carFinderPrefs.putValue(withModelSuffix("CAR_FINDER_PREFERENCES_LAT"), lat);
    }

    public String getCarFinderLatBak() {
        // Same stripping as getCarFinderLat, applied to the backup latitude key.
        String latStr = carFinderPrefs.getString(withModelSuffix("CAR_FINDER_PREFERENCES_LAT_BAK"));
        if (!TextUtils.isEmpty(latStr)) {
            latStr = latStr.replaceAll(" ", "");
        }
        return latStr;
    }

    public void setCarFinderLatBak(String latBak) {
        carFinderPrefs.putValue(withModelSuffix("CAR_FINDER_PREFERENCES_LAT_BAK"), latBak);
    }

    public String getCarFinderLng() {
        // Same stripping as getCarFinderLat, applied to the longitude key.
        String lngStr = carFinderPrefs.getString(withModelSuffix("CAR_FINDER_PREFERENCES_LNG"));
        if (!TextUtils.isEmpty(lngStr)) {
            lngStr = lngStr.replaceAll(" ", "");
        }
        return lngStr;
    }

    public void setCarFinderLng(String lng) {
        carFinderPrefs.putValue(withModelSuffix("CAR_FINDER_PREFERENCES_LNG"), lng);
    }

    public String getCarFinderLngBak() {
        String lngStr = carFinderPrefs.getString(withModelSuffix("CAR_FINDER_PREFERENCES_LNG_BAK"));
        if (!TextUtils.isEmpty(lngStr)) {
            lngStr = lngStr.replaceAll(" ", "");
        }
        return lngStr;
    }

    public void setCarFinderLngBak(String lngBak) {
        carFinderPrefs.putValue(withModelSuffix("CAR_FINDER_PREFERENCES_LNG_BAK"), lngBak);
    }

    public void setCarFinderTime(long car_finder_time) {
        // Time values are stored as long under per-model keys, like the other car-finder entries.
        carFinderPrefs.putValue(withModelSuffix("CAR_FINDER_TIME"), car_finder_time);
    }

    public long getCarFinderTime() {
        return carFinderPrefs.getLong(withModelSuffix("CAR_FINDER_TIME"));
    }

    public void setCarFinderTimeBak(long car_finder_time_bak) {
        carFinderPrefs.putValue(withModelSuffix("CAR_FINDER_TIME_BAK"), car_finder_time_bak);
    }

    public long getCarFinderTimeBak() {
        return carFinderPrefs.getLong(withModelSuffix("CAR_FINDER_TIME_BAK"));
    }

    public void setFrontImage(String frontImage) {
        carFinderPrefs.putValue(withModelSuffix("FRONT_IMAGE"), frontImage);
    }

    public String getFrontImage() {
        return carFinderPrefs.getString(withModelSuffix("FRONT_IMAGE"));
    }

    public void setFrontImageBak(String frontImageBak) {
        carFinderPrefs.putValue(withModelSuffix("FRONT_IMAGE_BAK"), frontImageBak);
    }

    public String getFrontImageBak() {
        return carFinderPrefs.getString(withModelSuffix("FRONT_IMAGE_BAK"));
    }

    public void setRearImage(String rearImage) {
        carFinderPrefs.putValue(withModelSuffix("REAR_IMAGE"), rearImage);
    }

    public String getRearImage() {
        return carFinderPrefs.getString(withModelSuffix("REAR_IMAGE"));
    }

    public void setRearImageBak(String rearImageBak) {
        carFinderPrefs.putValue(withModelSuffix("REAR_IMAGE_BAK"), rearImageBak);
    }

    public String getRearImageBak() {
        return carFinderPrefs.getString(withModelSuffix("REAR_IMAGE_BAK"));
    }

    public void setCarFinderDownloaded(boolean downloaded) {
        carFinderPrefs.putValue(withModelSuffix("CAR_FINDER_PREFERENCES_DOWNLOADED"), downloaded);
    }

    public boolean isCarFinderDownloaded() {
        return carFinderPrefs.getBoolean(withModelSuffix("CAR_FINDER_PREFERENCES_DOWNLOADED"));
    }

    public void setParkingMode(boolean isParking) {
        // Uses a plain key with no model suffix, so one value is shared across models.
        carFinderPrefs.putValue("PARKING_MODE", isParking);
    }

    public void setCountryOfUse(String country) {
        infoPrefs.putValue("COUNTRY_OF_USE", country);
    }

    public String getCountryOfUse() {
        return infoPrefs.getString("COUNTRY_OF_USE");
    }

    /**
     * Onboarding is complete once a country of use has been stored.
     */
    public boolean isSetupCompleted() {
        return !TextUtils.isEmpty(getCountryOfUse());
    }

    public void setDisableDisclaimer(boolean disableDisclaimer) {
        infoPrefs.putValue("DISABLE_DISCLAIMER", disableDisclaimer);
    }

    public boolean isDisableDisclaimer() {
        return infoPrefs.getBoolean("DISABLE_DISCLAIMER");
    }

    public void setAudioEnabled(boolean audioEnabled) {
        infoPrefs.putValue("AUDIO_ENABLED", audioEnabled);
        // applied to the camera at the next connection (MainActivity), once
        setAudioPending(true);
    }

    public boolean isAudioEnabled() {
        return infoPrefs.getBoolean("AUDIO_ENABLED");
    }

    /**
     * Within this file only setAudioEnabled sets the flag, always to true; clearing it requires a
     * call with false.
     */
    public void setAudioPending(boolean pending) {
        infoPrefs.putValue("AUDIO_PENDING", pending);
    }

    public boolean isAudioPending() {
        return infoPrefs.getBoolean("AUDIO_PENDING");
    }

    public void setDisableInfo1(boolean disableInfo1) {
        infoPrefs.putValue("DISABLE_INFO1", disableInfo1);
    }

    public void setNeverConnected(boolean isNeverConnected) {
        AppLogger.debug("is Never Connected set -> " + isNeverConnected);
        infoPrefs.putValue("KEY_NEVER_CONNECTED", isNeverConnected);
    }

    public void setFwVersion(String version) {
        firmwarePrefs.putValue("FW_VERSION", version);
    }

    public String getFwVersion() {
        return firmwarePrefs.getString("FW_VERSION");
    }

    public void setDisableInfo2(boolean disableInfo2) {
        infoPrefs.putValue("DISABLE_INFO2", disableInfo2);
    }

    public boolean isDisableInfo2() {
        return infoPrefs.getBoolean("DISABLE_INFO2");
    }

    public void setDisableInfo3(boolean disableInfo3) {
        infoPrefs.putValue("DISABLE_INFO3", disableInfo3);
    }

    public boolean isDisableInfo3() {
        return infoPrefs.getBoolean("DISABLE_INFO3");
    }

    public boolean isFirstRun() {
        // Reads true until resetFirstRun stores false.
        return infoPrefs.getBooleanOrDefault("KEY_FIRST_RUN", true);
    }

    public void resetFirstRun() {
        infoPrefs.putValue("KEY_FIRST_RUN", Boolean.FALSE);
    }

    public void setLastConnectedModel(int model) {
        infoPrefs.putValue("KEY_LAST_CONNECTED_MODEL", model);
    }

    public int getLastConnectedModel() {
        // A stored value of -1 is treated as model 1094863412. For example, a -1 read here returns
        // 1094863412, and withModelSuffix then adds "2".
        int result = infoPrefs.getInt("KEY_LAST_CONNECTED_MODEL");

        if (result == -1) {
            result = 1094863412;
        }

        return  result;
    }

    public void setManualVersion(int version, boolean whiteBb) {
        // whiteBb picks between two separate keys, so each variant keeps its own manual version.
        infoPrefs.putValue(whiteBb ? "MANUAL_VERSION_V2" : "MANUAL_VERSION", version);
    }

    public int getManualVersion(boolean whiteBb) {
        return infoPrefs.getInt(whiteBb ? "MANUAL_VERSION_V2" : "MANUAL_VERSION");
    }

    public void setCountryChangeFromSoftware(boolean isFromSoftware) {
        infoPrefs.putValue("COUNTRY_CHANGE_FROM_SOFTWARE", isFromSoftware);
    }

    public boolean isCountryChangeFromSoftware() {
        return infoPrefs.getBooleanOrDefault("COUNTRY_CHANGE_FROM_SOFTWARE", false);
    }

    public void setPermission(String permission, boolean granted) {
        permissionPrefs.putValue(permission, granted);
    }

    private boolean getPermission(String permission) {
        // Defaults to true, so a permission never recorded through setPermission counts as
        // granted.
        return permissionPrefs.getBooleanOrDefault(permission, true);
    }

    /**
     * Changes only the in-memory field shared through the singleton and logs the new value.
     */
    public void setCountryChanged(boolean countryChanged) {
        AppLogger.debug("setCountryChange : " + countryChanged);
        this.countryChanged = countryChanged;
    }

    public boolean isCountryChanged() {
        AppLogger.debug("getCountryChange : " + countryChanged);
        return this.countryChanged;
    }

    // keys of the last connected model 1094863412 get the suffix "2"
    private String withModelSuffix(String basoStr) {
        // Example: when the last connected model reads as 1094863412, "FRONT_IMAGE" becomes
        // "FRONT_IMAGE2"; for any other model the key is unchanged. Changing the last model
        // therefore switches every suffixed car-finder entry to the other set.
        return basoStr + (getLastConnectedModel() == 1094863412 ? "2" : "");
    }

    public boolean hasPermission(String permission) {
        // Returns the stored flag through getPermission, including its true default for unknown
        // permissions.
        return getPermission(permission);
    }


}
