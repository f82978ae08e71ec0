package com.zaltatro.framework.avatar.data;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.framework.avatar.util.AvatarFileHelper;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;

import java.io.File;

/**
 * Where a singer's full-screen picture from a given URL is kept once downloaded: the singer's
 * folder under the full-avatar folder, the file named by the URL's digest, as FullAvatarDownloader
 * (SmallAvatarDownloadTask) saves it.
 */
public class AvatarPathResolver {

    public static String resolve(long avatarId, String url) {
        return AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, avatarId) + File.separator
                + AvatarFileHelper.getFileNameFromUrl(url) + ".jpg";
    }
}
