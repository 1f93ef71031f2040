/*
 * Binds the whole app process to a Wi-Fi or cellular network through ConnectivityManager, then
 * probes internet access by resolving a well-known host name. init must run first, because it
 * creates the singleton and stores the ConnectivityManager that each request uses.
 * startNetworkCheck tries Wi-Fi when it is enabled and reaches the cellular path either directly
 * or from the Wi-Fi fallback. That fallback is scheduled with a delay of 500 and is cancelled if
 * Wi-Fi binds while the handler is still active. Only one network callback is kept registered at a
 * time.
 */
package app.locale;

import app.device.DelayedResetHandler;
import app.device.DeviceUtils;
import app.log.AppLogger;
import app.settings2.SettingsManager;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

public class NetworkHelper {
    private static NetworkHelper instance = null;

    /**
     * Static and set only by init. Before init, requestNetwork fails on the null manager, and its
     * catch reports onSuccess to the listener right away.
     */
    private static ConnectivityManager connectivityManager;

    /**
     * Reset to false by each requestNetworkType and set to true once the process binds. After
     * that, a further onAvailable cannot notify again until the next request.
     */
    private boolean connected;

    /**
     * The callback registered by the latest request. A new request unregisters it first, so at
     * most one of these callbacks stays live.
     */
    private ConnectivityManager.NetworkCallback pendingCallback;

    private void requestNetwork(
            final Context context,
            NetworkRequest request,
            final SuccessListener listener,
            final DelayedResetHandler delayedResetHandler
    ) {
        try {
            if (pendingCallback != null) {
                try {
                    // unregisterNetworkCallback throws IllegalArgumentException for a callback
                    // that is no longer registered, such as one that already unregistered itself
                    // in onAvailable. That case is ignored.
                    connectivityManager.unregisterNetworkCallback(pendingCallback);
                } catch (IllegalArgumentException ignored) {
                }
                pendingCallback = null;
            }
            pendingCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // A network held by DeviceUtils is bound instead of the one the system
                    // offered, whenever it is non-null.
                    if (DeviceUtils.getNetwork() != null) {
                        network = DeviceUtils.getNetwork();
                    }
                    // The listener is considered only when binding succeeds and this request has
                    // not already connected.
                    if (connectivityManager.bindProcessToNetwork(network) && !connected) {
                        connected = true;
                        if (listener != null) {
                            if (delayedResetHandler != null) {
                                // Only notify if the fallback has not fired yet
                                if (delayedResetHandler.active) {
                                    // If the handler is no longer active, this block is skipped
                                    // and onSuccess is not sent even though the process did bind.
                                    delayedResetHandler.cancel();
                                    // The context is cast to Activity so onSuccess can be posted
                                    // to its UI thread, so callers must pass an Activity.
                                    if (context != null)
                                        ((Activity) context).runOnUiThread(listener::onSuccess);
                                }
                            } else {
                                if (context != null)
                                    ((Activity) context).runOnUiThread(listener::onSuccess);
                            }
                        }
                    }
                    // The callback removes itself after its first onAvailable, whether or not
                    // binding succeeded, so each request reacts to a single network.
                    connectivityManager.unregisterNetworkCallback(this);
                    if (pendingCallback == this) pendingCallback = null;
                }
            };
            connectivityManager.requestNetwork(request, pendingCallback);
        } catch (Exception e) {
            // When setting up the request throws, the listener still receives onSuccess on the UI
            // thread, provided both the listener and the context are present.
            AppLogger.debug("MultiNetworkHelper error : " + e.getMessage());
            if (listener != null && context != null)
                ((Activity) context).runOnUiThread(listener::onSuccess);
        }
    }

    /**
     * Requests a cellular network with the internet capability and runs the reachability probe
     * once it binds. Its fallback does nothing, so this is the last step of the check.
     */
    private void runCellularCheck(final Context context, Listener listener) {
        requestCellular(context, new FallbackListener() {
            @Override
            public void onSuccess() {
                // The "#Hans" tag, the same value LocaleUtils returns for Simplified Chinese,
                // selects the isChina host.
                checkReachability(SettingsManager.getInstance(context).getCountryOfUse().equals("#Hans"));
            }

            @Override
            public void onFallback() {
            }
        });
    }

    /**
     * Returns null until init has been called, since the instance is created only there.
     */
    public static NetworkHelper getInstance() {
        return instance;
    }

    /**
     * The host counts as reachable when getByName returns an address with a non-empty host name.
     * Any exception, including a failed lookup, yields false.
     */
    private boolean checkReachability(boolean isChina) {
        try {
            InetAddress inetAddress = InetAddress.getByName(isChina ? "www.baidu.com" : "www.google.com");
            return inetAddress != null && !inetAddress.getHostName().equals("");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Resets connected and builds the request for the given transport. For a FallbackListener, it
     * also schedules onFallback before asking for the network.
     */
    private void requestNetworkType(Context context, int type, SuccessListener listener) {
        connected = false;
        NetworkRequest networkRequest = null;
        // Only the cellular and Wi-Fi transports are handled; any other type leaves networkRequest
        // null.
        switch (type) {
            case NetworkCapabilities.TRANSPORT_CELLULAR:
                AppLogger.errorWithTag("MultiNetworkHelper", "NetworkCapabilities.TRANSPORT_CELLULAR");
                // Cellular also requires the INTERNET capability. The Wi-Fi request below asks
                // only for the transport, so a Wi-Fi network without that capability can still
                // satisfy it.
                networkRequest = new NetworkRequest.Builder()
                        .addTransportType(type)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build();
                break;
            case NetworkCapabilities.TRANSPORT_WIFI:
                AppLogger.errorWithTag("MultiNetworkHelper", "NetworkCapabilities.TRANSPORT_WIFI");
                networkRequest = new NetworkRequest.Builder()
                        .addTransportType(type)
                        .build();
                break;
        }
        DelayedResetHandler handler = null;
        if (listener instanceof FallbackListener) {
            handler = new DelayedResetHandler();
            // Only FallbackListener callers get this scheduled alternative. A plain
            // SuccessListener depends entirely on the network callback.
            handler.schedule(((FallbackListener) listener)::onFallback, 500);
        }
        requestNetwork(context, networkRequest, listener, handler);
    }

    public void startNetworkCheck(final Context context, Listener listener) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the cellular check runs straight away. With it on, cellular is reached
        // only through the Wi-Fi fallback.
        if (wifi != null && wifi.isWifiEnabled()) {
            requestWifi(context, new FallbackListener() {
                @Override
                public void onSuccess() {
                    checkReachability(SettingsManager.getInstance(context).getCountryOfUse().equals("#Hans"));
                }

                @Override
                public void onFallback() {

                    // The fallback passes null as the listener for the cellular step, and
                    // runCellularCheck uses its own FallbackListener to run the probe.
                    runCellularCheck(context, null);
                }
            });
        } else {
            runCellularCheck(context, listener);
        }
    }

    public String getRouterIp(String ip) {
        if (ip == null || ip.isEmpty()) return "";
        String[] split = ip.split("\\.");
        if (split.length > 3) {
            return split[0] + "." + split[1] + "." + split[2] + ".50";
        }
        return "192.168.0.50";
    }

    public void requestCellular(Context context, SuccessListener listener) {
        requestNetworkType(context, NetworkCapabilities.TRANSPORT_CELLULAR, listener);
    }

    public void requestWifi(Context context, SuccessListener listener) {
        requestNetworkType(context, NetworkCapabilities.TRANSPORT_WIFI, listener);
    }

    public static void init(Context context) {
        // Repeat calls keep the same instance but refresh the ConnectivityManager from the context
        // given.
        if (instance == null) instance = new NetworkHelper();
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public interface Listener {

    }

    public interface SuccessListener{
        void onSuccess();
    }

    /**
     * Adds onFallback, which requestNetworkType schedules as a delayed alternative to onSuccess.
     */
    public interface FallbackListener extends SuccessListener {
        void onFallback();
    }
}
