package com.zaltatro.common.player.kgplayer;

import android.content.Context;
import android.os.Message;
import android.view.SurfaceHolder;

import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;

import java.util.Map;

/**
 * A media player as the player managers use it: data source (a path or URL, optionally a part of
 * it from startMs to endMs, or an open PlayerSession), prepare, transport controls, position and
 * buffering, video output and the callbacks. getPlayStatus answers one of the STATUS_ values.
 */
public abstract class KGPlayer {

    // The core's play statuses, as the managers' info case 2 and the player session read them (5 playing).
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_PREPARED = 2;
    public static final int STATUS_BUFFERING = 4;
    public static final int STATUS_PLAYING = 5;
    public static final int STATUS_PAUSED = 6;
    public static final int STATUS_ERROR = 7;
    public static final int STATUS_STOPPED = 8;
    public static final int STATUS_COMPLETED = 9;

    /** Events of the player core, handed on as messages. */
    public interface OnMessageListener {
        void onMessage(KGPlayer player, Message message);
    }

    public interface OnProgressListener {
        void onProgress(KGPlayer player, int progress);
    }

    public interface CompletionListener {
        void onCompletion(KGPlayer player);
    }

    /** Told whenever the play status changes. */
    public interface StateListener {
        void onStateChanged(KGPlayer player);
    }

    public interface ErrorListener {
        void onError(KGPlayer player, int what, int extra);
    }

    /** The playback callbacks of a player manager. */
    public interface PlayerCallback {
        void onPrepared(KGPlayer player);

        void onCompletion(KGPlayer player);

        void onError(KGPlayer player, int what, int extra);

        void onInfo(KGPlayer player, int what, int extra);

        void onInfo(KGPlayer player, int what, int extra, String jsonData);

        void onBufferingUpdate(KGPlayer player, int percent);

        void onSeekComplete(KGPlayer player);

        void onVideoSizeChanged(KGPlayer player, int width, int height);
    }

    /** A PlayerCallback that ignores every event; subclasses override the ones they need. */
    public static class SimplePlayerCallback implements PlayerCallback {
        @Override
        public void onPrepared(KGPlayer player) {
        }

        @Override
        public void onCompletion(KGPlayer player) {
        }

        @Override
        public void onError(KGPlayer player, int what, int extra) {
        }

        @Override
        public void onInfo(KGPlayer player, int what, int extra) {
        }

        @Override
        public void onInfo(KGPlayer player, int what, int extra, String jsonData) {
        }

        @Override
        public void onBufferingUpdate(KGPlayer player, int percent) {
        }

        @Override
        public void onSeekComplete(KGPlayer player) {
        }

        @Override
        public void onVideoSizeChanged(KGPlayer player, int width, int height) {
        }
    }

    /** The callbacks of the recording and conversion players. */
    public interface EventListener {
        void onPrepared(KGPlayer player);

        void onCompletion(KGPlayer player);

        void onError(KGPlayer player, int what, int extra);

        void onErrorDetail(KGPlayer player, int what, int extra, String detail);

        void onInfo(KGPlayer player, int what, int extra);

        void onBufferingUpdate(KGPlayer player, int percent);

        void onSeekComplete(KGPlayer player);
    }

    /**
     * The callbacks of a file conversion, which runs on a recording player: its buffering becomes
     * progress, its seek completion a seek, and its detailed errors and info notes info with text.
     */
    public interface Listener extends EventListener {
        void onStart(KGPlayer player);

        void onProgress(KGPlayer player, int progress);

        void onInfo(KGPlayer player, int what, int extra, String info);

        void onSeek(KGPlayer player, int what, int extra);

        @Override
        default void onBufferingUpdate(KGPlayer player, int percent) {
            onProgress(player, percent);
        }

        @Override
        default void onInfo(KGPlayer player, int what, int extra) {
            onInfo(player, what, extra, null);
        }

        @Override
        default void onErrorDetail(KGPlayer player, int what, int extra, String detail) {
            onInfo(player, what, extra, detail);
        }

        @Override
        default void onSeekComplete(KGPlayer player) {
            onSeek(player, 0, 0);
        }
    }

    /** True for the native player core, false for the system media player. */
    public abstract boolean isKugouPlayer();

    public abstract void init(Context context, int streamType);

    public abstract void setOnMessageListener(OnMessageListener listener);

    public abstract void setPlayerCallback(PlayerCallback callback);

    public abstract void setDataSource(String path);

    public abstract void setDataSource(String path, long startMs);

    public abstract void setDataSource(String path, long startMs, long endMs);

    public abstract void setDataSource(String path, AudioTypeInfo audioTypeInfo);

    public abstract void setDataSource(String path, long startMs, long endMs, AudioTypeInfo audioTypeInfo);

    public abstract void setDataSource(PlayerSession session);

    public abstract void setDataSource(PlayerSession session, long startMs, long endMs);

    public abstract void setDataSource(PlayerSession session, long startMs, long endMs, AudioTypeInfo audioTypeInfo);

    /** A source whose first offset bytes are not media (e.g. a header of the app's own format). */
    public abstract void setDataSourceWithOffset(String path, int offset);

    /** HTTP headers for the next network source. */
    public abstract void setHeaders(Map<String, String> headers);

    public abstract void prepare();

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void seekTo(int positionMs);

    public abstract void setVolume(float volume);

    public abstract void setMute(boolean mute);

    public abstract void setLooping(boolean looping);

    public abstract boolean isPlaying();

    public abstract boolean isPrepared();

    public abstract boolean isBuffering();

    public abstract boolean canSeek();

    /** Length of what plays: the part between startMs and endMs when one was set. */
    public abstract int getDuration();

    /** Length of the whole source. */
    public abstract int getTotalDuration();

    public abstract int getCurrentPosition();

    public abstract int getBufferPercent();

    public abstract int getPlayStatus();

    /** The state of the core's network stream for the source (0: no stream is running). */
    public abstract int getStreamStatus();

    /** The error the core's network stream last ended with (0: none). */
    public abstract int getStreamErrorCode();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void clearVideoSurface();

    public abstract void setDisplayRect(int left, int top, int width, int height);

    /** Caller data kept with the current source. */
    public abstract void setExtra(Object extra);
}
