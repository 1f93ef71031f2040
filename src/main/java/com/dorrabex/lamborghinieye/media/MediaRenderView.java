/*
 * Contract for a view that shows video. It takes rotation, aspect mode, video size and sample
 * aspect ratio, exposes the Android View behind it, and reports surface creation, changes and
 * destruction to registered callbacks. Each callback receives a holder that can bind an
 * IMediaPlayer to its render view.
 */
package com.dorrabex.lamborghinieye.media;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface MediaRenderView {
    void setVideoRotation(int degree);

    public void setAspectRatio(int aspectMode);

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    public View getView();

    public void addRenderCallback(RenderCallback callback);

    public void removeRenderCallback(RenderCallback callback);

    /**
     * Lets callers ask whether the render view can be used before they bind a player.
     */
    boolean isValid();

    interface RenderSurfaceHolder {
        public MediaRenderView getRenderView();

        /**
         * Bind player to the given render view
         *
         * @param player media player
         */
        public void bindToPlayer(IMediaPlayer player);
    }

    public interface RenderCallback {

        public void onSurfaceCreated(RenderSurfaceHolder holder);

        public void onSurfaceChanged(RenderSurfaceHolder holder, int width, int height);

        public void onSurfaceDestroyed(RenderSurfaceHolder holder);
    }
}
