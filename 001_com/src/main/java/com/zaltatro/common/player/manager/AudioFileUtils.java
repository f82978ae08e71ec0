package com.zaltatro.common.player.manager;

import com.zaltatro.common.player.kugouplayer.FileSegment;
import com.zaltatro.common.player.kugouplayer.MediaMerge;

import java.util.ArrayList;

/**
 * Static pass-throughs to the MediaConvertManager and MediaMerge singletons. This class holds no
 * state of its own.
 */
public class AudioFileUtils {
    /**
     * convert a file through the media convert manager
     *
     * @param src  the source file path
     * @param dest the dest file path
     */
    public static void sendFileEvent(final String src, final String dest) {
        MediaConvertManager.getInstance().convert(src, dest);
    }

    /**
     * add listener when the status of convert job changes
     *
     * @param listener
     */
    public static void addConvertListener(IMediaConvertStateListener listener) {
        // Remove the same listener object with removeConvertListener.
        MediaConvertManager.getInstance().addCallback(listener);
    }

    /**
     * remove the listener
     *
     * @param listener
     */
    public static void removeConvertListener(IMediaConvertStateListener listener) {
        MediaConvertManager.getInstance().removeCallback(listener);
    }

    /**
     * merge a sequence of audio files into one
     *
     * @param path  the path of result
     * @param files sequence of files to merge
     * @return always true
     */
    public static boolean mergeFiles(String path, ArrayList<FileSegment> files) {
        // The result of mergeFile is not checked.
        MediaMerge.getInstance().mergeFile(path, files);
        return true;
    }

}
