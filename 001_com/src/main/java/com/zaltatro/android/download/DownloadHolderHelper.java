package com.zaltatro.android.download;

/**
 * Names of file holders that tie a downloaded file to the thing that keeps it.
 */
public class DownloadHolderHelper {

    private DownloadHolderHelper() {
    }

    /**
     * The holder name of an offline playlist's files: the playlist id, so each playlist holds its
     * own files.
     */
    public static String getPlaylistHolderName(long playlistId) {
        return String.valueOf(playlistId);
    }
}
