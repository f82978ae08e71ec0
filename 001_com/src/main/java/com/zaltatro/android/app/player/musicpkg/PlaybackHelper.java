package com.zaltatro.android.app.player.musicpkg;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Posted on the EventBus when the listen panel asks to buy the album of the song it offers in
 * full (album full-listen); carries that song.
 */
public class PlaybackHelper {

    public final KGMusicWrapper wrapper;

    public PlaybackHelper(KGMusicWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
