package com.zaltatro.framework.musicfees.privilege;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.FeeChecker;

import java.util.List;

/**
 * Picks the goods of one quality out of a song's fee answer, and logs a song's fee fields.
 */
public class FeeEntityUtils {

    /**
     * The goods of the song, or of its related goods, whose level is the quality's server level;
     * the song itself without a quality, null when the answer holds no goods of that quality.
     */
    public static FeeSong getSongForQuality(FeeSong song, AudioQuality quality) {
        if (song == null || quality == null) {
            return song;
        }
        int level = FeeChecker.toQualityCode(quality);
        if (song.getLevel() == level) {
            return song;
        }
        List<FeeSong> related = song.getRelatedSongs();
        if (related != null) {
            for (FeeSong goods : related) {
                if (goods != null && goods.getLevel() == level) {
                    return goods;
                }
            }
        }
        return null;
    }

    public static void logSong(String tag, FeeSong song) {
        if (song == null) {
            return;
        }
        DebugLog.logDetail(tag, "hash=" + song.getHash() + ", name=" + song.getName()
                + ", level=" + song.getLevel() + ", privilege=" + song.getPrivilege()
                + ", payType=" + song.getPayType() + ", status=" + song.getStatus()
                + ", failProcess=" + song.getFailProcess());
    }
}
