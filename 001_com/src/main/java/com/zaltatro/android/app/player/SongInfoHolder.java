/*
 * Plain holder that pairs a KGMusic song with a name string.
 */
package com.zaltatro.android.app.player;

import com.zaltatro.android.common.entity.KGMusic;

public class SongInfoHolder {

    public static class SongInfo {
        public KGMusic song;
        public String name;

    }
}
