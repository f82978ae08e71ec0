package com.zaltatro.framework.musicfees.listenpart;

import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.List;

/**
 * The songs of a fee answer that play as a trial part (试听块), and the store of their part
 * offsets.
 */
public class ListenPartHelper {

    /**
     * True when the fee answer gives the song a listen part and the wrapper's trans param holds
     * the part's offset, the range that a trial play keeps to.
     */
    public static boolean isPartEligible(KGMusicWrapper wrapper, FeeSong song) {
        return wrapper != null && MusicTransParamUtils.hasListenPart(song)
                && wrapper.getHashOffset() != null;
    }

    /** Stores the part offsets of the wrappers; a file hash already stored is kept as it is. */
    public static void savePartList(List<KGMusicWrapper> wrappers) {
        FeeListenPartDao.insertAll(wrappers);
    }
}
