/*
 * Keeps the device link alive and answers network address questions for the rest of the app.
 * startKeepAlive posts a task on the main looper that, on a new thread, sends a keep-alive request
 * and reposts itself every 1.5 s. Failures raise a shared counter, the fifth consecutive failure
 * broadcasts a disconnect intent and stops the loop, and any success resets the counter. The
 * address helpers derive the phone's IP and broadcast address from WifiManager, and getIp picks
 * between an override, a router address and a fixed default.
 */
package app.settings2;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import app.locale.NetworkHelper;
import app.calverel.HttpRequester;
import app.log.AppLogger;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.api.ApiClient;

public class WifiConnector {

    private static WifiConnector instance;
    private WifiManager wifiManager;
    private String defaultIp = "192.168.1.1";
    private Context context;
    private boolean ipOverride = false;
    private Handler handler;
    /**
     * Volatile so that writes from response listeners are seen by the reconnect thread.
     */
    private volatile int retryCount = 0;

    // Checks the connection on a worker thread and reschedules itself every 1.5 s
    private Runnable reconnectTask = new Runnable() {

        @Override
        public void run() {
            new Thread(() -> {
                try {
                    // Removing pending copies first keeps a single scheduled run.
                    handler.removeCallbacks(reconnectTask);
                    connectToCarFinder();
                    // Reposting stops once five failures are counted; the error handler also
                    // removes any pending run when the count reaches five.
                    if (retryCount < 5) {
                        handler.postDelayed(reconnectTask, 1500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    };

    public static WifiConnector getInstance(Context context) {
        if (instance == null) {
            instance = new WifiConnector(context);
        }

        return instance;
    }

    private WifiConnector(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
    }

    private void connectToCarFinder() {
        synchronized (this) {
            ApiClient.getInstance(this.context)
                    .getApi()
                    .sendKeepAlive(new HttpRequester.ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            retryCount = 0;
                        }

                        @Override
                        public void onError(String error) {
                            WifiConnector.this.retryCount++;
                            // Only the exact fifth failure broadcasts, so later failures from
                            // requests already sent do not send the intent again.
                            if(WifiConnector.this.retryCount == 5) {
                                Intent intent = new Intent("com.dorrabex.lamborghinieye.ACTION_DISCONNECT");
                                LocalBroadcastManager.getInstance(WifiConnector.this.context).sendBroadcast(intent);
                                handler.removeCallbacks(reconnectTask);
                            }
                            AppLogger.debug("error : " + error + " cnt : " + WifiConnector.this.retryCount);
                        }
                    });
        }
    }

    public void startKeepAlive() {
        // Resetting first gives each start a fresh budget of five failures, and removing pending
        // runs prevents two loops from running.
        retryCount = 0;
        handler.removeCallbacks(reconnectTask);
        handler.post(reconnectTask);
    }

    public void stopKeepAlive() {
        handler.removeCallbacks(reconnectTask);
    }

    public void disconnectWifi() {
        if (wifiManager != null) {
            wifiManager.disconnect();
        }
    }

    /**
     * WifiInfo holds the IPv4 address with the first dotted field in the low byte, so the shifts
     * read bytes from least to most significant.
     */
    public String getLocalIp() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        return String.format("%s.%s.%s.%s", ip & 0xff, ip >> 8 & 0xff,
                ip >> 16 & 0xff, ip >> 24 & 0xff);
    }

    public String getDefaultIp() {
        AppLogger.debug("ip : " + defaultIp);

        return defaultIp;
    }

    /**
     * An override returns the stored default unchanged. For device connections the router address
     * is derived from the local IP; otherwise the stored default is reset to the fixed value and
     * that value is returned.
     */
    public String getIp(boolean isForDeviceConnection) {
        if (ipOverride) {
            return defaultIp;
        }

        if (isForDeviceConnection) {
            return NetworkHelper.getInstance().getRouterIp(getLocalIp());
        } else {
            defaultIp = "192.168.1.1";
        }

        return "192.168.1.1";
    }

    /**
     * Replaces the last dotted field of the local IP with 255; a string without a dot falls back
     * to the all-255 broadcast address.
     */
    public String getBroadcastAddress() {
        String local_ip = getLocalIp();
        String broadcastIp;
        if (local_ip == null || !local_ip.contains(".")) {
            broadcastIp = "255.255.255.255";
        } else {
            broadcastIp = local_ip.substring(0, local_ip.lastIndexOf("."));
            broadcastIp += ".255";
        }
        return broadcastIp;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void setDefaultIp(String defaultIp) {
        this.defaultIp = defaultIp;
    }

    public void setIpOverride(boolean ipOverride) {
        this.ipOverride = ipOverride;
    }
}
