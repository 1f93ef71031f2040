/*
 * Checks that setting the Wi-Fi address through SettingsManager changes ApiClient's base URL. It
 * also checks that a value written to the API's settings store is the one DeviceSettings reads
 * back.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.blackbox.BlackboxManager;
import app.settings2.DeviceSettings;
import app.settings2.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Test
    public void theCameraAddressAndSettingsAreKeptInTheStoreTheHttpClientReads() {
        Context context = RuntimeEnvironment.getApplication();
        BlackboxManager.setModelId(1094863412);

        SettingsManager.getInstance(context).setWifiIp("10.1.2.3");
        // The base URL ends in a slash, which UtrManager relies on when it joins paths.
        assertEquals("http://10.1.2.3/", ApiClient.getInstance(context).getApi().getBaseUrl());

        ApiClient.getInstance(context).getApi().getSettingsStore().putInt("wifi_op_mode", 1);
        assertEquals(1, DeviceSettings.getInstance(context).getMode());
    }
}
