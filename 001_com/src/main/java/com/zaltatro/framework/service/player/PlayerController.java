package com.zaltatro.framework.service.player;

import android.content.Intent;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.player.manager.BasePlayerManager;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.player.mv.state.PendingMvHolder;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the MVs of the flow pages on one player of their own, separate from the music player.
 * The video shows on the SurfaceHolder that the page hands over; an MV asked for before there is
 * one waits in PendingMvHolder until the page's surface is back.
 */
public class PlayerController {
    private static BasePlayerManager player;
    private static SurfaceHolder display;
    /** The pages' callbacks, handed on to the manager made after a release. */
    private static final Set<PlayStateListener> callbacks = new CopyOnWriteArraySet<>();

    private static synchronized BasePlayerManager getPlayer() {
        if (player == null) {
            player = new BasePlayerManager();
            for (PlayStateListener listener : callbacks) {
                player.setPlayStateListener(listener);
            }
        }
        return player;
    }

    /**
     * The player here is Android's MediaPlayer (through the native core's stand-in), which
     * decodes in hardware and draws on the SurfaceHolder.
     */
    public static PlayerConstants.PlayerType getPlayerType() {
        return PlayerConstants.PlayerType.HardDeCodePlayer;
    }

    /**
     * Plays the MV from startMs. Without a surface the MV waits in PendingMvHolder and the page is
     * told to bring its surface back. Returns false when the MV has no address to play.
     */
    public static boolean playMv(MV mv, int startMs, boolean loop) {
        if (mv == null || TextUtils.isEmpty(mv.getPlayUrl())) {
            return false;
        }
        if (display == null) {
            PendingMvHolder.pending = new PendingMvHolder.Pending(mv, startMs, loop);
            BroadcastUtils.send(new Intent("init_mv_resetsurfacevisible"));
            return true;
        }
        return playPendingMv(mv, startMs, loop);
    }

    /** Plays the MV at once; the video appears when a surface is set. */
    public static boolean playPendingMv(MV mv, int startMs, boolean loop) {
        if (mv == null || TextUtils.isEmpty(mv.getPlayUrl())) {
            return false;
        }
        BasePlayerManager manager = getPlayer();
        manager.setAutoPlay(true);
        manager.setDataSource(mv.getPlayUrl(), startMs);
        manager.setLooping(loop);
        if (display != null) {
            manager.setDisplay(display);
        }
        manager.prepareAsync();
        return true;
    }

    public static void setDisplay(SurfaceHolder holder) {
        display = holder;
        getPlayer().setDisplay(holder);
    }

    public static void addPlayerCallback(PlayStateListener listener) {
        callbacks.add(listener);
        getPlayer().setPlayStateListener(listener);
    }

    public static void removePlayerCallback(PlayStateListener listener) {
        callbacks.remove(listener);
        getPlayer().removePlayerListener(listener);
    }

    public static boolean isPlaying() {
        return getPlayer().isPlaying();
    }

    public static void play() {
        getPlayer().play();
    }

    public static void pause() {
        getPlayer().pause();
    }

    public static void stop() {
        getPlayer().stop();
    }

    public static synchronized void release() {
        getPlayer().release();
        player = null;
    }

    /** Moves to the position in milliseconds. */
    public static void seekTo(int positionMs) {
        getPlayer().seekTo(positionMs);
    }

    /** The playing MV's length in milliseconds. */
    public static int getDuration() {
        return getPlayer().getDuration();
    }

    /** The position in milliseconds. */
    public static int getPosition() {
        return getPlayer().getPosition();
    }

    /*
     * The GL calls below serve the soft-decoding engine, which draws each frame into the page's
     * GL surface. The hard-decoding player draws on the SurfaceHolder itself, so they have
     * nothing to do here.
     */

    public static void setGlContext(GL10 gl) {
    }

    public static void setViewport(int x, int y, int width, int height) {
    }

    public static void renderFrame() {
    }
}
