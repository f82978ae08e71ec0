package com.zaltatro.android.common.utils;

import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * Reads MV facts off a stored MV file.
 */
public class MvFileUtil {

    private MvFileUtil() {
    }

    /** The file's MV quality, the value MvCacheUtils stores in its quality; UNKNOWN for null. */
    public static SoundQuality getMvQuality(KGFile file) {
        if (file == null) {
            return SoundQuality.UNKNOWN;
        }
        return SoundQuality.fromValue(file.getQuality());
    }
}
