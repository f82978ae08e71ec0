package com.zaltatro.framework.service.ringtone;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.framework.service.IKugouPlaybackService;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.RingtonePlayerManager;

import java.io.File;

/**
 * Static facade of the ringtone screens over the playback service's ringtone player: plays a
 * ringtone's local file, or its address as a stream, and remembers which ringtone it handed on,
 * so that the lists can mark that row. Every call does nothing (or answers "not playing") while
 * the service is not bound.
 */
public class PlayerController {

    /** The ringtone last handed to play, until stop. */
    private static Ringtone current;

    private static IKugouPlaybackService service() {
        return PlaybackServiceUtil.checkServiceBinded() ? PlaybackServiceUtil.getService() : null;
    }

    private static SimpleRingtone toSimpleRingtone(Ringtone ringtone) {
        String path = ringtone.getFilePath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = ringtone.getUrl();
        }
        // SimpleRingtone compares title and path, so neither may be null.
        return new SimpleRingtone(ringtone.getName() == null ? "" : ringtone.getName(), path == null ? "" : path,
                ringtone.getFileName(), ringtone.getArtist());
    }

    public static void play(Ringtone ringtone) {
        IKugouPlaybackService ks = service();
        if (ks == null || ringtone == null) {
            return;
        }
        current = ringtone;
        try {
            ks.playRingtone(toSimpleRingtone(ringtone));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void pause() {
        IKugouPlaybackService ks = service();
        if (ks == null) {
            return;
        }
        try {
            ks.pauseRingtone();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        IKugouPlaybackService ks = service();
        current = null;
        if (ks == null) {
            return;
        }
        try {
            ks.stopRingtone();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Goes on with the paused ringtone. */
    public static void resume() {
        IKugouPlaybackService ks = service();
        if (ks == null) {
            return;
        }
        try {
            ks.resumeRingtone();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Stops the ringtone and lets the service forget it, when a screen that played it closes. */
    public static void release() {
        IKugouPlaybackService ks = service();
        current = null;
        if (ks == null) {
            return;
        }
        try {
            ks.releaseRingtone();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the service's player holds this ringtone (playing, paused or done).
     */
    public static boolean isCurrent(Ringtone ringtone) {
        IKugouPlaybackService ks = service();
        if (ks == null || ringtone == null) {
            return false;
        }
        try {
            return ks.isCurrentRingtone(toSimpleRingtone(ringtone));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The hash of the ringtone last handed to play, or null after stop or before any play.
     */
    public static String getPlayingHash() {
        Ringtone ringtone = current;
        return ringtone != null ? ringtone.getHash() : null;
    }

    /**
     * The id of the ringtone last handed to play, or null after stop or before any play.
     */
    public static String getPlayingId() {
        Ringtone ringtone = current;
        return ringtone != null ? ringtone.getId() : null;
    }

    /**
     * The ringtone player's state: 3 playing, 8 buffering, 7 as the player reports it, else 5;
     * 5 too while the service is not bound. The service keeps the player in this process, so the
     * state is read from it directly.
     */
    public static int getPlayStatus() {
        if (service() == null) {
            return 5;
        }
        return RingtonePlayerManager.getInstance().getState();
    }

    /**
     * Whether ringtone is the one last played (same hash and id) and its player is paused
     * (state 5); an errored player (state 7) is not paused.
     */
    public static boolean isPaused(Ringtone ringtone) {
        Ringtone playing = current;
        if (ringtone == null || playing == null || !TextUtils.equals(playing.getHash(), ringtone.getHash())
                || !TextUtils.equals(playing.getId(), ringtone.getId())) {
            return false;
        }
        return getPlayStatus() == 5;
    }

    public static void addPlaybackCallback(PlayStateListener callback) {
        IKugouPlaybackService ks = service();
        if (ks == null || callback == null) {
            return;
        }
        try {
            ks.addRingtoneListener(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void removePlaybackCallback(PlayStateListener callback) {
        IKugouPlaybackService ks = service();
        if (ks == null || callback == null) {
            return;
        }
        try {
            ks.removeRingtoneListener(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
