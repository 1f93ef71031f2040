/*
 * Finds the device over UDP. Starting 500 ms after onStartCommand, a listener thread binds the
 * local IP on port 6202 while an AsyncTask broadcasts "$discovery$" to the broadcast address on
 * port 6201. The first reply sets deviceFound and is announced as a local ACTION_DEVICEDISCOVERY
 * intent with status true and the reply text. If deviceFound is still false when the task ends its
 * 1.5-second wait, the task announces status false. Either announcement calls stopListening, which
 * ends the receive loop and closes the socket.
 */
package com.dorrabex.lamborghinieye.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.log.AppLogger;
import app.locale.NetworkHelper;
import app.settings2.WifiConnector;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DeviceDiscoveryService extends Service {
    /**
     * Loop flag for the listener thread: set true on each start and in listenForBroadcasts,
     * cleared by stopListening.
     */
    private Boolean listening = true;
    private WifiConnector settings;
    /**
     * Set by the listener thread when a reply arrives and read in onPostExecute to decide whether
     * to report that no device was found.
     */
    private boolean deviceFound = false;
    /**
     * volatile because the listener thread stores each new socket here while stopListening reads
     * it from another thread to close it.
     */
    private volatile DatagramSocket listenSocket;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        settings = WifiConnector.getInstance(this);
    }

    @Override
    public void onDestroy() {
        stopListening();
    }

    /**
     * Both flags are reset so a repeated start searches again; discovery begins 500 ms later on a
     * Handler of the calling thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        listening = true;
        deviceFound = false;
        new Handler().postDelayed( () -> requestDiscovery(), 500);
        return Service.START_STICKY;
    }

    /**
     * The listener thread is started before the request task, after which the two run
     * independently.
     */
    private void requestDiscovery() {
        startListening();
        new DiscoveryRequestTask().execute();
    }

    private void startListening() {
        new Thread(() -> listenForBroadcasts()).start();
    }

    private void listenForBroadcasts() {
        try {
            InetAddress receiveAddr = InetAddress.getByName(settings.getLocalIp());
            AppLogger.debug("receive ip " + receiveAddr.toString());
            Integer port = 6202;
            listening = true;

            // Each pass binds a new socket and blocks for one packet. broadcastResult clears
            // listening, so the loop ends after the first reply. stopListening also closes the
            // current socket, which ends a pending receive.
            while (listening) {
                receiveBroadcast(receiveAddr, port);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            AppLogger.error("ignored exception : " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.errorWithTag("UDP", "no longer listening for UDP broadcasts cause of error " + e.getMessage());
        }
    }

    private void receiveBroadcast(InetAddress receiveAddr, Integer port) throws IOException {
        // Each packet has 25600 bytes of room. The unused tail stays zero, and trim drops those
        // characters because they are below the space character; a 20-byte reply leaves 25580
        // zeros that trim removes.
        byte[] receiveBuffer = new byte[25600];

        AppLogger.errorWithTag("UDP", "broadcast ip : " + receiveAddr);

        // Created unbound so that setReuseAddress takes effect before bind, letting each pass bind
        // the same address and port as the socket before it.
        DatagramSocket socket = new DatagramSocket(null);
        // Published before the blocking receive so that stopListening can close it.
        listenSocket = socket;
        InetSocketAddress address = new InetSocketAddress(receiveAddr, port);

        try {
            socket.setReuseAddress(true);
            socket.bind(address);

            DatagramPacket packet = new DatagramPacket(receiveBuffer, 0, receiveBuffer.length);

            AppLogger.errorWithTag("UDP", "Waiting for UDP broadcast device discovery");
            socket.setBroadcast(true);

            socket.receive(packet);

            String broadcast = packet.getAddress().getHostAddress();
            String rcvMsg = new String(packet.getData()).trim();

            AppLogger.errorWithTag("UDP", "Got UDB broadcast device discovery from "
                    + broadcast + ", message: " + rcvMsg);

            deviceFound = true;
            broadcastResult(true, rcvMsg);
        } finally {
            socket.close();
        }
    }

    void stopListening() {
        listening = false;
        DatagramSocket socket = listenSocket;
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Runs on the listener thread for a reply and on the main thread from onPostExecute when none
     * came. found and message become the status and message extras, and message is null in the
     * second case.
     */
    private void broadcastResult(boolean found, String message) {

        NetworkHelper.getInstance().requestWifi(this, null);
        AppLogger.debug("broadcastIntent : " + found);
        Intent intent = new Intent("com.dorrabex.lamborghinieye.ACTION_DEVICEDISCOVERY");
        intent.putExtra("status", found);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Stopping listening ends the receive loop and releases the listening socket.
        stopListening();
    }

    /**
     * Untyped AsyncTask: the send and the wait run in doInBackground, and onPostExecute reports a
     * failure if no reply has been seen.
     */
    private class DiscoveryRequestTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            deviceFound = false;
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            InetAddress broadcast = null;
            DatagramSocket s = null;
            try {
                broadcast = InetAddress.getByName(settings.getBroadcastAddress());
                AppLogger.debug("send ip " + broadcast.toString());
                // The sending socket uses any free local port and is closed in finally whether or
                // not the send succeeds.
                s = new DatagramSocket();
                s.setBroadcast(true);

                byte[] sendData = "$discovery$".getBytes();
                DatagramPacket packet = new DatagramPacket(sendData,
                        sendData.length, broadcast, 6201);
                // A failed send is only logged; the task still waits and then reports not found
                // unless a reply arrived.
                try {
                    s.send(packet);

                    AppLogger.debugIf("request device discovery ", true);
                } catch (IOException e) {
                    AppLogger.errorIf("IOException e : " + broadcast + " // ", true);
                    AppLogger.errorIf("IOException e : " + e.toString(), true);
                    e.printStackTrace();
                }
            } catch (UnknownHostException e) {
                AppLogger.errorIf("UnknownHostException e : " + e.toString(), true);
            } catch (SocketException e) {
                AppLogger.errorIf("SocketException e : " + e.toString(), true);
            } finally {
                if (s != null) {
                    s.close();
                }
            }

            // give the device time to answer before reporting the result
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after the 1.5-second wait; a reply that arrived in time has
            // already set deviceFound and been announced by the listener.
            AppLogger.error("devicediscovery listener : " + deviceFound);
            if (!deviceFound) {
                broadcastResult(false, null);
            }

            super.onPostExecute(result);

        }
    }
}
