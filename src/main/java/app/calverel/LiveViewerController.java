/*
 * Holds one SSLiveViewer and its host address, and keeps the host's live stream going by sending a
 * UDP "cmd=udp_keep_alive" packet every 1500 ms. bindViewer must run before the setters and
 * sendKeepAlive, since they use viewer and hostAddress directly. startKeepAlive posts
 * keepAliveRunnable on the Handler, which sends each packet on a new thread and reposts itself
 * until stopKeepAlive removes it. start2 optionally calls CalverelApi's disconnectSocket with
 * retries, then stops both the keep-alive and the viewer.
 */
package app.calverel;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import app.log.AppLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import kr.co.ma.view.SSLiveViewer;

public class LiveViewerController extends BaseLiveViewer {
    private final long keepAliveIntervalMs = 1500;

    private static LiveViewerController instance;
    private Context context;

    private SSLiveViewer viewer;
    private String hostAddress;
    private DatagramSocket keepAliveSocket;

    /**
     * Counts failed disconnectSocket attempts. It is reset to 0 on success, so a later call gets a
     * fresh budget.
     */
    private int retryCount = 0;

    /**
     * Handler() binds to the looper of the thread that creates the controller, so
     * keepAliveRunnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * It reposts itself right after starting the send thread, so a send starts every 1500 ms
     * whether or not the last one finished, until stopKeepAlive removes the pending post.
     */
    private Runnable keepAliveRunnable = new Runnable() {
        public void run() {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        sendKeepAlive();    // netowrk 동작으로 별도 Thread에 넣어야 함.
                    } catch (Exception e)     {
                        e.printStackTrace();
                    }
                }
            }).start();

            handler.postDelayed(this, keepAliveIntervalMs);
        }
    };

    private LiveViewerController(Context context) {
        this.context = context;
    }

    /**
     * On error it sleeps 500 ms inside the callback, then calls itself again while retryCount is
     * below 3. With retryCount going 0 to 1 to 2 to 3, that is at most four attempts in all, after
     * which it stops silently.
     */
    private void login() {
        CalverelApi.getInstance(context).disconnectSocket(new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                retryCount = 0;
            }

            @Override
            public void onError(String error) {
                try {
                    Thread.sleep(500);

                    if (retryCount < 3) {
                        retryCount++;
                        login();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created on the first call with that call's context; contexts passed later are ignored.
     */
    public static LiveViewerController getInstance(Context context) {
        if (instance == null) {
            instance = new LiveViewerController(context);
        }

        return instance;
    }

    /**
     * After release the viewer is null, so setHighDefinition, setCallback and setChannel cannot be
     * used until bindViewer runs again.
     */
    public void release() {
        if (viewer != null)
            viewer.stop();
        viewer = null;
    }

    public void bindViewer(View liveViewer, String hostAddress) {
        viewer = (SSLiveViewer) liveViewer;

        this.hostAddress = hostAddress;
        viewer.setHost(hostAddress);
    }

    /**
     * Always ends with both the keep-alive and the viewer stopped; it starts neither.
     */
    public void start2(boolean isBluetooth) {
        if (isBluetooth) {
            login();
        }

        stopKeepAlive();
        stopViewer();
    }

    /**
     * Resolves hostAddress on each call and reuses one lazily created socket. The synchronized
     * block stops two overlapping send threads from each creating a socket. A resolution or socket
     * error returns without sending, and a send failure is only logged.
     */
    public void sendKeepAlive() {
        InetAddress ip = null;
        DatagramSocket s;
        DatagramPacket p = null;
        try {
            ip = InetAddress.getByName(hostAddress);
            AppLogger.debug("send ip " + ip.toString());

            synchronized (this) {
                if (keepAliveSocket == null) {
                    keepAliveSocket = new DatagramSocket();
                }
                s = keepAliveSocket;
            }
            s.setBroadcast(true);

            String message = "cmd=udp_keep_alive";
            byte[] data = message.getBytes();
            p = new DatagramPacket(data, data.length, ip, 9091);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return;
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }

        try {
            s.send(p);

            AppLogger.debugIf("send live keepalive per 1500ms", true);
        } catch (IOException e) {
            AppLogger.errorIf("IOException e : " + ip + " // ", true);
            AppLogger.errorIf("IOException e : " + e.toString(), true);
            e.printStackTrace();
        }
    }

    public void setHighDefinition(boolean hdEnable) {
        viewer.setDisplayMode(hdEnable ? 700 : 500);
    }

    public void setCallback(SSLiveViewer.ConnectionListener callback) {
        viewer.setIOnLiveViewCallback(callback);
    }

    public void setChannel(byte i) {
        viewer.setChannel(i);
    }

    /**
     * Removing any pending post first keeps a single repost chain, so repeated calls do not
     * multiply the send rate.
     */
    public void startKeepAlive() {
        stopKeepAlive();

        handler.post(keepAliveRunnable);
    }

    public void stopViewer() {
        if (viewer != null)
            viewer.stop();
    }

    public void stopKeepAlive() {
        handler.removeCallbacks(keepAliveRunnable);
    }

}
