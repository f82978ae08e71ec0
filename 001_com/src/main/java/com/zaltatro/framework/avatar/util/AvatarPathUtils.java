package com.zaltatro.framework.avatar.util;

import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;

/**
 * Where avatar images are kept: one folder per author (or album avatar) under a root folder, the
 * author's small avatar, a song's avatar by its key and a singer's avatar by name or URL.
 */
public class AvatarPathUtils {

    /** The folder of one author's (or avatar's) images under root, without a trailing separator. */
    public static String getAvatarDir(String root, long id) {
        return root + id;
    }

    /** The avatar of a song, by the key that AvatarUtils.buildAvatarKey gives. */
    public static String getAvatarPath(String key) {
        return CommonConstants.AVATAR_DIR + key + ".png";
    }

    /** The small avatar of an author (or avatar id), one fixed file per id. */
    public static String getAuthorAvatarPath(long authorId) {
        return CommonConstants.SINGER_AVATAR_DIR + authorId + ".jpg";
    }

    /** A singer's avatar by the singer's name, or by the image's URL when that is given instead. */
    public static String getSingerAvatarPath(String nameOrUrl) {
        String name = nameOrUrl == null ? "" : nameOrUrl.trim();
        if (name.contains("://") || name.contains(File.separator)) {
            name = FileUtils.toDirName(name);
        }
        return CommonConstants.SINGER_AVATAR_DIR + name + ".png";
    }

    /** The file name that avatar queries send: a path is cut to its base name; null becomes "". */
    public static String normalizeFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        if (fileName.contains(File.separator)) {
            return FileUtils.getBaseName(fileName).trim();
        }
        return fileName.trim();
    }
}
