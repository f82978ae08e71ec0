/*
 * Abstract contract for a player. Subclasses implement the data source, preparation, playback,
 * seeking, recording and display, while the base keeps five listener slots in protected fields for
 * subclasses to fire. setListeners fills every slot from one CompositeListener, and
 * getNativePlayer reports 0 unless a subclass overrides it.
 */
package com.zaltatro.common.player.kgplayer;

import com.zaltatro.common.player.kugouplayer.RecordController;

public abstract class PlayerBase2 {
    public abstract void setDataSource(String url);

    public abstract void prepare();

    public abstract void startRecording(String filePath, long totalLength, long duration, String topic, int bitrate);

    public abstract void start();

    public abstract void setLooping(int mPlayCount);

    public abstract void setSurfaceSize(int width, int height);

    public abstract void setRecordPath(String filePath);

    public abstract void seekTo(int offset);

    public abstract void pause();

    public abstract void stop();

    public abstract RecordController getRecordController();

    public abstract void setDisplay(Object handle);

    public abstract int getState();

    /** The native core's handle of this player; 0, as this host has no native core. */
    public long getNativePlayer() {
        return 0;
    }

    public abstract void setSpeed(int speed);

    /**
     * Each slot stays null until its setter runs, so code that fires a callback has to check for
     * null first.
     */
    protected OnStartListener startListener;
    protected OnCompletionListener completionListener;
    protected OnProgressListener progressListener;
    protected OnBufferListener bufferListener;
    protected OnStopListener stopListener;

    public void setStopListener(OnStopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setStartListener(OnStartListener startListener) {
        this.startListener = startListener;
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setBufferListener(OnBufferListener bufferListener) {
        this.bufferListener = bufferListener;
    }

    /**
     * Goes through the five setters, so a subclass override of any of them still runs. Passing
     * null clears all five slots.
     */
    public void setListeners(CompositeListener compositeListener) {
        setStartListener(compositeListener);
        setCompletionListener(compositeListener);
        setProgressListener(compositeListener);
        setBufferListener(compositeListener);
        setStopListener(compositeListener);
    }

    public interface OnStartListener {
        void onStart(PlayerBase2 player);
    }

    public interface OnCompletionListener {
        void onCompletion(PlayerBase2 player);
    }

    /**
     * Going by the methods, the progress slot carries onError, the buffer slot carries onInfo and
     * the stop slot carries onPrepared. The first two also pass two int codes.
     */
    public interface OnProgressListener {
        void onError(PlayerBase2 player, int what, int extra);
    }

    public interface OnBufferListener {
        void onInfo(PlayerBase2 player, int what, int extra);
    }

    public interface OnStopListener {
        void onPrepared(PlayerBase2 player);
    }

    /**
     * One object implementing all five callbacks, which is what setListeners takes.
     */
    public interface CompositeListener extends OnStartListener, OnProgressListener,
            OnBufferListener, OnStopListener, OnCompletionListener {
    }
}
