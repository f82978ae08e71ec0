package com.zaltatro.framework.avatar.format;

import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.service.connection.CommonServiceUtil2;

/**
 * Which storage format the full-screen avatar in use has: the new one keeps pictures by singer
 * (under the singer avatar folder), the old one by song.
 */
public class AvatarFormat {

    private AvatarFormat() {
    }

    public static boolean isNewFormat() {
        String path = CommonServiceUtil2.getFullScreenAvatarPath();
        return !TextUtils.isEmpty(path) && path.startsWith(CommonConstants.SINGER_AVATAR_DIR);
    }
}
