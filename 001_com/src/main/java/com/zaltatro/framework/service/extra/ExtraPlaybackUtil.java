package com.zaltatro.framework.service.extra;

import android.os.RemoteException;

import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.framework.service.IKugouPlaybackService;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.report.ExceptionRecordUploader;

/**
 * Client side of the playback service's second player (SecondPlayerManager), the one that plays
 * voice and stream sources beside the music player. Without a bound service nothing happens and
 * the player counts as idle.
 */
public class ExtraPlaybackUtil {

    /** Whether the second player is playing, buffering included. */
    public static boolean isActive() {
        IKugouPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                int status = service.getTimeoutSeconds();
                return status == KGPlayer.STATUS_PLAYING || status == KGPlayer.STATUS_BUFFERING;
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }

    /** The second player's volume, 0 to 1. */
    public static void setVolume(float volume) {
        IKugouPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.setSecondPlayerVolume(volume);
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /** Pauses what the second player plays. */
    public static void pauseAll() {
        IKugouPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.onPause();
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
}
