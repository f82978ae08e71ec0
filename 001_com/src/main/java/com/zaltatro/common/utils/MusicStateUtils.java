package com.zaltatro.common.utils;

/**
 * Reads the download state that the song lists keep on a KGMusicForUI (setDownloadState): 2 when
 * the song is downloaded, 1 when it is only cached, other values when neither.
 */
public class MusicStateUtils {

    /** Whether the song is on the device: a local song, or one whose download finished. */
    public static boolean isDownloadComplete(boolean isLocal, int downloadState) {
        return isLocal || downloadState == 2;
    }
}
