/*
 * Runs a UDP discovery handshake for a device on the Wi-Fi network. doWork requests Wi-Fi, posts
 * startDiscovery to the main looper after 500 ms and returns success at once, so the work result
 * says nothing about discovery. startDiscovery starts a listener thread bound to the local IP on
 * port 6202, then an AsyncTask that broadcasts "$discovery$" to port 6201 and waits 1.5 seconds.
 * The listener and the task share received and listenSocket. A reply sets received and sends a
 * success broadcast; otherwise the task closes the socket and sends a failure broadcast. Either
 * result clears mShouldRestartSocketListen, which ends the listen loop.
 */
package com.dorrabex.lamborghinieye.utils;

import static app.log.AppLogger.debug;
import static app.log.AppLogger.debugIf;
import static app.log.AppLogger.error;
import static app.log.AppLogger.errorIf;
import static app.log.AppLogger.errorWithTag;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.settings2.WifiConnector;

import app.locale.NetworkHelper;

public class ConnectWorker extends Worker {
    /**
     * Volatile because the listener thread writes it and onPostExecute reads it on the main
     * thread.
     */
    private volatile boolean received = false;
    /**
     * Published so the main thread can close it and unblock a pending receive.
     */
    private volatile DatagramSocket listenSocket;
    private WifiConnector settings;
    private Context context;
    /**
     * While true, listenLoop binds a new socket after each receive; each result broadcast clears
     * it.
     */
    private Boolean mShouldRestartSocketListen = true;

    public ConnectWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        this.settings = WifiConnector.getInstance(context);


    }

    private void receiveBroadcast(InetAddress finalBroadcastIP, Integer finalBEB_UDP_PORT_PORT) throws IOException {
        // A datagram longer than 25600 bytes is truncated to the buffer length.
        byte[] buffer = new byte[25600];
        errorWithTag("UDP", "broadcast ip : " + finalBroadcastIP);

        // Created unbound so that address reuse can be enabled before bind; the option only takes
        // effect if set before binding.
        DatagramSocket socket = new DatagramSocket(null);
        listenSocket = socket;
        try {
            InetSocketAddress address = new InetSocketAddress(finalBroadcastIP, finalBEB_UDP_PORT_PORT);
            socket.setReuseAddress(true);
            socket.bind(address);
            DatagramPacket packet = new DatagramPacket(buffer, 0, buffer.length);

            errorWithTag("UDP", "Waiting for UDP broadcast device discovery");
            socket.setBroadcast(true);
            // receive has no timeout and blocks this thread until a datagram arrives or the socket is closed.
            socket.receive(packet);
            String peerIP = packet.getAddress().getHostAddress();
            // The String spans the whole buffer, including zero bytes after the payload; trim
            // strips them because it removes characters at or below space.
            String message = new String(packet.getData()).trim();

            errorWithTag("UDP", "Got UDB broadcast device discovery from " + peerIP + ", message: " + message);
            received = true;
            broadcastDiscoveryResult(true, message);
        } finally {
            // Each pass closes its socket, so the next loop pass binds a fresh one to the same
            // address.
            socket.close();
        }
    }

    private void startListenThread() {
        Thread thread = new Thread(this::listenLoop);
        thread.start();
    }

    private void broadcastDiscoveryResult(boolean status, String message) {
        NetworkHelper.getInstance().requestWifi(context, null);
        debug("broadcastIntent : " + status);
        Intent intent = new Intent("com.dorrabex.lamborghinieye.ACTION_DEVICEDISCOVERY");
        intent.putExtra("status", status);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // On success, receive has already returned, so listenLoop ends after this pass.
        mShouldRestartSocketListen = false;
    }

    private class DiscoveryTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            InetAddress broadcastIP = null;
            try {
                // If the broadcast address cannot be resolved, nothing is sent, but the 1.5-second
                // wait still runs and a failure result follows.
                broadcastIP = InetAddress.getByName(settings.getBroadcastAddress());
                debug("send ip " + broadcastIP.toString());

                DatagramSocket socket = new DatagramSocket();
                socket.setBroadcast(true);

                byte[] discoveryMessag = "$discovery$".getBytes();
                // The request goes to port 6201; the listener waits for the reply on 6202.
                DatagramPacket packet = new DatagramPacket(discoveryMessag, discoveryMessag.length, broadcastIP, 6201);
                try {
                    socket.send(packet);

                    debugIf("request device discovery ", true);
                } catch (IOException e) {
                    errorIf("IOException e : " + broadcastIP + " // ", true);
                    errorIf("IOException e : " + e.toString(), true);
                    e.printStackTrace();
                } finally {
                    socket.close();
                }
            } catch (UnknownHostException e) {
                errorIf("UnknownHostException e : " + e.toString(), true);
            } catch (SocketException e) {
                errorIf("SocketException e : " + e.toString(), true);
            }
            try {
                // This sleep is the reply window; onPostExecute then runs on the main thread and
                // inspects received.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Reset on the main thread before the background work starts, so a reply from an
            // earlier round cannot count.
            received = false;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            error("devicediscovery listener : " + received);
            if (!received) {
                // A local copy of the volatile field ensures the null check and close act on the
                // same socket.
                DatagramSocket s = listenSocket;
                if (s != null) {
                    // Closing makes the blocked receive throw SocketException, which listenLoop
                    // catches and then stops.
                    s.close();
                }
                broadcastDiscoveryResult(false, "No data received within 1.5sec.");
            }
            super.onPostExecute(aVoid);
        }
    }

    private void startDiscovery() {
        // The listener thread is started before the request task is executed.
        startListenThread();
        error("startListenForUDPBroadcast & RequestDevicediscovery");
        new DiscoveryTask().execute();
    }

    private void listenLoop() {
        try {
            // Binds to the device's local IP from WifiConnector, not the broadcast address used
            // for sending.
            InetAddress broadcastIP = InetAddress.getByName(settings.getLocalIp());
            debug("receive ip " + broadcastIP.toString());
            Integer port = 6202;

            // Set true here because an earlier discovery may have left it false.
            mShouldRestartSocketListen = true;
            error("mShouldRestartSocketListen " + mShouldRestartSocketListen);
            while (mShouldRestartSocketListen) {
                receiveBroadcast(broadcastIP, port);
            }
        } catch (SocketException e) {
            // Closing the socket from onPostExecute after a timeout ends up here.
            e.printStackTrace();
            error("ignored exception : " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            errorWithTag("UDP", "no longer listening for UDP broadcasts cause of error " + e.getMessage());
        }
    }
    @NonNull
    @Override
    public Result doWork() {
        debug("doWork");
        NetworkHelper.getInstance().requestWifi(null, null);

        Handler handler = new Handler(Looper.getMainLooper());
        // delay for request
        handler.postDelayed(this::startDiscovery, 500);

        // Returns immediately; the discovery outcome is reported only through the local broadcast.
        return Result.success();
    }
}
