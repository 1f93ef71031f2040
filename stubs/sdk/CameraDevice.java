package sdk;

import android.os.Handler;
import android.os.Looper;

import app.listener.CameraEventListener;

import com.lannotix.wificam.customer.type.ICatchEvent;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;

import exceptions.DeviceException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): the "LBI1" camera at the other end
 * of a session, kept in memory and reached at the one address it was started at (start; one
 * camera per process). It names its model as the app's ModelChecker expects, keeps the properties
 * that are set, holds an SD card with a few recordings made when it starts, and sends its events
 * to the listeners registered for them, on the main thread. Its sensors (position, speed, supply
 * voltage), the position kept when the car was parked and its firmware version are its own state,
 * changed by drive, park and a firmware update, and read by the properties that report them.
 */
public final class CameraDevice {
    static final int EVENT_SD_FORMAT_DONE = 61442;
    static final int EVENT_GALLERY_READY = 61445;
    static final int EVENT_SETTING_SESSION_DONE = 61447;
    static final int EVENT_FIRMWARE_UPDATE = 61449;
    static final int PROPERTY_MODEL_NAME = 0xD823;
    static final int PROPERTY_SETTING_SESSION = 0xD730;
    static final int PROPERTY_CAMERA_SIDE = 0xD720;
    static final int PROPERTY_USERDATA_PATH = 0xD80C;
    static final int PROPERTY_USERDATA_BLOCK = 0xD738;
    static final int PROPERTY_CAR_LATITUDE = 0xD803;
    static final int PROPERTY_CAR_LONGITUDE = 0xD804;
    static final int PROPERTY_SPEED = 0xD724;
    static final int PROPERTY_LIVE_USERDATA = 0xD80D;
    static final int PROPERTY_CAR_FINDER_OFF = 0xD733;
    static final int CLIP_SECONDS = 30;
    static final int FRAME_WIDTH = 640;
    static final int FRAME_HEIGHT = 360;

    private static volatile CameraDevice started;

    private final InetAddress address;
    private final Map<Integer, Integer> intProperties = new ConcurrentHashMap<>();
    private final Map<Integer, String> stringProperties = new ConcurrentHashMap<>();
    private final Map<Integer, List<CameraEventListener>> eventListeners = new ConcurrentHashMap<>();
    private final Map<Integer, List<CameraEventListener>> utrListeners = new ConcurrentHashMap<>();
    private final List<ICatchFile> files = new CopyOnWriteArrayList<>();
    private final Map<ICatchFile, byte[]> userdata = new ConcurrentHashMap<>();
    private byte[] selectedUserdata = new byte[0];
    private int userdataOffset;
    private final byte[][] frames = new byte[2][];

    private double latitude = 48.137154;
    private double longitude = 11.576124;
    private double speed = 0;
    private final int millivolts = 12400;
    private double[] parked;
    private String firmware = "V0.95";

    private CameraDevice(InetAddress address) {
        this.address = address;
        stringProperties.put(PROPERTY_MODEL_NAME, "Lamborghini Eye");
        long now = System.currentTimeMillis();
        record(now - 3600000L, "Driving", "N", ICatchFileType.ICH_TYPE_VIDEO);
        record(now - 3000000L, "Driving", "E", ICatchFileType.ICH_TYPE_VIDEO);
        record(now - 1800000L, "Parking", "P", ICatchFileType.ICH_TYPE_VIDEO);
        record(now - 600000L, "Driving", "N", ICatchFileType.ICH_TYPE_IMAGE);
    }

    /** Switches the camera on at this address, in place of any camera started before. */
    public static CameraDevice start(String host) throws UnknownHostException {
        CameraDevice camera = new CameraDevice(InetAddress.getByName(host));
        started = camera;
        return camera;
    }

    /** The camera that answers at the address, or null when none was started there. */
    static CameraDevice at(String address) {
        CameraDevice camera = started;
        try {
            return camera != null && address != null && !address.isEmpty()
                    && camera.address.equals(InetAddress.getByName(address)) ? camera : null;
        } catch (UnknownHostException e) {
            return null;
        }
    }

    boolean isOn() {
        return started == this;
    }

    /** Switches the camera off: its sessions end and none opens at its address. */
    public void close() {
        if (started == this) {
            started = null;
        }
    }

    public synchronized void drive(double latitude, double longitude, double speedKmh) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speedKmh;
    }

    /**
     * The ignition goes off: the car stands, and with the car finder on (property 0xD733 at 0) the
     * camera keeps where it stands.
     */
    public synchronized void park() {
        speed = 0;
        if (getInt(PROPERTY_CAR_FINDER_OFF) == 0) {
            parked = new double[]{latitude, longitude};
        }
    }

    /** The position in the car finder's form: degrees times 1000000 plus minutes times 10000. */
    private static String carFinderDegrees(double degrees) {
        int whole = (int) degrees;
        return String.valueOf(Math.round(whole * 1000000 + (degrees - whole) * 60 * 10000));
    }

    synchronized String getFirmware() {
        return firmware;
    }

    private void record(long time, String folder, String kind, int type) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time))
                + "_" + kind + (type == ICatchFileType.ICH_TYPE_VIDEO ? ".avi" : ".jpg");
        ICatchFile file = new ICatchFile(files.size() + 1, type, "/" + folder + "/" + name, name,
                type == ICatchFileType.ICH_TYPE_VIDEO ? 65536 : 16384);
        files.add(file);
        userdata.put(file, sensorTrack(files.size()));
    }

    /**
     * What the camera logs beside a clip, per second: 20 G-sensor samples ($M), the supply voltage
     * in millivolts ($V) and one GPS sentence ($G), as the app's playback parses them.
     */
    private static byte[] sensorTrack(int seed) {
        StringBuilder track = new StringBuilder();
        for (int second = 0; second < CLIP_SECONDS; second++) {
            for (int sample = 0; sample < 20; sample++) {
                int wave = (int) (40 * Math.sin((second * 20 + sample) / 10.0 + seed));
                track.append("$M").append((char) 0).append((char) 0).append((char) 0)
                        .append((char) (128 + wave)).append((char) (128 - wave)).append((char) 159);
            }
            track.append("$V").append(12000 + second * 10);
            double minutes = second * 0.01 + seed;
            track.append(String.format(Locale.US, "$G,%02d%02d00,A,4530.%04d,N,00912.%04d,E,%.1f",
                    second / 60, second % 60, (int) (minutes * 100), (int) (minutes * 50), 30.0 + second));
        }
        track.append("$");
        return track.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    synchronized int getInt(int code) {
        if (code == PROPERTY_SPEED) {
            return (int) speed;
        }
        Integer value = intProperties.get(code);
        return value == null ? 0 : value;
    }

    void setInt(int code, int value) {
        intProperties.put(code, value);
        if (code == PROPERTY_SETTING_SESSION) {
            fire(EVENT_SETTING_SESSION_DONE);
        }
    }

    /**
     * The live userdata is the speed and supply voltage as the live view reads them; the car
     * finder's position is where the car was parked, or where it is when it never was.
     */
    synchronized String getString(int code) {
        switch (code) {
            case PROPERTY_LIVE_USERDATA:
                return String.format(Locale.US, "speed: %d km Volt: %.1f", (int) speed, millivolts / 1000.0);
            case PROPERTY_CAR_LATITUDE:
                return carFinderDegrees(parked == null ? latitude : parked[0]);
            case PROPERTY_CAR_LONGITUDE:
                return carFinderDegrees(parked == null ? longitude : parked[1]);
            default:
                String value = stringProperties.get(code);
                return value == null ? "" : value;
        }
    }

    void setString(int code, String value) {
        stringProperties.put(code, value);
        if (code == PROPERTY_USERDATA_PATH) {
            selectUserdata(value);
        }
    }

    /**
     * The property that selects a file ("D:" and its path) rewinds the reading of its logged data.
     */
    private synchronized void selectUserdata(String path) {
        selectedUserdata = new byte[0];
        userdataOffset = 0;
        for (ICatchFile file : files) {
            if (path.equals("D:" + file.getFilePath())) {
                selectedUserdata = userdata.get(file);
            }
        }
    }

    /**
     * The next 128 bytes of the selected file's logged data, as 32 big-endian ints; empty at the
     * end.
     */
    synchronized List<Integer> nextUserdataBlock() {
        List<Integer> block = new ArrayList<>();
        for (int word = 0; word < 32 && userdataOffset < selectedUserdata.length; word++) {
            int value = 0;
            for (int b = 0; b < 4; b++) {
                int at = userdataOffset + b;
                value = (value << 8) | (at < selectedUserdata.length ? selectedUserdata[at] & 0xff : 0);
            }
            userdataOffset += 4;
            block.add(value);
        }
        return block;
    }

    /**
     * A recording's bytes: for a video, an AVI header that gives its frame rate, size and length,
     * the data logged beside it (as the userdata blocks give it), then filler; for a picture, filler.
     */
    byte[] content(ICatchFile file) {
        ByteBuffer bytes = ByteBuffer.allocate((int) file.getFileSize()).order(ByteOrder.LITTLE_ENDIAN);
        if (file.getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
            bytes.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(bytes.capacity() - 8)
                    .put("AVI LIST".getBytes(StandardCharsets.US_ASCII)).putInt(68)
                    .put("hdrlavih".getBytes(StandardCharsets.US_ASCII)).putInt(56)
                    .putInt(100000).putInt(0).putInt(0).putInt(0).putInt(CLIP_SECONDS * 10).putInt(0).putInt(1)
                    .putInt(0).putInt(FRAME_WIDTH).putInt(FRAME_HEIGHT).putInt(0).putInt(0).putInt(0).putInt(0)
                    .put("JUNK".getBytes(StandardCharsets.US_ASCII)).putInt(bytes.capacity() - 96)
                    .put(userdata.get(file));
        }
        while (bytes.hasRemaining()) {
            bytes.put((byte) (file.getFileHandle() + bytes.position()));
        }
        return bytes.array();
    }

    List<ICatchFile> getFiles() {
        return files;
    }

    boolean hasFile(ICatchFile file) {
        for (ICatchFile stored : files) {
            if (stored.getFileHandle() == file.getFileHandle()) {
                return true;
            }
        }
        return false;
    }

    void formatCard() {
        files.clear();
        userdata.clear();
        fire(EVENT_SD_FORMAT_DONE);
    }

    /**
     * Reads the firmware file; only one that is there and not empty is installed: the camera then
     * runs the version that the file's first line ends with, and says so by its firmware-update
     * event.
     */
    void installFirmware(String path) throws DeviceException {
        byte[] image;
        try {
            image = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new DeviceException("no firmware file at " + path);
        }
        if (image.length == 0) {
            throw new DeviceException("empty firmware file at " + path);
        }
        String header = new String(image, StandardCharsets.ISO_8859_1).split("[\\n\\x00]", 2)[0];
        synchronized (this) {
            firmware = header.substring(header.lastIndexOf(' ') + 1);
        }
        fire(EVENT_FIRMWARE_UPDATE);
    }

    /**
     * The frame the camera side shows: solid blue for the front camera, orange for the rear one,
     * as 640 x 360 pixels of 4 bytes (R, G, B, A).
     */
    byte[] frame() {
        int side = getInt(PROPERTY_CAMERA_SIDE) == 1 ? 1 : 0;
        if (frames[side] == null) {
            frames[side] = frame(side == 1);
        }
        return frames[side];
    }

    private static byte[] frame(boolean rear) {
        byte[] pixels = new byte[FRAME_WIDTH * FRAME_HEIGHT * 4];
        for (int i = 0; i < pixels.length; i += 4) {
            pixels[i] = (byte) (rear ? 0xF0 : 0x20);
            pixels[i + 1] = (byte) (rear ? 0x90 : 0x60);
            pixels[i + 2] = (byte) (rear ? 0x20 : 0xD0);
            pixels[i + 3] = (byte) 0xFF;
        }
        return pixels;
    }

    void addListener(boolean utr, int eventId, CameraEventListener listener) {
        (utr ? utrListeners : eventListeners).computeIfAbsent(eventId, id -> new CopyOnWriteArrayList<>()).add(listener);
    }

    boolean removeListener(boolean utr, int eventId, CameraEventListener listener) {
        List<CameraEventListener> registered = (utr ? utrListeners : eventListeners).get(eventId);
        return registered != null && registered.remove(listener);
    }

    /**
     * The app's session ends: its listeners go, and the camera names its model again for the next
     * session's check (the app overwrites the name with its own once it has checked it).
     */
    void endSession() {
        eventListeners.clear();
        utrListeners.clear();
        stringProperties.put(PROPERTY_MODEL_NAME, "Lamborghini Eye");
    }

    void fire(int eventId) {
        List<CameraEventListener> registered = eventListeners.get(eventId);
        if (registered == null) {
            return;
        }
        ICatchEvent event = new ICatchEvent(eventId);
        for (CameraEventListener listener : registered) {
            new Handler(Looper.getMainLooper()).post(() -> listener.eventNotify(event));
        }
    }
}
