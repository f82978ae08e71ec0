package com.zaltatro.framework.avatar.store.local;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The full-screen pictures of a singer that are already downloaded (the ".jpg" files of the
 * singer's folder under the full-avatar folder; unfinished downloads have other names), by file
 * name; an empty list when there are none.
 */
public class SingerAvatarFinder {

    public static List<String> findPaths(long singerId) {
        List<String> paths = new ArrayList<>();
        if (singerId <= 0) {
            return paths;
        }
        File[] files = new File(AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, singerId)).listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".jpg")) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
