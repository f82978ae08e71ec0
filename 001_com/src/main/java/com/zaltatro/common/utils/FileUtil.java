package com.zaltatro.common.utils;

import com.zaltatro.common.constant.CommonConstants;

import java.io.File;

/**
 * Folders that pages save the user's files to.
 */
public class FileUtil {

    /**
     * The folder saved pictures go to (CommonConstants.SAVE_IMAGE_DIR, with no trailing separator),
     * made when missing; "" when it can't be made.
     */
    public static String getPhotoSaveDir() {
        File dir = new File(CommonConstants.SAVE_IMAGE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }
}
