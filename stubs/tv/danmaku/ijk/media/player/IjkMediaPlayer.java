/*
 * Only keeps a clock and calls its listeners; the display it is given is stored but never drawn
 * to, where ijkplayer renders onto it.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for ijkplayer (no registry serves it; the real one decodes with native libraries): a
 * player that takes a data source, prepares, plays, pauses, seeks and reports to its listeners on
 * the main thread, without decoding or drawing. Its clock runs while it plays. The length of a
 * file is read from an AVI header (frame time times frame count); a stream or any other file has
 * none and plays until stopped. A file that cannot be opened is reported as an error.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Uri source;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private long durationMs;
    private long positionMs;
    private long playingSince;
    private int selectedTrack;
    private SurfaceHolder display;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private final Runnable completion = this::complete;

    /**
     * Empty here; in ijkplayer this is a native method.
     */
    public static void native_profileEnd() {
    }

    public void setDataSource(Context context, Uri source) {
        this.context = context;
        this.source = source;
    }

    @Override
    public void setDisplay(SurfaceHolder display) {
        this.display = display;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void prepareAsync() {
        handler.post(() -> {
            if (source == null) {
                error(MEDIA_ERROR_IO);
                return;
            }
            String scheme = source.getScheme();
            if (scheme == null || scheme.equals("file") || scheme.equals("content")) {
                try (InputStream in = scheme == null ? new FileInputStream(source.getPath())
                        : context.getContentResolver().openInputStream(source)) {
                    durationMs = aviDuration(in);
                } catch (IOException | RuntimeException e) {
                    error(MEDIA_ERROR_IO);
                    return;
                }
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    private static long aviDuration(InputStream in) throws IOException {
        byte[] header = new byte[52];
        int read = in.readNBytes(header, 0, header.length);
        String riff = new String(header, 0, Math.min(read, 28), java.nio.charset.StandardCharsets.US_ASCII);
        if (read < header.length || !riff.startsWith("RIFF") || !riff.startsWith("AVI ", 8) || !riff.startsWith("avih", 24)) {
            return 0;
        }
        ByteBuffer avih = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        // ijkplayer reports the decoder's length; here the AVI main header's frame time in
        // microseconds at byte 32 times its frame count at byte 48 gives it, so 40000 × 250 / 1000
        // = 10000 ms.
        return (avih.getInt(32) & 0xFFFFFFFFL) * (avih.getInt(48) & 0xFFFFFFFFL) / 1000;
    }

    private void error(int extra) {
        if (onErrorListener == null || !onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, extra)) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        }
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        if (onInfoListener != null) {
            // Sent on every start here, a resume too, while ijkplayer sends it once the first
            // frame is drawn.
            onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && durationMs > 0) {
            handler.postDelayed(completion, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void complete() {
        positionMs = durationMs;
        playing = false;
        if (looping) {
            seekTo(0);
            start();
        } else if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void release() {
        stop();
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        display = null;
    }

    public void seekTo(long ms) {
        positionMs = durationMs > 0 ? Math.min(ms, durationMs) : ms;
        playingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = playing ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /**
     * The stream of a file to show: 0 for the first (front) video, 1 for the second (rear).
     */
    public void selectTrack(int track) {
        // Only stored, where ijkplayer switches streams.
        selectedTrack = track;
    }
}
