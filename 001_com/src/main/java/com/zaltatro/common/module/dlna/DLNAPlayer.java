package com.zaltatro.common.module.dlna;

import android.content.Context;

import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.player.manager.PlayStateListener;

/**
 * A player whose output is a media renderer on the network. Positions and durations are in
 * milliseconds; volumes and the balance in percent.
 */
public interface DLNAPlayer {

    void init(Context context, int mediaType);

    boolean loadDataSource(String path, boolean autoPlay, long seekPos);

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getBufferedPercent();

    void setPlayStateListener(PlayStateListener listener);

    void start();

    void pause();

    void stop();

    void seekTo(int ms);

    void destroy();

    void setPlayMode(int mode);

    void setPlayControl(PlayControl control);

    void addPlayControl(PlayControl control);

    void removePlayControl(PlayControl control);

    IDLNAMediaRenderer getMediaRenderer();

    void setVolumeBalance(int percent);

    void setDLNAVolume(int percent);

    /** The renderer's volume in percent; -1 when it does not answer. */
    int getVolume();

    /** Polls the renderer's position; returns it in milliseconds. */
    int updateProgress();
}
