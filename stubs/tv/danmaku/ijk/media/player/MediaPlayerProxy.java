package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

/**
 * Stand-in for ijkplayer (no registry serves it): a player that wraps another.
 */
public class MediaPlayerProxy implements IMediaPlayer {
    private final IMediaPlayer backEndMediaPlayer;

    public MediaPlayerProxy(IMediaPlayer backEndMediaPlayer) {
        this.backEndMediaPlayer = backEndMediaPlayer;
    }

    @Override
    public void setDisplay(SurfaceHolder display) {
        backEndMediaPlayer.setDisplay(display);
    }

    public IMediaPlayer getInternalMediaPlayer() {
        return backEndMediaPlayer;
    }
}
