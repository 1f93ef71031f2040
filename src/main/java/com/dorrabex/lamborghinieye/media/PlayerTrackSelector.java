/*
 * Selects a track only on an IjkMediaPlayer, whether passed directly or wrapped in a
 * MediaPlayerProxy. Any other player, or null, is ignored without any error. The class is abstract
 * and has only static members, so it is never instantiated.
 */
package com.dorrabex.lamborghinieye.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

abstract class PlayerTrackSelector {
    public static void selectTrack(IMediaPlayer mediaPlayer, int track){
        IjkMediaPlayer player = unwrapIjkPlayer(mediaPlayer);
        if(player == null) return;
        player.selectTrack(track);
    }

    private static IjkMediaPlayer unwrapIjkPlayer(IMediaPlayer player) {
        if(player == null)
            return null;
        if (player instanceof IjkMediaPlayer)
            return (IjkMediaPlayer) player;
        else if (player instanceof MediaPlayerProxy && (((MediaPlayerProxy) player).getInternalMediaPlayer() instanceof IjkMediaPlayer))
            return (IjkMediaPlayer) ((MediaPlayerProxy) player).getInternalMediaPlayer();
        // Returns null for a proxy that wraps some other player, too.
        return null;
    }
}
