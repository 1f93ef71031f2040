package app.settings2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.log.AppLogger;
import wifi.setup.WifiSetupGattCallback;

/**
 * Bluetooth LE client of the camera's Wi-Fi setup service. connect opens the GATT link; its
 * WifiSetupGattCallback reports to the handler given to getInstance: 1 notifications on,
 * 2 connection failed, 3 the camera's SSID and password, 4 and 5 write done and failed, 6 brand,
 * 7 Wi-Fi setting ready, 8 firmware version.
 * The service and characteristic UUIDs are the app's own fixed values; CLIENT_CONFIG_UUID is the
 * standard client characteristic configuration descriptor. A frame written to the camera is 0x02,
 * the command, the payload length, the payload and 0x03.
 */
public class BluetoothController {
    public static final UUID SERVICE_UUID = UUID.fromString("b9e10001-1c08-4753-974e-ad178f8269ba");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("b9e10002-1c08-4753-974e-ad178f8269ba");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("b9e10003-1c08-4753-974e-ad178f8269ba");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte COMMAND_WIFI_SETTING_READY = 0x01;
    private static final byte COMMAND_COUNTRY = 0x02;
    private static final byte COMMAND_WIFI_CREDENTIALS = 0x03;

    private static BluetoothController instance;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    private final String tag = "BluetoothController";

    private BluetoothController() {
    }

    /**
     * A null argument keeps the context or handler given in an earlier call.
     */
    public static synchronized BluetoothController getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new BluetoothController();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        if (handler != null) {
            instance.handler = handler;
        }
        return instance;
    }

    public void setCharacteristics(BluetoothGattCharacteristic writeCharacteristic, BluetoothGattCharacteristic notifyCharacteristic) {
        this.writeCharacteristic = writeCharacteristic;
    }

    public void connect(BluetoothDevice device) throws IOException {
        if (device == null || context == null) {
            throw new IOException("no device to connect");
        }
        disConnect();
        gatt = device.connectGatt(context, false, new WifiSetupGattCallback(handler), BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            throw new IOException("connectGatt failed for " + device.getAddress());
        }
        AppLogger.debugWithTag(tag, "connect " + device.getAddress());
    }

    public void disConnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
    }

    public void requestWifiSettingReady() {
        write(COMMAND_WIFI_SETTING_READY, new byte[0]);
    }

    public void sendCountrySetting(int country) {
        write(COMMAND_COUNTRY, new byte[]{(byte) country});
    }

    /**
     * The SSID takes 32 bytes and the password 64, zero padded, as the camera's credential frame
     * holds them; band and mode follow as one byte each.
     */
    public void sendWifiCredentials(String ssid, String password, int band, int mode) {
        byte[] payload = new byte[32 + 64 + 2];
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(ssidBytes, 0, payload, 0, Math.min(ssidBytes.length, 32));
        System.arraycopy(passwordBytes, 0, payload, 32, Math.min(passwordBytes.length, 64));
        payload[96] = (byte) band;
        payload[97] = (byte) mode;
        write(COMMAND_WIFI_CREDENTIALS, payload);
    }

    /**
     * A write that cannot start is reported like a failed one, with message 5.
     */
    private void write(byte command, byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 0x02;
        frame[1] = command;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = 0x03;

        boolean started = false;
        if (gatt != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(frame);
            started = gatt.writeCharacteristic(writeCharacteristic);
        }
        AppLogger.debugWithTag(tag, "write command " + command + " : " + started);
        if (!started) {
            handler.sendEmptyMessage(5);
        }
    }
}
