package com.zaltatro.android.app.playbar;

import com.zaltatro.framework.lyric.LyricData;

/**
 * Asks the playing bar about its mini lyric: 297 for whether it is ready and its lyric data, 304
 * for whether it is ready. The bar answers through setLyricReady during the synchronous post.
 */
public class PlaybarLyricEvent {

    public final int type;
    public boolean lyricReady;
    public LyricData lyricData;

    public PlaybarLyricEvent(int type) {
        this.type = type;
    }

    public void setLyricReady(boolean lyricReady) {
        this.lyricReady = lyricReady;
    }

    public void setLyricReady(boolean lyricReady, LyricData lyricData) {
        this.lyricReady = lyricReady;
        this.lyricData = lyricData;
    }
}
