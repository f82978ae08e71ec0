package com.zaltatro.common.player.kgplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.utils.DebugLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * KGPlayer on the system MediaPlayer. A part of a source (startMs to endMs) is played by seeking
 * to startMs once prepared and completing when the position reaches endMs. The output format in an
 * AudioTypeInfo is for the native core and does not apply here.
 */
public class KGPlayerWrapper extends KGPlayer {

    private static final String TAG = "KGPlayerWrapper";
    private static final long END_CHECK_MS = 200;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlayerCallback playerCallback;
    private CompletionListener completionListener;
    private StateListener stateListener;
    private ErrorListener errorListener;
    private Map<String, String> headers;
    private Object extra;
    private int status = STATUS_IDLE;
    private boolean buffering;
    private int bufferPercent;
    private long startMs;
    private long endMs;
    private float volume = 1.0f;
    private boolean muted;
    private int streamType = AudioManager.STREAM_MUSIC;
    private LoudnessEnhancer loudnessEnhancer;
    private int volumeBoostDb;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (status != STATUS_PLAYING || endMs <= 0) {
                return;
            }
            if (getCurrentPosition() >= endMs) {
                mediaPlayer.pause();
                onComplete();
            } else {
                handler.postDelayed(this, END_CHECK_MS);
            }
        }
    };

    public KGPlayerWrapper(Context context) {
        this.context = context != null ? context : KGCommonApplication.getContext();
        createPlayer();
    }

    private void createPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(streamType);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setStatus(STATUS_PREPARED);
                if (startMs > 0) {
                    mp.seekTo((int) startMs);
                }
                if (playerCallback != null) {
                    playerCallback.onPrepared(KGPlayerWrapper.this);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onComplete();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extraCode) {
                setStatus(STATUS_ERROR);
                if (playerCallback != null) {
                    playerCallback.onError(KGPlayerWrapper.this, what, extraCode);
                }
                if (errorListener != null) {
                    errorListener.onError(KGPlayerWrapper.this, what, extraCode);
                }
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extraCode) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                }
                if (playerCallback != null) {
                    playerCallback.onInfo(KGPlayerWrapper.this, what, extraCode);
                }
                return false;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
                if (playerCallback != null) {
                    playerCallback.onBufferingUpdate(KGPlayerWrapper.this, percent);
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (playerCallback != null) {
                    playerCallback.onSeekComplete(KGPlayerWrapper.this);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (playerCallback != null) {
                    playerCallback.onVideoSizeChanged(KGPlayerWrapper.this, width, height);
                }
            }
        });
    }

    private void onComplete() {
        handler.removeCallbacks(endCheck);
        setStatus(STATUS_COMPLETED);
        if (playerCallback != null) {
            playerCallback.onCompletion(this);
        }
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    private void setStatus(int newStatus) {
        if (status != newStatus) {
            status = newStatus;
            if (stateListener != null) {
                stateListener.onStateChanged(this);
            }
            // As the core does, each new play status goes to the manager as info 2.
            if (playerCallback != null) {
                playerCallback.onInfo(this, 2, newStatus);
            }
        }
    }

    private void reportError(Exception e) {
        DebugLog.e(TAG, "source failed: " + e);
        setStatus(STATUS_ERROR);
        if (playerCallback != null) {
            playerCallback.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        if (errorListener != null) {
            errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /** Resets the player and sets a new source; the part bounds apply to that source. */
    /** The source opened last, for getAudioInfo. */
    private String sourcePath;

    /**
     * Fills item with the stream info of the source opened last (its first audio track, read with
     * MediaExtractor): mime type, duration, bitrate, sample rate, bits per sample and channels.
     * 0 when an audio track was read, -1 otherwise.
     */
    public int getAudioInfo(com.zaltatro.common.player.kugouplayer.AudioInfo item) {
        if (item == null || sourcePath == null) {
            return -1;
        }
        android.media.MediaExtractor extractor = new android.media.MediaExtractor();
        try {
            extractor.setDataSource(sourcePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                android.media.MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(android.media.MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("audio/")) {
                    continue;
                }
                item._mimetype = mime.getBytes();
                item.mDuration = format.containsKey(android.media.MediaFormat.KEY_DURATION)
                        ? format.getLong(android.media.MediaFormat.KEY_DURATION) / 1000 : 0;
                item.mBitrate = format.containsKey(android.media.MediaFormat.KEY_BIT_RATE)
                        ? format.getInteger(android.media.MediaFormat.KEY_BIT_RATE) : 0;
                item.mSampleRate = format.containsKey(android.media.MediaFormat.KEY_SAMPLE_RATE)
                        ? format.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE) : 0;
                item.mChannels = format.containsKey(android.media.MediaFormat.KEY_CHANNEL_COUNT)
                        ? format.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT) : 0;
                item.mRawBitsPerSample = 16;
                return 0;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getAudioInfo: " + e.getMessage());
        } finally {
            extractor.release();
        }
        return -1;
    }

    private void open(String path, long start, long end, int offset) {
        sourcePath = path;
        handler.removeCallbacks(endCheck);
        mediaPlayer.reset();
        status = STATUS_IDLE;
        buffering = false;
        bufferPercent = 0;
        startMs = Math.max(0, start);
        endMs = end > startMs ? end : 0;
        try {
            if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
                mediaPlayer.setDataSource(context, Uri.parse(path), headers);
            } else if (offset > 0) {
                FileInputStream in = new FileInputStream(path);
                try {
                    long length = in.getChannel().size() - offset;
                    mediaPlayer.setDataSource(in.getFD(), offset, length);
                } finally {
                    in.close();
                }
            } else {
                mediaPlayer.setDataSource(path);
            }
            headers = null;
        } catch (IOException | RuntimeException e) {
            reportError(e);
        }
    }

    @Override
    public boolean isKugouPlayer() {
        return false;
    }

    @Override
    public void init(Context context, int streamType) {
        setStreamType(streamType);
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
        mediaPlayer.setAudioStreamType(streamType);
    }

    public void setWakeMode(Context context, int mode) {
        mediaPlayer.setWakeMode(context != null ? context : this.context, mode);
    }

    @Override
    public void setOnMessageListener(OnMessageListener listener) {
        // The system player sends no core messages; its events go to the PlayerCallback.
    }

    @Override
    public void setPlayerCallback(PlayerCallback callback) {
        this.playerCallback = callback;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setDataSource(String path) {
        open(path, 0, 0, 0);
    }

    @Override
    public void setDataSource(String path, long startMs) {
        open(path, startMs, 0, 0);
    }

    @Override
    public void setDataSource(String path, long startMs, long endMs) {
        open(path, startMs, endMs, 0);
    }

    @Override
    public void setDataSource(String path, AudioTypeInfo audioTypeInfo) {
        open(path, 0, 0, 0);
    }

    @Override
    public void setDataSource(String path, long startMs, long endMs, AudioTypeInfo audioTypeInfo) {
        open(path, startMs, endMs, 0);
    }

    @Override
    public void setDataSource(PlayerSession session) {
        open(session.getUrl(), 0, 0, 0);
    }

    @Override
    public void setDataSource(PlayerSession session, long startMs, long endMs) {
        open(session.getUrl(), startMs, endMs, 0);
    }

    @Override
    public void setDataSource(PlayerSession session, long startMs, long endMs, AudioTypeInfo audioTypeInfo) {
        open(session.getUrl(), startMs, endMs, 0);
    }

    @Override
    public void setDataSourceWithOffset(String path, int offset) {
        open(path, 0, 0, offset);
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void prepare() {
        try {
            setStatus(STATUS_PREPARING);
            mediaPlayer.prepare();
            setStatus(STATUS_PREPARED);
            if (startMs > 0) {
                mediaPlayer.seekTo((int) startMs);
            }
        } catch (IOException | IllegalStateException e) {
            reportError(e);
        }
    }

    @Override
    public void prepareAsync() {
        try {
            setStatus(STATUS_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            reportError(e);
        }
    }

    @Override
    public void start() {
        if (!isPrepared()) {
            return;
        }
        if (status == STATUS_COMPLETED && (startMs > 0 || endMs > 0)) {
            mediaPlayer.seekTo((int) startMs);
        }
        mediaPlayer.start();
        setStatus(STATUS_PLAYING);
        if (endMs > 0) {
            handler.removeCallbacks(endCheck);
            handler.postDelayed(endCheck, END_CHECK_MS);
        }
    }

    @Override
    public void pause() {
        if (status == STATUS_PLAYING) {
            mediaPlayer.pause();
            handler.removeCallbacks(endCheck);
            setStatus(STATUS_PAUSED);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(endCheck);
        if (status == STATUS_PREPARED || status == STATUS_PLAYING || status == STATUS_PAUSED
                || status == STATUS_COMPLETED) {
            mediaPlayer.stop();
        }
        setStatus(STATUS_STOPPED);
    }

    @Override
    public void reset() {
        handler.removeCallbacks(endCheck);
        mediaPlayer.reset();
        setStatus(STATUS_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacks(endCheck);
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        mediaPlayer.release();
        setStatus(STATUS_IDLE);
        createPlayer();
        if (volumeBoostDb != 0) {
            applyVolumeBoost();
        }
    }

    /** Raises the output by this many dB (0 turns the boost off) on the player's audio session. */
    public void setVolumeBoost(int dB) {
        volumeBoostDb = dB;
        applyVolumeBoost();
    }

    /** The platform player's audio session; 0 while no player exists. */
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    private void applyVolumeBoost() {
        try {
            if (loudnessEnhancer == null) {
                if (volumeBoostDb == 0) {
                    return;
                }
                loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
            }
            loudnessEnhancer.setTargetGain(volumeBoostDb * 100);
            loudnessEnhancer.setEnabled(volumeBoostDb > 0);
        } catch (RuntimeException e) {
            DebugLog.e(TAG, "volume boost not applied: " + e);
        }
    }

    @Override
    public void seekTo(int positionMs) {
        if (canSeek()) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        if (!muted) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void setMute(boolean mute) {
        this.muted = mute;
        float v = mute ? 0f : volume;
        mediaPlayer.setVolume(v, v);
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setLoop(boolean loop) {
        setLooping(loop);
    }

    @Override
    public boolean isPlaying() {
        return status == STATUS_PLAYING;
    }

    @Override
    public boolean isPrepared() {
        return status == STATUS_PREPARED || status == STATUS_PLAYING || status == STATUS_PAUSED
                || status == STATUS_COMPLETED;
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }

    @Override
    public boolean canSeek() {
        return isPrepared() && mediaPlayer.getDuration() > 0;
    }

    @Override
    public int getDuration() {
        if (!isPrepared()) {
            return 0;
        }
        int total = mediaPlayer.getDuration();
        long end = endMs > 0 ? Math.min(endMs, total) : total;
        return (int) Math.max(0, end - startMs);
    }

    @Override
    public int getTotalDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercent() {
        return bufferPercent;
    }

    @Override
    public int getPlayStatus() {
        return buffering && status == STATUS_PLAYING ? STATUS_BUFFERING : status;
    }

    /** MediaPlayer reads the source itself; the core's stream downloader never runs here. */
    @Override
    public int getStreamStatus() {
        return 0;
    }

    @Override
    public int getStreamErrorCode() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return isPrepared() ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return isPrepared() ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void clearVideoSurface() {
        mediaPlayer.setDisplay(null);
    }

    @Override
    public void setDisplayRect(int left, int top, int width, int height) {
        // The system player scales the video to the whole surface, so there is no rectangle to set.
    }

    @Override
    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
