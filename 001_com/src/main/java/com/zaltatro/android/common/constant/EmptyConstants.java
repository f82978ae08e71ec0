package com.zaltatro.android.common.constant;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Shared empty arrays, returned where a list has nothing to hand back.
 */
public class EmptyConstants {

    public static final KGMusic[] EMPTY_MUSIC_ARRAY = new KGMusic[0];

    public static final LocalMusic[] EMPTY_LOCAL_MUSIC_ARRAY = new LocalMusic[0];

    public static final KGSong[] EMPTY_SONG_ARRAY = new KGSong[0];

    public static final KGMusicWrapper[] EMPTY_WRAPPERS = new KGMusicWrapper[0];
}
