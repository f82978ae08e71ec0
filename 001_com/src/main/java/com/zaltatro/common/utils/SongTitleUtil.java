package com.zaltatro.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The song line of the lyric share cards: the singer and the song name.
 */
public class SongTitleUtil {

    /**
     * The singer and the song on one line ("singer - song") when the singer's name fits beside it
     * (singerFits), else the song on a line below the singer. A missing part is left out.
     */
    public static CharSequence build(Context context, String singerName, String songName, boolean singerFits) {
        if (TextUtils.isEmpty(singerName)) {
            return songName == null ? "" : songName;
        }
        if (TextUtils.isEmpty(songName)) {
            return singerName;
        }
        return singerName + (singerFits ? " - " : "\n") + songName;
    }
}
