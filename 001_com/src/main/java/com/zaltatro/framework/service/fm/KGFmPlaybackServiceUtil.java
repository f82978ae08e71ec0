package com.zaltatro.framework.service.fm;

import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.report.ExceptionRecordUploader;

/**
 * Every wrapper first makes sure the playback service is bound and does nothing when it is not. A
 * failing service call is logged through the uploader and never rethrown. In both cases the
 * getters return false, 0 or null, so callers cannot tell "unbound" or "failed" apart from a real
 * idle state.
 */
public class KGFmPlaybackServiceUtil extends PlaybackServiceUtil {
    public static void playKGFm() {
        if (ensureServiceBound()) {
            try {
                // Clears any mute left on the player before starting, so playback does not resume
                // silent.
                setPlayerMute(false);
                getPlaybackService().play();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static void pauseKGFm() {
        if (ensureServiceBound()) {
            try {
                getPlaybackService().pause();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static void stopKGFm() {
        if (ensureServiceBound()) {
            try {
                getPlaybackService().stop();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static boolean isKGFmPlaying() {
        if (!ensureServiceBound()) {
            return false;
        }
        try {
            return getPlaybackService().isPlaying();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return false;
        }
    }

    public static boolean isKGFmPrepared() {
        if (!ensureServiceBound()) {
            return false;
        }
        try {
            return getPlaybackService().isPrepared();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return false;
        }
    }

    public static void seekKGFmTo(float position) {
        if (ensureServiceBound()) {
            try {
                getPlaybackService().seekTo(position);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static void setKGFmDataSource(RadioEntry[] channelList, int index) {
        if (ensureServiceBound()) {
            try {
                getPlaybackService().setDataSource(channelList, index);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Registers the listener with the service for play-state callbacks. Pair it with
     * removeKGFmListener so the service does not keep the listener after its owner is gone.
     */
    public static void notifyFees(PlayStateListener listener) {
        if (ensureServiceBound()) {
            try {
                getPlaybackService().addListener(listener);
            } catch (Exception e) {
                // This wrapper alone also prints the stack trace besides uploading it.
                e.printStackTrace();
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static void removeKGFmListener(PlayStateListener listener) {
        if (ensureServiceBound()) {
            try {
                getPlaybackService().removeListener(listener);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * A 0 here can mean unbound, a failed call or a real zero duration.
     */
    public static long getKGFmDuration() {
        if (!ensureServiceBound()) {
            return 0L;
        }
        try {
            return getPlaybackService().getDuration();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return 0L;
        }
    }

    /**
     * Returns null when unbound or on failure, so callers must check before use.
     */
    public static RadioEntry getKGFmCurrentEntry() {
        if (!ensureServiceBound()) {
            return null;
        }
        try {
            return getPlaybackService().getCurrentEntry();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return null;
        }
    }

    public static void setKGFmChannel(int channelIndex) {
        if (ensureServiceBound()) {
            try {
                getPlaybackService().setChannel(channelIndex);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static void setKGFmMode(int mode) {
        if (ensureServiceBound()) {
            try {
                getPlaybackService().setMode(mode);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static int getKGFmPlayPosition() {
        if (!ensureServiceBound()) {
            return 0;
        }
        try {
            return getPlaybackService().getPosition();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return 0;
        }
    }

    /**
     * Returns null, not an empty array, when unbound or on failure.
     */
    public static RadioEntry[] getKGFmChannelList() {
        if (!ensureServiceBound()) {
            return null;
        }
        try {
            return getPlaybackService().getChannelList();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return null;
        }
    }

    public static boolean isKGFmBuffering() {
        if (!ensureServiceBound()) {
            return false;
        }
        try {
            return getPlaybackService().isBuffering();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return false;
        }
    }
}
