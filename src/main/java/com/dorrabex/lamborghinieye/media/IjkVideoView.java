/*
 * Plays a video path through an IjkMediaPlayer and, when a render view is set, shows its picture
 * on a surface inside this layout. setVideoPath leads to openVideo, which releases any old player,
 * builds a new one, binds the current surface if there is one and prepares it asynchronously.
 * Surface events from the render view reach renderCallback, which binds or unbinds the player, so
 * the surface and the player may appear in either order. The startWhenPrepared flag links start(),
 * pause() and release() with the prepared callback, which starts playback once preparation ends.
 */
package com.dorrabex.lamborghinieye.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over an IjkMediaPlayer: opens the path it is given, starts playing once the player is
 * prepared if start() came first, and shows the player's picture on a surface render view.
 */
public class IjkVideoView extends FrameLayout {
    private IjkMediaPlayer mediaPlayer;
    private Uri uri;
    private MediaRenderView renderView;
    private MediaRenderView.RenderSurfaceHolder surfaceHolder;
    private boolean looping;
    private boolean liveMode;
    private boolean startWhenPrepared;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    /**
     * Keeps surfaceHolder matching the surface's lifetime. On creation it binds any current player
     * to the new surface. On destruction it clears the player's display so the player holds no
     * surface that has gone.
     */
    private final MediaRenderView.RenderCallback renderCallback = new MediaRenderView.RenderCallback() {
        @Override
        public void onSurfaceCreated(MediaRenderView.RenderSurfaceHolder holder) {
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                holder.bindToPlayer(mediaPlayer);
            }
        }

        @Override
        public void onSurfaceChanged(MediaRenderView.RenderSurfaceHolder holder, int width, int height) {
        }

        @Override
        public void onSurfaceDestroyed(MediaRenderView.RenderSurfaceHolder holder) {
            surfaceHolder = null;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 shows no picture; any other value a surface view.
     */
    public void setRender(int render) {
        // The callback is removed before the view, so the old surface's destroy event no longer
        // reaches this class; that is why surfaceHolder is cleared here by hand.
        if (renderView != null) {
            renderView.removeRenderCallback(renderCallback);
            removeView(renderView.getView());
            renderView = null;
            surfaceHolder = null;
        }
        if (render != 0) {
            // If the surface is already valid, addRenderCallback reports it at once. Otherwise
            // onSurfaceCreated arrives later from surfaceCreated.
            renderView = new SurfaceRenderView(getContext());
            addView(renderView.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            renderView.addRenderCallback(renderCallback);
        }
    }

    /**
     * A live stream is played as it comes and is not looped.
     */
    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        openVideo();
    }

    private void openVideo() {
        // Passing false keeps startWhenPrepared. So start() followed by setVideoPath still plays:
        // start sets the flag with no player, the new player prepares, and the prepared callback
        // calls start() again.
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        // These lambdas read the listener fields when each event fires, so a listener set after
        // setVideoPath still receives events from the current player.
        mediaPlayer.setOnPreparedListener(mp -> {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            // start() acts on the mediaPlayer field, which is the player that just prepared unless
            // a later openVideo has replaced it.
            if (startWhenPrepared) {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        });
        // With no listener set, both lambdas return false, so the event is reported to the player
        // as not handled.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError(mp, what, extra));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(mp, what, extra));
        // Both flags are read only here, when the player is opened, so changing them after
        // setVideoPath takes effect at the next open. For example, looping true with liveMode true
        // gives false.
        mediaPlayer.setLooping(looping && !liveMode);
        mediaPlayer.setDataSource(getContext(), uri);
        // With no surface yet, the renderCallback's onSurfaceCreated makes this binding later.
        if (surfaceHolder != null) {
            surfaceHolder.bindToPlayer(mediaPlayer);
        }
        mediaPlayer.prepareAsync();
    }

    public void start() {
        // The flag is set even when the player is missing or not yet prepared, so the prepared
        // callback can start playback later.
        startWhenPrepared = true;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        // Clearing the flag also cancels an automatic start that is waiting for preparation to
        // finish.
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        // -1 means there is no player; getCurrentPosition reports 0 in that case instead.
        return mediaPlayer == null ? -1 : (int) mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
    }

    public void selectTrack(int track) {
        PlayerTrackSelector.selectTrack(mediaPlayer, track);
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // Passing true clears any pending start, so a later setVideoPath only loads the video and
        // does not play it until start() is called.
        release(true);
    }

    /**
     * clearTargetState also forgets a start() that waits for the player to be prepared.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    /**
     * Sizes itself through AspectRatioMeasurer and relays the SurfaceHolder's events to every
     * registered callback. Each callback gets the same holder wrapper, whose bindToPlayer points
     * the player at this view's own SurfaceHolder.
     */
    private static final class SurfaceRenderView extends SurfaceView implements MediaRenderView, SurfaceHolder.Callback {
        private final AspectRatioMeasurer measurer = new AspectRatioMeasurer(this);
        private final List<RenderCallback> callbacks = new ArrayList<>();
        private final RenderSurfaceHolder holder = new RenderSurfaceHolder() {
            @Override
            public MediaRenderView getRenderView() {
                return SurfaceRenderView.this;
            }

            @Override
            public void bindToPlayer(IMediaPlayer player) {
                player.setDisplay(getHolder());
            }
        };
        /**
         * True from surfaceCreated until surfaceDestroyed. It lets a callback added late receive
         * onSurfaceCreated straight away.
         */
        private boolean valid;

        SurfaceRenderView(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        @Override
        public void setVideoRotation(int degree) {
            // Each setter updates the measurer and then requests layout, so onMeasure runs again
            // with the new value.
            measurer.setVideoRotation(degree);
            requestLayout();
        }

        @Override
        public void setAspectRatio(int aspectMode) {
            measurer.setAspectMode(aspectMode);
            requestLayout();
        }

        @Override
        public void setVideoSize(int videoWidth, int videoHeight) {
            measurer.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }

        @Override
        public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
            measurer.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void addRenderCallback(RenderCallback callback) {
            // Adding the same callback twice registers it twice. remove takes out only the first
            // match.
            callbacks.add(callback);
            if (valid) {
                callback.onSurfaceCreated(holder);
            }
        }

        @Override
        public void removeRenderCallback(RenderCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The size comes entirely from the measurer, which was given this view when it was
            // built. The measure specs are passed through unchanged.
            measurer.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            valid = true;
            for (RenderCallback callback : callbacks) {
                callback.onSurfaceCreated(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            for (RenderCallback callback : callbacks) {
                callback.onSurfaceChanged(holder, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            valid = false;
            for (RenderCallback callback : callbacks) {
                callback.onSurfaceDestroyed(holder);
            }
        }
    }
}
