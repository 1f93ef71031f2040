package app.settings2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothControllerTest {

    @Test
    public void setsUpCameraWifiOverBluetoothLe() throws Exception {
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                messages.add(Message.obtain(message));
            }
        };
        BluetoothController controller = BluetoothController.getInstance(RuntimeEnvironment.getApplication(), handler);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

        BluetoothGattService service = new BluetoothGattService(BluetoothController.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothController.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothController.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothController.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));

        controller.connect(device);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        controller.sendWifiCredentials("Car", "pass1234", 1, 0);
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals(102, written.length);
        assertArrayEquals(new byte[]{0x02, 0x03, 98, 'C', 'a', 'r'}, Arrays.copyOf(written, 6));
        assertArrayEquals(new byte[]{'p', 'a', 's', 's', '1', '2', '3', '4'}, Arrays.copyOfRange(written, 35, 43));
        assertArrayEquals(new byte[]{1, 0, 0x03}, Arrays.copyOfRange(written, 99, 102));

        byte[] frame = new byte[100];
        System.arraycopy("Cam".getBytes(StandardCharsets.UTF_8), 0, frame, 3, 3);
        System.arraycopy("secret99".getBytes(StandardCharsets.UTF_8), 0, frame, 35, 8);
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();

        Message credentials = null;
        for (Message message : messages) {
            if (message.what == 3) {
                credentials = message;
            }
        }
        assertEquals("Cam", credentials.getData().getString("ssid"));
        assertEquals("secret99", credentials.getData().getString("password"));
    }
}
