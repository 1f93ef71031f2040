package app.calverel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import app.log.AppLogger;

/**
 * Singleton callback: every switchNetwork call registers this same instance.
 */
public class NetworkSwitcher extends ConnectivityManager.NetworkCallback {
    public interface NetworkListener {
    }

    private static NetworkSwitcher instance;
    private static ConnectivityManager connectivityManager;
    private Context context;
    private boolean registered;

    private NetworkSwitcher(Context context) {
        this.context = context;

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkSwitcher getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkSwitcher(context);
        }

        return instance;
    }

    /**
     * transport is one of the NetworkCapabilities TRANSPORT_* constants. Any previous
     * registration of this callback is replaced. Any exception from registering is logged
     * and not rethrown.
     */
    public void switchNetwork(int transport, NetworkListener listener) {
        AppLogger.debugIf("switchNetwork", true);

        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(transport)
                .build();
        try {
            if (registered) {
                connectivityManager.unregisterNetworkCallback(this);
                registered = false;
            }
            connectivityManager.registerNetworkCallback(request, this);
            registered = true;
        } catch (Exception e) {
            AppLogger.errorIf("Exception e : " + e.toString(), true);
        }
    }

    /**
     * Called when the framework connects and has declared a new network ready for use.
     * This callback may be called more than once if the {@link Network} that is
     * satisfying the request changes.
     *
     * @param network The {@link Network} of the satisfying network.
     */
    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);

    }
}
