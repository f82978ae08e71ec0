package com.zaltatro.framework.avatar;

import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;

import java.io.File;

/**
 * Where a song's album cover is kept (AvatarProtocolRequest fetches it there): under the
 * album-cover folder, by album id when it is known, else in the singer's folder by the song's
 * hash (its file name without one).
 */
public class AvatarUrlBuilder {

    public static String buildPath(String fileName, int albumId, int authorId, String hash) {
        if (albumId > 0) {
            return AvatarPathUtils.getAvatarDir(CommonConstants.ALBUM_COVER_DIR, albumId);
        }
        String key = TextUtils.isEmpty(hash) ? AvatarPathUtils.normalizeFileName(fileName) : hash;
        return CommonConstants.ALBUM_COVER_DIR + authorId + File.separator + FileUtils.toDirName(key);
    }
}
