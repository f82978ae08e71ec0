/*
 * Classifies a local track's audio quality from its KGFile, using the stored quality code and
 * otherwise a code derived from bitrate and format through AudioPlaybackUtils.
 */
package com.zaltatro.framework.common.utils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;

public class MusicQualityUtils {
    /**
     * A null track or file is never super quality; a match on either the stored code or the
     * derived code is enough.
     */
    public static boolean isSuperQuality(LocalMusic music) {
        if (music == null || music.getKGFile() == null)
            return false;
        return music.getKGFile().getQuality() == AudioQuality.QUALITY_SUPER.getCode() || AudioPlaybackUtils.getQualityForFormat(music.getKGFile().getBitrate(), music.getKGFile().getFormat()) == AudioQuality.QUALITY_SUPER.getCode();
    }

    /**
     * Same two-way check as isSuperQuality, against the highest level.
     */
    public static boolean isHighestQuality(LocalMusic music) {
        if (music == null || music.getKGFile() == null)
            return false;
        return music.getKGFile().getQuality() == AudioQuality.QUALITY_HIGHEST.getCode() || AudioPlaybackUtils.getQualityForFormat(music.getKGFile().getBitrate(), music.getKGFile().getFormat()) == AudioQuality.QUALITY_HIGHEST.getCode();
    }

    /**
     * Gives QUALITY_NONE's code for a missing track or file; a stored code at or below NONE counts
     * as unknown and is replaced by the derived one.
     */
    public static int getQuality(LocalMusic music) {
        int quality = AudioQuality.QUALITY_NONE.getCode();
        if (music == null)
            return quality;
        KGFile kgFile = music.getKGFile();
        if (kgFile == null)
            return quality;
        quality = music.getKGFile().getQuality();
        if (quality <= AudioQuality.QUALITY_NONE.getCode()) {
            quality = AudioPlaybackUtils.getQualityForFormat(kgFile.getBitrate(), kgFile.getFormat());
        }
        return quality;
    }

}
