package com.dorrabex.lamborghinieye.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.settings2.BluetoothController;

/**
 * The camera's Bluetooth side (a device, played here through Robolectric's Bluetooth shadows): it
 * advertises its Wi-Fi setup service, accepts the app's GATT connection and writes, and sends its
 * frames (0x02, command, length, payload, 0x03) as notifications: its brand, its firmware version,
 * its Wi-Fi SSID and password, and "Wi-Fi setting ready".
 */
final class BluetoothCamera {
    final BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    private final BluetoothGattService service = new BluetoothGattService(BluetoothController.SERVICE_UUID,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
            BluetoothController.NOTIFY_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ);
    private BluetoothGatt gatt;

    BluetoothCamera() {
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothController.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothController.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    void advertise(ScanCallback scanner) {
        scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
    }

    /** Accepts the connection the app opened: the service is found and notifications are switched on. */
    void accept() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** What the camera tells the app once connected: brand, firmware version, then its own SSID and password. */
    void sendIdentity(int brand, int[] firmware, String ssid, String password) {
        send(frame(5, 0x05, new byte[]{(byte) brand}));
        byte[] version = new byte[4];
        for (int i = 0; i < firmware.length; i++) {
            version[i] = (byte) firmware[i];
        }
        send(frame(8, 0x08, version));
        byte[] credentials = new byte[96];
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(ssidBytes, 0, credentials, 0, ssidBytes.length);
        System.arraycopy(passwordBytes, 0, credentials, 32, passwordBytes.length);
        send(frame(100, 0x03, credentials));
    }

    void sendSettingReady() {
        send(frame(4, 0x01, new byte[0]));
    }

    /** The last frame the app wrote. */
    byte[] received() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    private static byte[] frame(int length, int command, byte[] payload) {
        byte[] frame = new byte[length];
        frame[0] = 0x02;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[length - 1] = 0x03;
        return frame;
    }

    private void send(byte[] frame) {
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }
}
