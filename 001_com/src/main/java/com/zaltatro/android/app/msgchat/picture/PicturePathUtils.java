package com.zaltatro.android.app.msgchat.picture;

import android.text.TextUtils;

import java.io.File;

/**
 * Checks the file paths that the picture screens read from the media store.
 */
public class PicturePathUtils {

    /** Whether path names a file that can be read. */
    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).canRead();
    }
}
