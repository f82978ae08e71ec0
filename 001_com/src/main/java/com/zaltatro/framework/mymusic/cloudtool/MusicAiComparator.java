package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.StringUtils;

import java.util.Comparator;

/**
 * Orders songs by album id, ascending; a missing or unreadable id counts as 0.
 */
public class MusicAiComparator implements Comparator<KGMusic> {

    @Override
    public int compare(KGMusic v1, KGMusic v2) {
        return Long.compare(StringUtils.parseLong(v1.getAlbumId(), 0), StringUtils.parseLong(v2.getAlbumId(), 0));
    }
}
