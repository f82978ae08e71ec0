package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Makes the folder that a caller is about to write files into (the feedback attachments, the camera's
 * photo).
 */
public class DirectoryUtils {

    /**
     * Creates dir with its parents when it is missing; false when it can't be made. resId is the
     * resource the caller tags the folder with; nothing here reads it.
     */
    public static boolean prepareDirectory(Context context, String dir, int resId) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File folder = new File(dir);
        return folder.isDirectory() || folder.mkdirs();
    }
}
