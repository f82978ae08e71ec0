package com.zaltatro.framework.service.fm;

/**
 * Told by KGFmPlayerManager when FM playback changes state: 1 once prepared or playing, 2 when
 * paused, buffering or completed.
 */
public interface FmPlayerCallback {
    void onPlayStateChanged(int state);
}
