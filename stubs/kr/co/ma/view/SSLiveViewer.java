package kr.co.ma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.liveview.UdpLiveStream;

/**
 * Stand-in for the vendor's UDP live-view widget (no registry serves it): a surface that plays the
 * camera's JPEG stream of one channel through app.liveview.UdpLiveStream, which receives, decodes
 * and draws the frames. Setting the channel (re)starts the stream.
 */
public class SSLiveViewer extends SurfaceView implements SurfaceHolder.Callback {
    private String host;
    private int displayMode = 500;
    private UdpLiveStream stream;
    private ConnectionListener callback;

    public SSLiveViewer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public SSLiveViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIOnLiveViewCallback(ConnectionListener callback) {
        this.callback = callback;
    }

    /**
     * 500 for the normal picture, 700 for high definition.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        if (stream != null) {
            stream.frameDelay = displayMode;
        }
    }

    public void setChannel(byte channel) {
        stop();
        final ConnectionListener listener = callback;
        stream = new UdpLiveStream(getHolder(), channel, this, host);
        stream.frameDelay = displayMode;
        stream.listener = new LiveViewListener() {
            @Override
            public void onStreamStarted() {
            }

            @Override
            public void onStreamEnded() {
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnectionError() {
                if (listener != null) {
                    post(listener::onConnectionError);
                }
            }
        };
        stream.start();
        if (listener != null) {
            listener.onPrepared();
            post(listener::onConnected);
        }
    }

    public void stop() {
        if (stream != null) {
            stream.listener = null;
            stream.stopLiveView();
            stream = null;
            if (callback != null) {
                callback.onDisconnected();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (stream != null) {
            stream.setViewSize(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * The callbacks of a live view's connection.
     */
    public interface ConnectionListener {
        void onConnectionError();

        void onPrepared();

        void onConnected();

        void onDisconnected();

        void onReceiveStarted();
    }

    /**
     * The events of a stream. UdpLiveStream reports by status; status 3 is a lost connection.
     */
    public interface LiveViewListener {
        void onStreamStarted();

        void onStreamEnded();

        void onConnected();

        void onDisconnected();

        void onConnectionError();

        default void onStatusChanged(int status) {
            if (status == 3) {
                onConnectionError();
            }
        }
    }
}
