package com.zaltatro.framework.musicfees;

import java.util.ArrayList;
import java.util.List;

/**
 * The fee code's list helpers and the type, source and module values that fee queries carry.
 * Types "audio" and "album" are the media types that the fee dialogs compare against.
 */
public class ListUtils {

    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_SONG = "song";
    public static final String TYPE_PLAY = "play";
    public static final String TYPE_IMPORT = "import";
    /** A media item whose kind is not said is a song. */
    public static final String DEFAULT_TYPE = TYPE_AUDIO;
    public static final String DEFAULT_MODULE = "default";
    public static final String SOURCE_DOWNLOAD_MANAGER = "download";

    /** Privilege types of a fee query: the right to listen, or to download. */
    public static final int LISTEN_TYPE = 1;
    public static final int DOWNLOAD_TYPE = 2;

    /**
     * list cut into consecutive batches of at most size items, in order; the last one may be
     * shorter. A null or empty list gives no batches.
     */
    public static <T> ArrayList<ArrayList<T>> split(List<T> list, int size) {
        ArrayList<ArrayList<T>> batches = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return batches;
        }
        if (size <= 0) {
            size = list.size();
        }
        for (int i = 0; i < list.size(); i += size) {
            batches.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return batches;
    }

    public static <T> ArrayList<ArrayList<T>> partition(List<T> list, int size) {
        return split(list, size);
    }
}
