/*
 * A static front for the playback service's radio calls, used by pages and controls that do not
 * hold the service themselves. Every wrapper first checks checkServiceBinded() and only then calls
 * getService(). Any exception is handed to ExceptionRecordUploader and swallowed, so no caller
 * ever sees a throw. Queries give back the same fallback (false, 0, 0L or null) whether the
 * service is unbound or the call failed, so a fallback value cannot tell those cases from a real
 * zero or empty answer. Only saveFmState skips the service and goes straight to the
 * KGFmPlayerManager singleton.
 */
package com.zaltatro.framework.service.fm;

import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.report.ExceptionRecordUploader;

public class KGFmPlaybackServiceUtil extends PlaybackServiceUtil {
    public static void playKGFm() {
        if (checkServiceBinded()) {
            try {
                // The radio is unmuted before startRadio so that a mute left from earlier does not
                // silence the new playback.
                getService().setRadioMute(false);
                getService().startRadio();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static void pauseKGFm() {
        if (checkServiceBinded()) {
            try {
                getService().pauseRadio();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static void stopKGFm() {
        if (checkServiceBinded()) {
            try {
                getService().stopRadio();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Gives false both when the service is not bound and when the call throws.
     */
    public static boolean isKGFmPlaying() {
        if (!checkServiceBinded()) {
            return false;
        }
        try {
            return getService().isRadioPlaying();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return false;
        }
    }

    /** The radio plays: the FM pages and the players' switches ask it under the music player's name. */
    public static boolean isPlaying() {
        return isKGFmPlaying();
    }

    /** The radio buffers its stream, as isPlaying tells of the radio. */
    public static boolean isBuffering() {
        return isKGFmBuffering();
    }

    public static boolean isKGFmPrepared() {
        if (!checkServiceBinded()) {
            return false;
        }
        try {
            return getService().isRadioPrepared();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return false;
        }
    }

    public static void setKGFmVolume(float volume) {
        if (checkServiceBinded()) {
            try {
                getService().setRadioVolume(volume);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Hands the whole channel array and the start index to playRadioList in one call, so the list
     * and the index are replaced together.
     */
    public static void setKGFmDataSource(RadioEntry[] channelList, int index) {
        if (checkServiceBinded()) {
            try {
                getService().playRadioList(channelList, index);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static void addKGFmListener(PlayStateListener listener) {
        if (checkServiceBinded()) {
            try {
                getService().addRadioListener(listener);
            } catch (Exception e) {
                // Only this wrapper also prints the stack trace locally before uploading it.
                e.printStackTrace();
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static void removeKGFmListener(PlayStateListener listener) {
        if (checkServiceBinded()) {
            try {
                getService().removeRadioListener(listener);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Gives 0L when the service is unbound or the call fails, the same value as a real zero
     * duration.
     */
    public static long getKGFmDuration() {
        if (!checkServiceBinded()) {
            return 0L;
        }
        try {
            return getService().getRadioDuration();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return 0L;
        }
    }

    /**
     * Gives null when unbound or failing, the same value as "no current entry".
     */
    public static RadioEntry getKGFmCurrentEntry() {
        if (!checkServiceBinded()) {
            return null;
        }
        try {
            return getService().getCurrentRadio();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return null;
        }
    }

    /** The radio id (key) of the current entry, or -1 when there is none. */
    public static long getCurrentRadioId() {
        RadioEntry entry = getKGFmCurrentEntry();
        // Example: with the service unbound, getKGFmCurrentEntry gives null, so this gives -1.
        return entry == null ? -1 : entry.getRadioId();
    }

    /**
     * Plays the radio queue's next entry. The int tells who asked (0 the service's next command, 2
     * the playing bar or a media key); the queue moves the same way for each.
     */
    public static void playNext(int source) {
        if (checkServiceBinded()) {
            try {
                getService().playNextRadio();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /** Plays the radio queue's previous entry; the int tells who asked, as for playNext. */
    public static void playPrevious(int source) {
        if (checkServiceBinded()) {
            try {
                getService().playPreviousRadio();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * The mode number goes to setRadioPlayMode unchanged; its meaning is set by the service.
     */
    public static void setKGFmMode(int mode) {
        if (checkServiceBinded()) {
            try {
                getService().setRadioPlayMode(mode);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static int getKGFmPlayPosition() {
        if (!checkServiceBinded()) {
            return 0;
        }
        try {
            // The service's long position is narrowed to int for callers.
            return (int) getService().getRadioPosition();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return 0;
        }
    }

    /**
     * Gives null on failure, so callers must handle a null array as well as an empty one.
     */
    public static RadioEntry[] getKGFmChannelList() {
        if (!checkServiceBinded()) {
            return null;
        }
        try {
            return getService().getRadioList();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return null;
        }
    }

    /** Saves the radio's state with the play queue: the current channel's listened time. */
    public static void saveFmState() {
        // Calls the manager singleton in this process directly; getInstance builds the manager if
        // none exists yet.
        KGFmPlayerManager.getInstance().savePlayTimeNow();
    }

    /** FM mode: the radio holds playback, playing or buffering, so media keys and the notification go to it. */
    public static boolean isFmMode() {
        // Makes two separate service calls, and each one falls back to false on its own, so a
        // failure in one still lets the other decide.
        return isKGFmPlaying() || isKGFmBuffering();
    }

    /** The runner radio (running or walking mode) holds playback. */
    public static boolean isRunnerRadioActive() {
        if (!checkServiceBinded()) {
            return false;
        }
        try {
            return getService().isRunnerActive();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return false;
        }
    }

    /**
     * Besides isBuffering and isFmMode, KGFmPlayerManager.dispatchError uses this to decide
     * whether a stream error is retried.
     */
    public static boolean isKGFmBuffering() {
        if (!checkServiceBinded()) {
            return false;
        }
        try {
            return getService().isRadioBuffering();
        } catch (Exception e) {
            ExceptionRecordUploader.getInstance().logError(e);
            return false;
        }
    }
}
