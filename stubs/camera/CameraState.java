package camera;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Stand-in for the dash camera's own state (the camera is a device and is not rebuilt): its
 * settings under the keys of the app's settings JSON, its sensors, the files on its SD card, its
 * clock, its recording and its firmware update. Every reply of CameraServer is read from here, and
 * every set command changes it.
 */
class CameraState {
    static final String OK = "OK";
    static final String FAILED = "Failed";

    private static final String[] FOLDERS = {"Driving", "Parking"};
    private static final String[] ROTATE_KEYS = {"rec_cam_rotate_front", "rec_cam_rotate_rear",
            "rec_cam_rotate_3", "rec_cam_rotate_4"};
    private static final Color[] CHANNEL_COLORS = {new Color(0x1565C0), new Color(0x2E7D32),
            new Color(0xEF6C00), new Color(0x6A1B9A)};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File sd;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, Object> settings;
    private final byte[][] frames = new byte[CHANNEL_COLORS.length][];

    private double latitude = 48.137154;
    private double longitude = 11.576124;
    private double speed = 0;
    private int millivolts = 12400;
    private Map<String, String> parkedUserdata;

    private long clockOffset = 0;
    private boolean recording = true;
    private long recordingStart;

    private int firmwareState = 0;
    private long firmwareStart;
    private int firmwareProgress = 0;

    CameraState(File sd) throws IOException {
        this.sd = sd;
        defaults.put("mode", "normal");
        defaults.put("exist_pincode", 0);
        defaults.put("activate_user", 1);
        defaults.put("country", 0);
        defaults.put("language", 0);
        defaults.put("wifi_ap_ssid", "Carcam");
        defaults.put("wifi_ap_password", "1234567890");
        defaults.put("def_wifi_ap_ssid", "Carcam");
        defaults.put("def_wifi_ap_password", "1234567890");
        defaults.put("wifi_ap_band", 1);
        defaults.put("wifi_op_mode", 0);
        defaults.put("wifi_ap_sec_mode", 2);
        defaults.put("wifi_sta_ssid", "");
        defaults.put("wifi_sta_password", "");
        defaults.put("wifi_sta_band", 0);
        defaults.put("wifi_sta_sec_mode", 2);
        defaults.put("rec_driving_mode", 0);
        defaults.put("rec_parking_mode", 0);
        defaults.put("rec_cam_channel", 0);
        defaults.put("rec_cam_select", 0);
        for (String key : ROTATE_KEYS) {
            defaults.put(key, 0);
        }
        defaults.put("rec_gsensor_lv_driving", 2);
        defaults.put("rec_gsensor_lv_parking", 3);
        defaults.put("rec_radar_lv", 3);
        defaults.put("dp_audio_rec", 1);
        defaults.put("dp_data_rec", 1);
        defaults.put("position_system", 1);
        defaults.put("security_led", 1);
        defaults.put("btn_led_dimming", 1);
        defaults.put("speaker_volume", 3);
        defaults.put("ovl_date_time", 1);
        defaults.put("ovl_position", 1);
        defaults.put("ovl_speed_unit", 1);
        defaults.put("hw_version", "1.0");
        defaults.put("fw_version", "1.50");
        defaults.put("micom_version", "1.51");
        defaults.put("radar_front_version", "6.20");
        defaults.put("radar_rear_version", "6.20");
        defaults.put("bootloader_version", "1.00");
        defaults.put("open_code", 0);
        defaults.put("carfind", 1);
        defaults.put("app_conn_state", 0);
        defaults.put("system_id", 10001);
        settings = new LinkedHashMap<>(defaults);

        for (String folder : FOLDERS) {
            new File(sd, folder).mkdirs();
        }
        recordingStart = now() - 3 * 3600_000L;
        String[] kinds = {"N", "E", "P", "R"};
        for (int i = 0; i < kinds.length; i++) {
            writeMedia(FOLDERS[i / 2], recordingStart + i * 60_000L, kinds[i]);
        }
        recordingStart = now();
        writeCarFinderPictures();
        writeReport();
    }

    /** The front and rear pictures of where the car stands, as the car finder downloads them. */
    private void writeCarFinderPictures() throws IOException {
        Files.write(new File(sd, "carfind_cam_0.jpg").toPath(), frame(0));
        Files.write(new File(sd, "carfind_cam_1.jpg").toPath(), frame(1));
    }

    File getSd() {
        return sd;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String format(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** The placeholder picture of a channel: a small JPEG of one solid colour per camera. */
    synchronized byte[] frame(int channel) throws IOException {
        int index = Math.floorMod(channel, frames.length);
        if (frames[index] == null) {
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D graphics = image.createGraphics();
            graphics.setColor(CHANNEL_COLORS[index]);
            graphics.fillRect(0, 0, 160, 90);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            frames[index] = out.toByteArray();
        }
        return frames[index];
    }

    /**
     * A video file as the player reads it: ten seconds of MP4 (Mp4File) whose log holds, per second,
     * 20 G-sensor records (M: bytes 4-6) and one each of V (millivolts), G (RMC sentence) and I
     * (channel), as '$' pieces.
     */
    private void writeMedia(String folder, long start, String kind) throws IOException {
        String name = format("yyyyMMdd_HHmmss", start) + "_" + kind + ".MP4";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int second = 0; second < 10; second++) {
            for (int sample = 0; sample < 20; sample++) {
                out.write(String.format(Locale.US, "$M%03d", second).getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[]{(byte) 128, (byte) 128, (byte) 159});
            }
            out.write(String.format(Locale.US, "$V%d$GPRMC,%s.00,A,%s,%s,%.1f,0.0,%s,,,A$I0",
                    millivolts, format("HHmmss", start + second * 1000L),
                    nmea(latitude, 'N', 'S'), nmea(longitude, 'E', 'W'), speed / 1.852,
                    format("ddMMyy", start)).getBytes(StandardCharsets.US_ASCII));
        }
        out.write('$');
        Files.write(new File(new File(sd, folder), name).toPath(), Mp4File.of(10, out.toByteArray()));
    }

    private static String nmea(double degrees, char positive, char negative) {
        double abs = Math.abs(degrees);
        int whole = (int) abs;
        return String.format(Locale.US, "%.4f,%c", whole * 100 + (abs - whole) * 60,
                degrees < 0 ? negative : positive);
    }

    /** The recordings: the files in the card's folders (Driving, Parking and any other). */
    private List<File> mediaFiles() {
        List<File> files = new ArrayList<>();
        for (String folder : sd.list((dir, name) -> new File(dir, name).isDirectory())) {
            File[] list = new File(sd, folder).listFiles();
            if (list != null) {
                for (File file : list) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    private int countMedia(String marker) {
        int count = 0;
        for (File file : mediaFiles()) {
            if (file.getName().contains(marker)) {
                count++;
            }
        }
        return count;
    }

    /** The settings JSON; bb_ip_address is the address the app reached. */
    synchronized String settingsJson(boolean factory, String address) {
        Map<String, Object> json = new LinkedHashMap<>(factory ? defaults : settings);
        json.put("radar_evt_count", countMedia("_R."));
        json.put("gsensor_evt_count", countMedia("_E."));
        json.put("bb_ip_address", address);
        return gson.toJson(json);
    }

    /**
     * Applies every pair, or none when a key is unknown or a number is not one. rec_cam_rotate
     * goes to the camera that rec_cam_select names (0 front, 1 rear, 2 and 3).
     */
    synchronized String set(Map<String, String> pairs) {
        Map<String, Object> changed = new LinkedHashMap<>();
        Object select = settings.get("rec_cam_select");
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            String key = pair.getKey();
            if (key.equals("rec_cam_rotate")) {
                key = ROTATE_KEYS[Math.floorMod((Integer) select, ROTATE_KEYS.length)];
            }
            if (!settings.containsKey(key) || key.equals("system_id")) {
                return FAILED;
            }
            try {
                Object value = settings.get(key) instanceof Integer
                        ? (Object) Integer.valueOf(pair.getValue()) : pair.getValue();
                changed.put(key, value);
                if (key.equals("rec_cam_select")) {
                    select = value;
                }
            } catch (NumberFormatException e) {
                return FAILED;
            }
        }
        settings.putAll(changed);
        return OK;
    }

    /** The discovery reply: who the camera is and where. */
    synchronized String deviceJson(String address) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("bb_ip_address", address);
        json.put("fw_version", settings.get("fw_version"));
        json.put("model_name", "ABJ4");
        json.put("system_id", settings.get("system_id"));
        return gson.toJson(json);
    }

    synchronized void resetWifi() {
        for (String key : defaults.keySet()) {
            if (key.startsWith("wifi_")) {
                settings.put(key, defaults.get(key));
            }
        }
    }

    synchronized void factoryReset() {
        settings.putAll(defaults);
    }

    synchronized void setSensors(double latitude, double longitude, double speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
    }

    synchronized int getSpeed() {
        return (int) speed;
    }

    private Map<String, String> currentUserdata() {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("latitude", String.format(Locale.US, "%c %.6f", latitude < 0 ? 'S' : 'N', Math.abs(latitude)));
        data.put("longitude", String.format(Locale.US, "%c %.6f", longitude < 0 ? 'W' : 'E', Math.abs(longitude)));
        data.put("gsensor-x", "0.00");
        data.put("gsensor-y", "0.00");
        data.put("gsensor-z", "1.00");
        data.put("speed", speed == (int) speed ? String.valueOf((int) speed) : String.valueOf(speed));
        data.put("voltage", String.format(Locale.US, "%.1f", millivolts / 1000.0));
        return data;
    }

    /** The car-finder record is what the camera saw when the car was parked, else the present. */
    synchronized String userdata(boolean carfinder) {
        return gson.toJson(carfinder && parkedUserdata != null ? parkedUserdata : currentUserdata());
    }

    /**
     * The ignition goes off: with the car finder on, the camera keeps where it stands and what its
     * front and rear cameras see. Returns whether the app is to be notified.
     */
    synchronized boolean park() throws IOException {
        speed = 0;
        if (!Integer.valueOf(1).equals(settings.get("carfind"))) {
            return false;
        }
        parkedUserdata = currentUserdata();
        writeCarFinderPictures();
        return true;
    }

    /** Stopping closes the file being recorded, which then appears in the Driving folder. */
    synchronized void setRecording(boolean on) throws IOException {
        if (recording && !on) {
            writeMedia("Driving", recordingStart, "N");
        } else if (!recording && on) {
            recordingStart = now();
        }
        recording = on;
    }

    /** Sets the clock from the app's "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'Z", read as the local time. */
    synchronized String setClock(String datetime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            clockOffset = format.parse(datetime).getTime() - System.currentTimeMillis();
            return OK;
        } catch (ParseException | NullPointerException e) {
            return FAILED;
        }
    }

    /** The files of a folder ("ListAll" for all; "D:/Parking" names Parking), newest last. */
    synchronized String fileList(String folder) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (File file : mediaFiles()) {
            String parent = file.getParentFile().getName();
            if (folder.equals("ListAll") || folder.isEmpty() || folder.endsWith(parent)) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("name", file.getName());
                entry.put("folder", parent);
                entry.put("size", file.length());
                entry.put("path", "/sd/" + parent + "/" + file.getName());
                files.add(entry);
            }
        }
        files.sort((a, b) -> ((String) a.get("name")).compareTo((String) b.get("name")));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("files", files);
        return gson.toJson(json);
    }

    /** Deletes a file by name (a path's last part); a folder name deletes nothing. */
    synchronized String deleteFile(String name) {
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        for (File file : mediaFiles()) {
            if (file.getName().equals(fileName)) {
                return file.delete() ? OK : FAILED;
            }
        }
        for (String folder : FOLDERS) {
            if (fileName.equals(folder)) {
                return OK;
            }
        }
        return FAILED;
    }

    /** Erases the card: every file goes, the two folders stay. */
    synchronized void format() {
        for (File file : mediaFiles()) {
            file.delete();
        }
        File[] list = sd.listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /** The log report files that the app downloads after save_report, written from the state. */
    synchronized void writeReport() throws IOException {
        StringBuilder setup = new StringBuilder();
        for (Map.Entry<String, Object> entry : settings.entrySet()) {
            setup.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        List<File> media = mediaFiles();
        long used = 0;
        for (File file : media) {
            used += file.length();
        }
        write("Report.txt", "Report " + format("yyyy-MM-dd HH:mm:ss", now()) + "\nrecording="
                + recording + "\nfirmware_progress=" + firmwareProgress + "\n");
        write("setup.cfg", setup.toString());
        write("system_info1.txt", "hw_version=" + settings.get("hw_version") + "\nfw_version="
                + settings.get("fw_version") + "\nmicom_version=" + settings.get("micom_version") + "\n");
        write("system_info2.txt", "files=" + media.size() + "\nused_bytes=" + used + "\n");
        write("RouterInfo.dat", "wifi_op_mode=" + settings.get("wifi_op_mode") + "\nwifi_sta_ssid="
                + settings.get("wifi_sta_ssid") + "\n");
    }

    private void write(String name, String text) throws IOException {
        Files.write(new File(sd, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private File firmwareFile() {
        File[] list = sd.listFiles((dir, name) -> name.endsWith(".muf"));
        return list == null || list.length == 0 ? null : list[0];
    }

    /** ready_fw_update: drops an earlier upload and waits for the file over FTP. */
    synchronized void firmwareReady() {
        File old = firmwareFile();
        if (old != null) {
            old.delete();
        }
        firmwareState = 1;
        firmwareProgress = 0;
    }

    synchronized String firmwareStart() {
        if (firmwareFile() == null) {
            return "error : no firmware file";
        }
        firmwareState = 2;
        firmwareStart = System.currentTimeMillis();
        firmwareProgress = 0;
        return OK;
    }

    synchronized void firmwareStop() {
        firmwareReady();
        firmwareState = 0;
    }

    /** The update runs five seconds; at 100 the uploaded file is used up. */
    synchronized String firmwareInfo() {
        if (firmwareState == 2) {
            firmwareProgress = (int) Math.min(100, (System.currentTimeMillis() - firmwareStart) / 50);
            if (firmwareProgress == 100) {
                firmwareFile().delete();
                firmwareState = 0;
            }
        }
        return "{\"progress\":" + firmwareProgress + "}";
    }
}
