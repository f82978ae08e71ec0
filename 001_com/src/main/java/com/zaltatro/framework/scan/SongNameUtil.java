package com.zaltatro.framework.scan;

import android.text.TextUtils;

/**
 * Cleans a name taken from a scanned file before ArtistMatcher splits it into singer and song: the
 * name is trimmed and a trailing audio extension (as in a plain file name, "Singer - Song.mp3") is
 * cut off, so it does not end up in the song name. ScanUtil.isUnknownSinger uses the same cleaning.
 */
public class SongNameUtil {

    public static String normalizeSongName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String result = name.trim();
        if (FileTypeUtils.isAudioFileName(result)) {
            String ext = FileTypeUtils.getFileExtension(result);
            int index = result.toLowerCase().lastIndexOf("." + ext.toLowerCase());
            if (index > 0) {
                result = result.substring(0, index).trim();
            }
        }
        return result;
    }

    /** A "Singer - Song" display name gets the same cleaning as a song name. */
    public static String normalizeArtistName(String name) {
        return normalizeSongName(name);
    }
}
