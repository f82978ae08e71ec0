package com.zaltatro.android.mymusic.playlist.importotherplaylist.util;

/**
 * Playlist names as the import saves them: without outer blanks and at most 60 bytes long, the
 * limit the import checks a name against.
 */
public class PlaylistNameUtils {

    private static final int MAX_NAME_BYTES = 60;

    /** The trimmed name, cut at a character boundary so that it fits 60 bytes; null stays null. */
    public static String formatPlaylistName(String name) {
        if (name == null) {
            return null;
        }
        String result = name.trim();
        while (result.getBytes().length > MAX_NAME_BYTES) {
            result = result.substring(0, result.offsetByCodePoints(result.length(), -1));
        }
        return result;
    }
}
