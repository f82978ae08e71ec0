package com.zaltatro.common.filemanager;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.StreamResult;

import java.io.File;

/**
 * Opens a file for the player. A file on disk is played from its path, a remote one from its
 * address, which the player reads itself; the native core's stream handles can't be had here, so
 * none is made.
 */
public class FileStreamHelper {

    /** The local file when it is on disk, else the remote address (its source url, or a path that is one); holder is not used. */
    public static StreamResult createStream(KGFile file, FileHolder holder) {
        String path = file == null ? null : file.getFilePath();
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return new StreamResult(path, null);
        }
        return new StreamResult(null, remoteUrl(file));
    }

    /** The file's remote address: its source url, else its path when that is an http(s) address; null otherwise. */
    static String remoteUrl(KGFile file) {
        if (file == null) {
            return null;
        }
        String url = TextUtils.isEmpty(file.getSourceUrl()) ? file.getFilePath() : file.getSourceUrl();
        return url != null && (url.startsWith("http://") || url.startsWith("https://")) ? url : null;
    }
}
