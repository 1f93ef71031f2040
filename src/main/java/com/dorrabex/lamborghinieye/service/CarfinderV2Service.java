/*
 * Keeps a TCP link to the device on port 6000 and turns its text messages into local broadcasts,
 * with a keep-alive checker on the handler thread that restarts or reports a lost link.
 * onStartCommand starts a SocketReceiverThread, and the checker begins 2 seconds after the thread
 * starts. The thread resets keepAliveMissCount on each read while the checker increments it each
 * pass; after three misses the checker probes the network over HTTP and then either restarts the
 * thread or broadcasts a disconnect. A "$Carfinder Notify$" message starts a locate through
 * CarFinderManager; its onImageReady callback reports completion over HTTP, broadcasts status 102,
 * copies the settings to backups and stops the service.
 */
package com.dorrabex.lamborghinieye.service;

import app.api.ApiClient;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calverel.HttpRequester;
import app.log.AppLogger;
import app.settings2.CarFinderManager;
import app.settings2.DeviceSettings;
import app.settings2.SettingsManager;
import app.settings2.WifiConnector;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.Socket;

public class CarfinderV2Service extends Service implements CarFinderManager.ImageCallback {
    /**
     * Replaced rather than restarted when it is dead, because a Thread object can run only once;
     * the checker's error path sets it to null.
     */
    private SocketReceiverThread socketThread;
    private CarFinderManager connection;
    /**
     * Counts failed notifyCarfindCompleted attempts and is reset only on success.
     */
    private int retryCount = 0;
    /**
     * Shared stop flag: onStartCommand clears it, onDestroy and stopThreads set it, and both the
     * checker and the receive loop read it.
     */
    private boolean stopped = false;
    /**
     * Reset to 0 by the receive thread on each read and by the restart paths, and incremented once
     * per checker pass; a value of 3 or more triggers the HTTP probe.
     */
    private int keepAliveMissCount = 0;
    /**
     * Created with the looper of the thread that constructs the service, so the checker and the
     * delayed retries run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Worked timing with no data received: the first pass at 2 s sees 0 and reposts, leaving 1.
     * The passes at 3 s and 4 s leave 2 and 3, and the pass at 5 s sees 3 and sends the HTTP
     * keep-alive. The probe branch does not repost the checker itself; its next run is scheduled
     * by the response callback.
     */
    private Runnable keepAliveChecker = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                handler.removeCallbacks(keepAliveChecker);
                return;
            }

            if (keepAliveMissCount >= 3) {

                ApiClient
                        .getInstance(CarfinderV2Service.this)
                        .getApi()
                        .sendKeepAlive(new HttpRequester.ResponseListener() {

                            // Reached when the HTTP keep-alive succeeds, so the socket link is
                            // replaced or rechecked instead of being reported as lost.
                            @Override
                            public void onSuccess(String response) {

                                AppLogger.debugWithTag("CarfinderV2Service", "KeepAlive is not received, " +
                                        "but network is connected : " + response);
                                if (socketThread == null) {
                                    socketThread = new SocketReceiverThread();
                                }
                                // A Thread can be started only once, so a dead thread is replaced
                                // by a new instance; a live one is checked again a second later.
                                if (!socketThread.isAlive()) {
                                    socketThread = new SocketReceiverThread();
                                    keepAliveMissCount = 0;
                                    new Handler().postDelayed(() -> restartKeepAlive(), 500);
                                } else {
                                    handler.postDelayed(keepAliveChecker, 1000);
                                }
                            }

                            // Starts the replacement thread and gives it the same 2-second delay
                            // before the checker runs again; removing callbacks first leaves a
                            // single pending checker.
                            private void restartKeepAlive() {
                                socketThread.start();
                                handler.removeCallbacks(keepAliveChecker);
                                handler.postDelayed(keepAliveChecker, 2000);
                            }

                            // An HTTP failure ends keep-alive checking: no checker is reposted, a
                            // live thread is interrupted and dropped, and the disconnect intent
                            // carries keepalive set to true.
                            @Override
                            public void onError(String message) {
                                handler.removeCallbacks(keepAliveChecker);
                                AppLogger.debugWithTag("CarfinderV2Service",
                                        "KeepAlive not received - Disconnect");
                                Intent intent = new Intent("com.dorrabex.lamborghinieye.ACTION_DISCONNECT");
                                intent.putExtra("keepalive", true);

                                if (socketThread != null && socketThread.isAlive()) {
                                    socketThread.interrupt();
                                    socketThread = null;
                                }

                                LocalBroadcastManager.getInstance(CarfinderV2Service.this).sendBroadcast(intent);
                            }
                        });
            } else {
                AppLogger.debugWithTagIf("CarfinderV2Service", "keepalive miss count : " +
                        keepAliveMissCount, false);
                handler.removeCallbacks(keepAliveChecker);
                handler.postDelayed(this, 1000);
            }
            // Also counted after a probe is sent. While a live thread is rechecked every second,
            // each of those passes probes again until a read resets the counter.
            keepAliveMissCount++;
        }
    };

    /**
     * May run again while the service is up. A live receive thread is kept and no second checker
     * is scheduled; a missing or dead one is replaced and started 500 ms later.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connection = CarFinderManager.getInstance(this);
        connection.setImageCallback(this);

        AppLogger.debugWithTag("CarfinderV2Service", "Service started");
        stopped = false;


        // A newly created thread is not alive yet, so the null case also falls into the
        // replacement below.
        if (socketThread == null) {
            socketThread = new SocketReceiverThread();
        }
        if (!socketThread.isAlive()) {
            socketThread = new SocketReceiverThread();
            keepAliveMissCount = 0;
            new Handler().postDelayed(() ->
                    startKeepAlive(), 500);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return Service.START_STICKY;
    }

    private void startKeepAlive() {
        // A second start within the 500 ms finds the thread that the first one started.
        if (socketThread.getState() != Thread.State.NEW) {
            return;
        }
        socketThread.start();
        // The checker's first pass comes 2 seconds after the thread starts, and keepAliveMissCount
        // counts from there.
        handler.postDelayed(keepAliveChecker, 2000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Callback from the CarFinderManager registered in onStartCommand; each image-ready event
     * starts one completion report.
     */
    @Override
    public void onImageReady() {
        queryParkingStatus();
    }

    /**
     * stopped is set at once, so the checker and the receive loop end at their next check.
     * queryFileInfo is asynchronous, so super.onDestroy runs before either of its responses calls
     * stopThreads.
     */
    @Override
    public void onDestroy() {
        stopped = true;
        DeviceSettings.getInstance(this).queryFileInfo(new HttpRequester.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                AppLogger.debugWithTag("CarfinderV2Service", "setAppTerminated response: " + response);
                stopThreads();
            }

            @Override
            public void onError(String message) {
                AppLogger.debugWithTag("CarfinderV2Service", "setAppTerminated onError message: " + message);
                stopThreads();
            }
        });

        super.onDestroy();

        AppLogger.debugWithTag("CarfinderV2Service", "Carfinder Service Destroyed");
    }

    /**
     * Package-private and harmless to repeat; it can run after onDestroy has returned, from the
     * queryFileInfo callback.
     */
    void stopThreads() {
        stopped = true;
        if (socketThread != null) {
            socketThread.interrupt();
        }
        if (handler != null) {
            handler.removeCallbacks(keepAliveChecker);
        }
    }

    /**
     * Action with no extras; it is sent first in the "$Carfinder Notify$" sequence.
     */
    private void broadcastParkingOff() {
        Intent intent = new Intent("com.dorrabex.lamborghinieye.ACTION_PARKING_OFF");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The status code travels as an int extra named status: the receive loop sends 100, 101, 104,
     * 105 and 109, and queryParkingStatus sends 102.
     */
    private void broadcastIntent(String action, int status) {
        AppLogger.debugWithTag("CarfinderV2Service", "broadcastIntent");
        Intent intent = new Intent(action);
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Both outcomes end the same way, with status 102 and saveSettingsAndStop. A failure is tried
     * again after 200 ms, so with retryCount starting at 0 one call makes at most four requests.
     */
    private void queryParkingStatus() {
        ApiClient.getInstance(this)
                 .getApi()
                 .notifyCarfindCompleted(new HttpRequester.ResponseListener() {
                     @Override
                     public void onSuccess(String response) {
                         retryCount = 0;
                         broadcastIntent("com.dorrabex.lamborghinieye.ACTION_PARKING_STATUS", 102);


                         saveSettingsAndStop();
                     }

                     @Override
                     public void onError(String message) {

                         // retry up to three times before giving up
                         if (retryCount < 3) {
                             retryCount++;
                             handler.postDelayed(() -> queryParkingStatus(), 200);
                             return;
                         }

                         broadcastIntent("com.dorrabex.lamborghinieye.ACTION_PARKING_STATUS", 102);
                         saveSettingsAndStop();
                     }

                 });
    }

    /**
     * Copies the current car-finder time, position and both images into their backup settings and
     * marks the download done before stopSelf, which leads to onDestroy and stopThreads.
     */
    private void saveSettingsAndStop() {
        getSettings().setCarFinderTimeBak(getSettings().getCarFinderTime());
        getSettings().setCarFinderLatBak(getSettings().getCarFinderLat());
        getSettings().setCarFinderLngBak(getSettings().getCarFinderLng());
        getSettings().setFrontImageBak(getSettings().getFrontImage());
        getSettings().setRearImageBak(getSettings().getRearImage());
        getSettings().setCarFinderDownloaded(true);

        stopSelf();
    }

    private SettingsManager getSettings() {
        return SettingsManager.getInstance(getApplicationContext());
    }

    /**
     * Connects once to the device's default IP on port 6000. If the connection fails, the thread
     * ends. The loop runs until stopped is set or any exception occurs, then closes the socket, and
     * the keep-alive checker is what later replaces a dead thread.
     */
    class SocketReceiverThread extends Thread {

        @Override
        public void run() {
            Socket socket;
            InputStream input;
            OutputStream out;
            InetAddress serverAddr;
            try {
                WifiConnector settings = WifiConnector.getInstance(CarfinderV2Service.this);
                // The default IP is resolved from WifiConnector each time a thread runs, so each
                // replacement thread uses the address current at its start.
                serverAddr = InetAddress.getByName(settings.getDefaultIp());

                AppLogger.debugWithTag("CarfinderV2Service", "broadcast IP : " + serverAddr);

                socket = new Socket(serverAddr, 6000);
                // TCP keep-alive is enabled on top of the application-level "$Keep Alive$"
                // exchange handled below.
                socket.setKeepAlive(true);
            } catch (Exception e) {
                AppLogger.errorWithTag("CarfinderV2Service", "socket : exception #3");
                // Returns before the loop, so there is no socket to close on this path.
                interrupt();
                e.printStackTrace();
                return;
            }


            while (true) {

                try {
                    // Checked once per pass, before the blocking read, so a stop is noticed only
                    // after the next read returns.
                    if (stopped) {
                        AppLogger.errorWithTag("CarfinderV2Service", "socket : isStopped #1");
                        interrupt();
                        break;
                    }

                    input = socket.getInputStream();
                    int len = 0;
                    int read;
                    // A fresh 555-byte buffer on each pass; a longer burst is split over several
                    // passes and each part is scanned on its own.
                    byte[] buffer = new byte[555];
                    // Each read appends to the buffer, so messages that arrive together are all
                    // kept. Reading stops once no further bytes are already available.
                    do {
                        read = input.read(buffer, len, buffer.length - len);
                        // A read of -1 marks end of stream and sets len to -1, which ends the loop
                        // through an exception before the socket is closed below.
                        len = read < 0 ? read : len + read;
                        if (input.available() <= 0 || len == buffer.length) {
                            break;
                        }
                    } while (true);

                    String message = null;
                    try {
                        // All 555 bytes are decoded and only the first len - 1 characters are
                        // kept. For example, 13 bytes holding "$Keep Alive$" plus one trailing
                        // byte give len 12, so message is exactly "$Keep Alive$".
                        message = new String(buffer);

                        // drop the trailing byte of the received message
                        if (len > 0) {
                            len--;
                        }
                        message = message.substring(0, len);

                        // Any received data, not only a keep-alive, resets the counter that the
                        // checker raises.
                        keepAliveMissCount = 0;

                        if (stopped) {
                            AppLogger.errorWithTag("CarfinderV2Service", "socket : isStopped #2");
                            interrupt();
                            break;
                        }
                    } catch (Exception e) {
                        AppLogger.errorWithTag("CarfinderV2Service", "socket : exception #1");
                        interrupt();
                        break;
                    }

                    // Each message is looked for in all that was read, so messages read together
                    // are all handled. The keep-alive is answered with '1'.
                    if (message.contains("$Keep Alive$")) {
                        out = socket.getOutputStream();
                        out.write('1');
                        out.flush();
                    }
                    AppLogger.debugWithTag("CarfinderV2Service", "keep alive : " + message);

                    // Starts the locate with 1, broadcasts 100 and then 101 after a 300 ms pause,
                    // and removes the pending checker, so keep-alive checking stops while the
                    // thread keeps reading.
                    if (message.contains("$Carfinder Notify$")) {
                        broadcastParkingOff();

                        AppLogger.debugWithTag("CarfinderV2Service", "ACC Off");
                        connection.locate(1);
                        Thread.sleep(300);
                        broadcastIntent("com.dorrabex.lamborghinieye.ACTION_PARKING_STATUS", 100);
                        broadcastIntent("com.dorrabex.lamborghinieye.ACTION_PARKING_STATUS", 101);
                        handler.removeCallbacks(keepAliveChecker);
                    }
                    if (message.contains("$SDCARD_STATE_FORMAT_START$")) {
                        broadcastIntent("com.dorrabex.lamborghinieye.ACTION_SDCARD_FORMAT_STATUS", 104);
                    }
                    if (message.contains("$SDCARD_STATE_FORMAT_SUCCESS$")) {
                        broadcastIntent("com.dorrabex.lamborghinieye.ACTION_SDCARD_FORMAT_STATUS", 105);
                    }
                    if (message.contains("$WiFiSetting Ready$")) {
                        broadcastIntent("com.dorrabex.lamborghinieye.ACTION_UTR_WIFI_SETTING_READY", 109);
                    }

                } catch (StreamCorruptedException e) {
                    AppLogger.errorWithTag("CarfinderV2Service", "socket : exception #2");
                    interrupt();
                    e.printStackTrace();
                    break;
                } catch (Exception e) {
                    AppLogger.errorWithTag("CarfinderV2Service", "socket : exception #3");
                    interrupt();
                    e.printStackTrace();
                    break;
                }
            }
            // Reached after every break from the loop, so each exit releases the connection.
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
