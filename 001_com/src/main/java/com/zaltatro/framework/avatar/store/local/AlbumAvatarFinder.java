package com.zaltatro.framework.avatar.store.local;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;

import java.io.File;
import java.util.Arrays;

/**
 * The cover of an album that is already downloaded: the first ".jpg" file of the album's folder
 * under the avatar folder (AlbumPhotoDownloader's folder for the album id; unfinished downloads
 * have other names), or "" when there is none.
 */
public class AlbumAvatarFinder {

    /** The same for an album id given as text (a song's album id); "" when it is not a number. */
    public static String findPath(String albumId, String albumName) {
        int id;
        try {
            id = albumId == null ? 0 : Integer.parseInt(albumId.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        return findPath(id, albumName);
    }

    /** The album name is not part of the path; albums are kept by id. */
    public static String findPath(int albumId, String albumName) {
        if (albumId <= 0) {
            return "";
        }
        File[] files = new File(AvatarPathUtils.getAvatarDir(CommonConstants.AVATAR_DIR, albumId)).listFiles();
        if (files == null) {
            return "";
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".jpg")) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }
}
