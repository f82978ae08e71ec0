package com.zaltatro.common.constant;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Shared empty arrays, returned where a list has no entries so that no new array is made each time.
 */
public final class EmptyArrays {

    public static final KGMusicWrapper[] EMPTY_MUSIC_WRAPPERS = new KGMusicWrapper[0];

    private EmptyArrays() {
    }
}
