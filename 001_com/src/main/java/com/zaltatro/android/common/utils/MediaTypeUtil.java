package com.zaltatro.android.common.utils;

/**
 * The media type a play is reported with (the "ivar1" of the music action trace): 1 for a song
 * that comes from a local file (source type 1), 2, the reports' default, for every other source.
 */
public class MediaTypeUtil {

    public static int getMediaType(int sourceType, String sourceTag) {
        return sourceType == 1 ? 1 : 2;
    }
}
