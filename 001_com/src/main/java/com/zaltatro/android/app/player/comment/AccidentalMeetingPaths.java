/*
 * Returns the verification image path: a fixed JPEG file name appended to the storage directory.
 */
package com.zaltatro.android.app.player.comment;

import com.zaltatro.common.constant.CommonConstants;

/**
 * 相遇验证图片的存储路径
 */
public class AccidentalMeetingPaths {

    public static String getAccidentalImagePath() {
        return CommonConstants.STORAGE_DIR + "accidental_meeting_verification_img.jpg";
    }

}
