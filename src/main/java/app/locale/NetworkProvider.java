/*
 * A lazily created singleton whose init call fetches and stores the Wi-Fi manager and the
 * ConnectivityManager. The class offers no other operations.
 */
package app.locale;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class NetworkProvider {
    private static NetworkProvider instance = null;

    private WifiManager wifiManager;

    /**
     * Static, so it is shared across instances and replaced on each init call, unlike the
     * per-instance wifiManager.
     */
    private static ConnectivityManager connectivityManager;

    private NetworkProvider() {
    }

    public static NetworkProvider getInstance() {
        if (instance == null) instance = new NetworkProvider();
        return instance;
    }

    public void init(Context context){
        wifiManager = (WifiManager)
                context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


}
