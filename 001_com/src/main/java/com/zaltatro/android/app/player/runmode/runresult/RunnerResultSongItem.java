/*
 * Holds one result row's song wrapper with its playing and selected flags. The adapter sets
 * playing from the current playback hash, while selected starts false.
 */
package com.zaltatro.android.app.player.runmode.runresult;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

public class RunnerResultSongItem {
    private KGMusicWrapper wrapper;
    private boolean playing;
    private boolean selected;

    public RunnerResultSongItem(KGMusicWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSelected() {
        return selected;
    }

    public KGMusicWrapper getWrapper() {
        return wrapper;
    }
}
