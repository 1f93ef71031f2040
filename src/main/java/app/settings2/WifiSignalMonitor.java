/*
 * Polls the current Wi-Fi RSSI once a second, maps it to a 0–4 level and broadcasts it through
 * MainActivity. startSignalUpdates replaces any running poll with a new one bound to the given
 * context and WifiManager. stopSignalUpdates removes it and sets the stopped flag, which a run
 * already in progress checks.
 */
package app.settings2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.dorrabex.lamborghinieye.activity.MainActivity;

public class WifiSignalMonitor {

    private static WifiSignalMonitor instance;
    /**
     * Uses the looper of the thread that first calls getInstance, so that thread must have one,
     * and polls run on it.
     */
    private final Handler handler = new Handler();
    private final int intervalMs = 1000;
    private Runnable refreshTask;
    private boolean stopped = false;

    private WifiSignalMonitor() {
    }

    public static WifiSignalMonitor getInstance() {
        if (instance == null) {
            instance = new WifiSignalMonitor();
        }
        return instance;
    }


    public void startSignalUpdates(final Context context, final WifiManager wifiManager) {
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        stopped = false;
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    WifiInfo info = wifiManager.getConnectionInfo();
                    int rssi = info.getRssi();
                    int level = convertRssi(rssi); // 0 - 4
                    MainActivity.broadcastWifiSignal(context, level);
                    // Repeat after interval
                    handler.postDelayed(this, intervalMs);
                }
            }
        };

        // First trigger
        handler.postDelayed(refreshTask, intervalMs);
    }

    public void stopSignalUpdates() {
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            stopped = true;
        }
    }

    /**
     * Linear and truncated between -100 and -55 dBm: -70 gives 30 * 4 / 45 = 2.67, so level 2; -56
     * gives 3.91, so 3; -55 and above give 4.
     */
    private int convertRssi(int rssi) {
        if (rssi <= -100) {
            return 0;
        } else if (rssi >= -55) {
            return 4;
        } else {
            return (int) ((rssi + 100) * 4f / 45f);
        }
    }
}
