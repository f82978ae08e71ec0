package com.zaltatro.common.utils;

import com.zaltatro.common.constant.CommonConstants;

/**
 * File locations that the ringtone pages check their files against.
 */
public final class FileValidator {

    private FileValidator() {
    }

    /** The folder that ringtone downloads are saved to (the ringtone module's download folder). */
    public static String getDefaultPath() {
        return CommonConstants.RINGTONE_DIR;
    }
}
