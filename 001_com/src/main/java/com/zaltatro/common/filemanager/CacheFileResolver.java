package com.zaltatro.common.filemanager;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.CacheFileInfo;

import java.io.File;

/**
 * Resolves a temp or cache path for the player session: the file itself, read from disk, when
 * it exists and is not empty. Never returns null.
 */
public class CacheFileResolver {

    public static CacheFileInfo resolve(String path) {
        boolean valid = !TextUtils.isEmpty(path) && new File(path).isFile() && new File(path).length() > 0;
        return new CacheFileInfo(valid ? path : null, valid);
    }
}
