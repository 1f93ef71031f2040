/*
 * Receives GATT events from a BLE device during Wi-Fi setup and turns them into Message codes
 * posted to the Handler given at construction. After connecting, it discovers services, turns on
 * notifications for the notify characteristic through its descriptor, and passes the write
 * characteristic to the BluetoothController singleton. Notification chunks are appended to a
 * shared 105-byte buffer. When the running total reaches 100, 4, 8 or 5 bytes, the frame is
 * decoded as SSID and password, a bare signal, a firmware version or a brand value. Write results,
 * connection failures and the delay after notifications are enabled are reported as further codes.
 */
package wifi.setup;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import app.log.AppLogger;
import app.settings2.BluetoothController;

public class WifiSetupGattCallback extends BluetoothGattCallback {
    private Handler handler; // Handler to communicate between threads
    private boolean notificationsEnabled = false; // Flag to track notification status
    /**
     * Collects notification chunks into one frame; its position is the number of bytes received so
     * far, and a chunk that does not fit the remaining space restarts the frame at 0.
     */
    ByteBuffer buffer = ByteBuffer.wrap(new byte[105]);
    /**
     * Never reset, so keys put here persist across brand frames.
     */
    Bundle extras = new Bundle();
    /**
     * Posted by onDescriptorWrite; clearing the flag lets a later successful descriptor write
     * schedule it again.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs 1500 ms after notifications were enabled
            notificationsEnabled = false; // Reset the flag for future attempts
            handler.sendEmptyMessage(1);
        }
    };

    public WifiSetupGattCallback(Handler notificationHandler) {
        this.handler = notificationHandler;
    }

    /**
     * Pads s on the left with zeros to at least k+1 characters and puts a dot before the last k.
     * For example, "105" with k=2 gives "1.05", and "5" with k=2 becomes "  5", then "005", then
     * "0.05". Null, blank or non-digit input gives "0.00".
     */
    public static String formatDecimal(String s, int k) {
        if (s == null || s.trim().isEmpty() || !s.matches("\\d+")) {
            return "0.00";
        } else {
            StringBuilder sb = new StringBuilder(String.format("%" + (k + 1) + "s", s).replace(' ', '0'));
            sb.insert(sb.length() - k, '.');
            return sb.toString();
        }
    }

    /**
     * Reads bytes 3 to 6 of an 8-byte frame, drops zero bytes and joins each remaining byte as an
     * unsigned decimal number, then puts the dot before the last len-1 digits, at least 2. For
     * example, bytes 1,2,3,0 give "123" and "1.23", and bytes 1,0,12,5 give "1125" and "1.125".
     * All-zero bytes give an empty string, which formatDecimal turns into "0.00".
     */
    private String parseFirmwareVersion(ByteBuffer byteBuffer) {
        byte[] fwBytes = new byte[4];
        ((Buffer) byteBuffer).position(3);
        byteBuffer.get(fwBytes, 0, fwBytes.length);
        fwBytes = stripZeroBytes(fwBytes);
        StringBuilder fwValue_builder = new StringBuilder();
        for (byte b: fwBytes) {
            fwValue_builder.append(Byte.toUnsignedInt(b));
        }
        String fwValue = fwValue_builder.toString();
        String fwVersion = formatDecimal(fwValue, fwValue.length()-1 > 2 ? fwValue.length()-1 : 2);
        AppLogger.debug("[###] fwValue: "+fwValue+", fwValue.length: "+fwValue.length()+", fwVersion: "+fwVersion);
        return fwVersion;
    }

    /**
     * Counts the non-zero bytes first to size the result, then copies them in their original
     * order; an all-zero input yields an empty array.
     */
    private byte[] stripZeroBytes(byte[] tgt) {
        int n=0;
        for (int i=0;i<tgt.length;i++) {
            if (tgt[i]!=0x00) n++;
        }
        byte[] upd = new byte[n];
        int j=0;
        for (byte b: tgt) {
            if (b!=0x00){
                upd[j]=b;
                j++;
            }
        }
        tgt = upd;
        return tgt;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        AppLogger.debug("[###] data.length: length "+data.length);
        // Example: with 98 bytes pending, 7 remain, so a 10-byte chunk discards those 98 bytes and
        // is stored from position 0.
        if (data.length > buffer.remaining()) {
            // Incoming chunk does not fit the pending frame; start a new frame
            ((Buffer) buffer).clear();
            ((Buffer) buffer).position(0);
            // After clearing, remaining equals capacity, so only a chunk over 105 bytes is
            // rejected, and the partial frame is already gone.
            if (data.length > buffer.capacity()) {
                AppLogger.error("Notification data too long: " + data.length);
                return;
            }
        }
        buffer.put(data);
        AppLogger.debug("[###] data.length: position "+buffer.position());
        if (buffer.position() == 100) {
            // Layout: bytes 0 to 2 are skipped, the SSID is in bytes 3 to 34 and the password in
            // bytes 35 to 98; zero padding is stripped before UTF-8 decoding.
            byte[] ssid_bytes = new byte[32];
            byte[] pw_bytes = new byte[64];
            ((Buffer) buffer).position(3);
            buffer.get(ssid_bytes, 0, ssid_bytes.length);
            ((Buffer) buffer).position(35);
            buffer.get(pw_bytes, 0, pw_bytes.length);
            ssid_bytes = stripZeroBytes(ssid_bytes);
            pw_bytes = stripZeroBytes(pw_bytes);
            String ssidValue = new String(ssid_bytes, StandardCharsets.UTF_8);
            String pwValue = new String(pw_bytes, StandardCharsets.UTF_8);
            AppLogger.debug("[###] ssidValue: "+ssidValue+", ssidValue.length: "+ssidValue.length());
            AppLogger.debug("[###] pwValue.length: "+pwValue.length());
            Bundle data_bundle = new Bundle();
            data_bundle.putString("ssid",ssidValue);
            data_bundle.putString("password",pwValue);
            Message ssid_pw_msg = new Message();
            ssid_pw_msg.what = 3;
            ssid_pw_msg.setData(data_bundle);
            handler.sendMessage(ssid_pw_msg);
            ((Buffer) buffer).clear();
            ((Buffer) buffer).position(0);
        } else if (buffer.position() == 4) {
            // Nothing is read from a 4-byte frame; only code 7 is sent.
            AppLogger.debug("[###] wifiSettingReady!");
            Message ready_msg = new Message();
            ready_msg.what = 7;
            handler.sendMessage(ready_msg);
            ((Buffer) buffer).clear();
            ((Buffer) buffer).position(0);
        } else if (buffer.position() == 8) {
            String fwVersion = parseFirmwareVersion(buffer);
            AppLogger.debug("[#11558] Fw Version is " + fwVersion);
            Bundle data_bundle = new Bundle();
            data_bundle.putString("fw_version", fwVersion);
            Message fwVersion_msg = new Message();
            fwVersion_msg.what = 8;
            fwVersion_msg.setData(data_bundle);
            handler.sendMessage(fwVersion_msg);
            ((Buffer) buffer).clear();
            ((Buffer) buffer).position(0);
        } else if (buffer.position() == 5) {
            // Only byte 3 is copied into the 5-byte array; the other four stay zero and are
            // stripped. The value is therefore that byte as an unsigned decimal, so 0xC8 gives
            // "200" and a zero byte gives an empty string.
            byte[] brand_bytes = new byte[5];
            ((Buffer) buffer).position(3);
            buffer.get(brand_bytes, 0, 1);
            brand_bytes = stripZeroBytes(brand_bytes);
            StringBuilder brand_builder = new StringBuilder();
            for (byte b: brand_bytes) {
                brand_builder.append(Byte.toUnsignedInt(b));
            }
            String brandValue = brand_builder.toString();
            AppLogger.debug("[###] brandValue: "+brandValue+", brandValue.length: "+brandValue.length());
            // extras is a field, so each brand message carries its own copy of it.
            extras.putString("brand",brandValue);
            Message brand_msg = new Message();
            brand_msg.what = 6;
            brand_msg.setData(new Bundle(extras));
            handler.sendMessage(brand_msg);
            ((Buffer) buffer).clear();
            ((Buffer) buffer).position(0);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        // On success the value is only logged, decoded with the platform default charset; nothing
        // is sent to the handler.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Characteristic read successful
            byte[] data = characteristic.getValue();
            String receivedData = new String(data);

            // Process the received data
            AppLogger.debug("Received data: "+receivedData);
        } else {
            AppLogger.error("Failed to read characteristic: "+status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // This method is called when a characteristic write operation is complete
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Characteristic write successful
            AppLogger.debug("Characteristic write successful");
            // Code 4 on success and code 5 on failure report each completed write to the handler.
            handler.sendEmptyMessage(4);
        } else {
            // Characteristic write failed
            AppLogger.error("Characteristic write failed: "+status);
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        AppLogger.debug("bluetooth onConnectionStateChange : status " + status + " newState " + newState);
        // Connecting starts service discovery, which continues in onServicesDiscovered. A
        // disconnect sends code 2 only when status is 133; other disconnects send nothing.
        if (newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices();
        else if((newState == BluetoothProfile.STATE_DISCONNECTED) && (status == 133)) handler.sendEmptyMessage(2);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        AppLogger.debug("onDescriptorRead : " + status);
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        AppLogger.debug("onDescriptorWrite : " + status);
        super.onDescriptorWrite(gatt, descriptor, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The flag stops repeated successful descriptor writes from rescheduling, and
            // removeCallbacks drops any pending run, so at most one is queued.
            if (!notificationsEnabled) {
                notificationsEnabled = true; // Set the flag to true
                // Notifications were successfully enabled
                // Signal the handler after a short delay
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, 1500);
            }
        }
    }

    @Override
    public void onServiceChanged(BluetoothGatt gatt) {
        super.onServiceChanged(gatt);
        AppLogger.debug("onServiceChanged");
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A missing service is reported as code 2, the same code sent for a disconnect with status
        // 133.
        BluetoothGattService service = gatt.getService(BluetoothController.SERVICE_UUID);
        AppLogger.debug("onServicesDiscovered : isNull " + (service == null));
        if(service != null) {
            BluetoothGattCharacteristic readCharacteristic = service.getCharacteristic(BluetoothController.NOTIFY_CHARACTERISTIC_UUID);
            BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(BluetoothController.WRITE_CHARACTERISTIC_UUID);
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            AppLogger.debug("BluetoothGattCharacteristic readCharacteristic isNull " + (readCharacteristic == null));
            AppLogger.debug("BluetoothGattCharacteristic writeCharacteristic isNull " + (false));

            if (readCharacteristic != null) {
                // Notifications need both the local switch and a write of the enable value to the
                // client configuration descriptor. That write completes in onDescriptorWrite,
                // which schedules timeoutTask.
                gatt.setCharacteristicNotification(readCharacteristic, true);
                BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(BluetoothController.CLIENT_CONFIG_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    AppLogger.error("Descriptor is null. Unable to enable notifications.");
                }
            } else {
                AppLogger.error("Read characteristic is null. Unable to enable notifications.");
            }
            // The controller receives the write characteristic whether or not notification setup
            // succeeded.
            BluetoothController controller = BluetoothController.getInstance(null, null);
            controller.setCharacteristics(writeCharacteristic, null);
        }
        else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        AppLogger.debug("onDescriptorRead2 : " + status);
        super.onDescriptorRead(gatt, descriptor, status, value);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        AppLogger.debug("onCharacteristicRead : " + status);
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        super.onCharacteristicChanged(gatt, characteristic, value);

        // This method is called when a notification or indication is received
        byte[] data = characteristic.getValue();
        String receivedData = new String(data);

        // Process the received data
        AppLogger.debug("Received data: "+receivedData);
    }
}
