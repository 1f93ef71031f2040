package model;

import android.bluetooth.BluetoothDevice;

/**
 * One camera found by the Bluetooth scan.
 */
public class DeviceItem {
    private final BluetoothDevice device;

    public DeviceItem(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
