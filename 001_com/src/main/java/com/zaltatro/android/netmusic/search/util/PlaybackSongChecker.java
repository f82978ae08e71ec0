/*
 * Tells whether a song is the one playback has as current. When the current mix id is nonzero it
 * compares that id with the song's id; otherwise it uses the service's current-song check plus an
 * equal file size.
 */
package com.zaltatro.android.netmusic.search.util;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlaybackSongChecker {

    public static boolean isCurrentlyPlaying(KGSong song) {
        long songId = PlaybackServiceUtil.getCurrentMixId();
        if (songId != 0) {
            return songId == song.getSongId();
        } else {
            return PlaybackServiceUtil.isCurrentSong(song) && PlaybackServiceUtil.getFileSize() == song.getFileSize();
        }
    }
}
